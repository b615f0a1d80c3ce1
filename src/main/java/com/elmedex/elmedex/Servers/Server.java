/*
 * Groups a list of City entries under one country name and code, with a map for extra named
 * values. setCities sorts the incoming list in place by name, ignoring case, before storing it, so
 * getCities returns alphabetical order whenever the list was supplied through setCities.
 */
package com.elmedex.elmedex.Servers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Server {

    private String country;
    private String countryCode;
    /**
     * Starts empty, so getCities on an instance whose list was never set returns an empty list,
     * not null.
     */
    private List<City> cities = new ArrayList<>();
    private Map<String, Object> additionalProperties = new HashMap<>();

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        // Sorts the caller's own list and then stores that same list, so both share it; e.g.
        // "paris", "Amsterdam", "berlin" become Amsterdam, berlin, paris, while a null list or a
        // null city name throws NullPointerException.
        Collections.sort(cities, new Comparator<City>() {
            @Override
            public int compare(final City city, final City city1) {
                return city.getName().compareToIgnoreCase(city1.getName());
            }
        });
        this.cities = cities;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
