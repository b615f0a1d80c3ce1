/*
 * Plain mutable data holder for one entry's name, short name, address, load, status, OpenVPN TCP
 * and UDP ports and favourite and recommended flags, each read and written through its own getter
 * and setter, with a map for any extra named values that have no field.
 */
package com.elmedex.elmedex.Servers;

import java.util.HashMap;
import java.util.Map;

public class City {

    private String name;
    private String shortName;
    private String address;
    /**
     * Boxed Double, so it stays null until set, and a caller that unboxes it before it is set gets
     * a NullPointerException.
     */
    private Double serverload;
    private String status;
    /**
     * Ports are kept as strings, with no parsing or range check here.
     */
    private String openVpnTcpPort;
    private String openVpnUdpPort;
    /**
     * Both flags are Boolean wrappers that start as null, and their accessors return the wrapper,
     * so a test like if (city.isFavourite()) throws on an entry whose flag was never set.
     */
    private Boolean isFavourite;
    private Boolean isRecommended;
    /**
     * Created once per instance and never replaced, so setAdditionalProperty keeps adding to it
     * and a repeated name overwrites the earlier value.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    public Boolean isFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(Boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public Boolean isRecommended() {
        return isRecommended;
    }

    public void setIsRecommended(Boolean isRecommended) {
        this.isRecommended = isRecommended;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getServerload() {
        return serverload;
    }

    public void setServerload(Double serverload) {
        this.serverload = serverload;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOpenVpnTcpPort() {
        return openVpnTcpPort;
    }

    public void setOpenVpnTcpPort(String openVpnTcpPort) {
        this.openVpnTcpPort = openVpnTcpPort;
    }

    public String getOpenVpnUdpPort() {
        return openVpnUdpPort;
    }

    public void setOpenVpnUdpPort(String openVpnUdpPort) {
        this.openVpnUdpPort = openVpnUdpPort;
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes alter this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
