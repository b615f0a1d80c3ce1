/*
 * Holds the process-wide state of the VPN client. onCreate stores the singleton and opens the
 * default shared preferences, which most other methods then read or write. saveServersData turns a
 * server-list JSON response into Server objects sorted by country name, then populateAllCities
 * flattens them into allCities and recommendedCities, which the lookup methods search by address
 * or name. Account details live in an in-memory AccountInfo, while sign-in state, saved address,
 * port choice and favourites persist in prefs. Passwords kept in prefs go through encryptPassword
 * and decryptPassword, which share one Android Keystore key.
 */
package com.elmedex.elmedex;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.support.v4.app.NotificationCompat;

import com.melvinia.beacon.Beacon;
import com.melvinia.beacon.model.BeaconScreens;
import com.melvinia.beacon.ui.BeaconActivity;
import com.elmedex.elmedex.Servers.City;
import com.elmedex.elmedex.Servers.Server;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Application subclass whose instance getInstance returns once onCreate has run; before that,
 * getInstance gives null.
 */
public class ApplicationController extends Application {
    /**
     * Assigned by other code; disconnectIfConnected dereferences it, and a null here ends in that
     * method's catch.
     */
    public OpenVPNService mService;
    private static ApplicationController sInstance;
    public String username;
    public String password;
    public String appName = "Elmedex VPN";
    /**
     * Rebuilt by saveServersData. Several lookups fall back to index 0, so they need at least one
     * server with at least one city.
     */
    public List<Server> servers = new ArrayList<Server>();
    /**
     * Flattened copies of every city with country-prefixed names, filled only by
     * populateAllCities.
     */
    public List<City> allCities = new ArrayList<>();
    /**
     * The part of allCities whose isRecommended is set. saveServersData sets it false for each
     * city, so after that call this list is empty and the first-server getters fall back to
     * allCities.
     */
    public List<City> recommendedCities = new ArrayList<>();
    private AccountInfo accountInfo = new AccountInfo();
    public Boolean connectionIsBusy = false;
    /**
     * A cache that getSignedIn refreshes from prefs on each call; setSignedIn writes only prefs,
     * not this field.
     */
    private Boolean isSignedIn = false;
    public Boolean reconnectNeeded = false;
    public Boolean loginViewFirstRun = true;
    public Boolean connectOnStartFired = false;
    /**
     * Null until onCreate assigns it, so every method that reads it needs onCreate to have run.
     */
    SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance works for any code that runs during the rest of startup.
        sInstance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppReviewHelperKt.incrementAppOpenCount();
        String beaconId = "YOUR_BEACON_ID";
        Beacon beacon = new Beacon.Builder()
                .withBeaconId(beaconId)
                .build();
    }

    /**
     * Works through reflection on hidden framework classes. The first block only looks up a hidden
     * PackageParser$Package constructor and makes it accessible. The second gets the current
     * ActivityThread and sets its mHiddenApiWarningShown flag to true. Each block has its own
     * catch, so a failure in the first does not stop the second, and neither failure reaches the
     * caller.
     */
    public void closeAndroidPDialog() {
        try {
            @SuppressWarnings("rawtypes")
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // Invoked with a null target because currentActivityThread is static.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports only whether an active network exists, not whether it is connected or actually
     * reaches the internet; with no active network it returns false.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public boolean getConnectOnStartUp() {
        return prefs.getBoolean("connectOnStartUp", false);
    }

    public static synchronized ApplicationController getInstance() {
        return sInstance;
    }

    /**
     * Matches by substring: a city matches when its address contains the given address, and when
     * several cities match, the last match in each list wins. Nothing changes, not even prefs,
     * unless both the servers tree and allCities hold a match. The favourite is kept in prefs as a
     * key equal to the address itself.
     */
    public void setLocationFavourite(String address, Boolean isFavourite) {
        City cityToUpdate1 = null;
        City cityToUpdate2 = null;
        for (Server server : servers) {
            for (City city : server.getCities()) {
                if (city.getAddress().contains(address)) {
                    cityToUpdate1 = city;
                }
            }
        }
        for (City city : allCities) {
            if (city.getAddress().contains(address)) {
                cityToUpdate2 = city;
            }
        }
        SharedPreferences.Editor pEdit = prefs.edit();
        if (cityToUpdate1 != null && cityToUpdate2 != null) {
            if (isFavourite) {
                cityToUpdate1.setIsFavourite(true);
                cityToUpdate2.setIsFavourite(true);
                pEdit.putBoolean(address, true);
                pEdit.commit();
            } else {
                cityToUpdate1.setIsFavourite(false);
                cityToUpdate2.setIsFavourite(false);
                // The key is removed rather than set to false because saveServersData checks only
                // whether the key is present, not its value.
                pEdit.remove(address);
                pEdit.commit();
            }
        }
    }

    /**
     * Prefers the first recommended city and otherwise takes the first of allCities; with both
     * lists empty, allCities.get(0) throws IndexOutOfBoundsException. Returns the short form, so
     * country code US with city Dallas gives "US - Dallas".
     */
    public String getFirstServerLocation() {
        String location = "";
        if (recommendedCities.size() != 0) {
            location = recommendedCities.get(0).getShortName();
        } else {
            location = allCities.get(0).getShortName();
        }
        return location;
    }

    /**
     * Picks its city the same way as getFirstServerLocation but returns that city's address.
     */
    public String getFirstServerAddress() {
        String address = "";
        if (recommendedCities.size() != 0) {
            address = recommendedCities.get(0).getAddress();
        } else {
            address = allCities.get(0).getAddress();
        }
        return address;
    }

    /**
     * Substring match on city names in server order, so the first containing match wins: cityName
     * "York" would match a city named "New York".
     */
    public String getAddressByCityName(String cityName) {
        for (Server server : servers) {
            for (City city : server.getCities()) {
                if (city.getName().contains(cityName)) {
                    return city.getAddress();
                }
            }
        }
        // Falls back to the first city of the first server, which throws when servers or that
        // server's city list is empty.
        return servers.get(0).getCities().get(0).getAddress();
    }

    /**
     * Returns the country code of the first server that holds a city whose address contains the
     * given address, and otherwise the first server's code.
     */
    public String getCountryCodeByAddress(String address) {
        for (Server server : servers) {
            for (City city : server.getCities()) {
                if (city.getAddress().contains(address)) {
                    return server.getCountryCode();
                }
            }
        }
        return servers.get(0).getCountryCode();
    }

    /**
     * Unlike the lookups above, returns null for an empty server list. The two result formats
     * differ: the fallback is "city, code", such as "Dallas, US", while a match gives "code -
     * city", such as "US - Dallas".
     */
    public String getLocationByAddress(String address) {
        if (servers == null || servers.size() == 0) {
            return null;
        }
        String location = servers.get(0).getCities().get(0).getName() + ", " + servers.get(0).getCountryCode();
        if (address == null) {
            return location;
        }
        for (Server server : servers) {
            for (City city : server.getCities()) {
                if (city.getAddress().contains(address)) {
                    return server.getCountryCode() + " - " + city.getName();
                }
            }
        }
        return location;
    }

    public String getAccountInfoName() {
        return this.accountInfo.getName();
    }

    public String getAccountInfoEmail() {
        return this.accountInfo.getEmail();
    }

    public void setAccountInfoEmail(String email) {
        this.accountInfo.setEmail(email);
    }

    public String getAccountInfoPlan() {
        return this.accountInfo.getPlan();
    }

    public void setAccountInfoPlan(String plan) {
        this.accountInfo.setPlan(plan);
    }

    public Boolean getAccountInfoTrial() {
        return this.accountInfo.getTrial();
    }

    public void setAccountInfoTrial(Boolean bool) {
        this.accountInfo.setTrial(bool);
    }

    public String getVpnPassword() {
        return accountInfo.getVpnPassword();
    }

    public void setVpnPassword(String password) {
        this.accountInfo.setVpnPassword(password);
    }

    /**
     * Clears servers, converts the response with jsonToMap, and builds one Server for each element
     * of the "servers" array from its "country" and "cities" keys. A JSONException can only come
     * from jsonToMap, after the clear, so it leaves servers empty and skips populateAllCities, and
     * allCities keeps its previous content. Other exceptions are not caught and reach the caller,
     * such as a NullPointerException from a missing city field.
     */
    public void saveServersData(JSONObject response) {
        try {
            servers.clear();
            Map<String, Object> fullJson = jsonToMap(response);
            for (Map.Entry<String, Object> entry : fullJson.entrySet()) {
                String key = entry.getKey();
                if (key.equals("servers")) {
                    // jsonToMap turns JSON arrays into ArrayList and objects into HashMap, which
                    // is why these casts hold.
                    ArrayList serversArr = (ArrayList) entry.getValue();
                    for (Object o : serversArr) {
                        HashMap serversMap = (HashMap) o;
                        Server serverItem = new Server();
                        for (Object keySet : serversMap.entrySet()) {
                            if (((Map.Entry<String, Object>) keySet).getKey().equals("country")) {
                                String countryCode = ((Map.Entry<String, Object>) keySet).getValue().toString();
                                // A Locale with an empty language and this country code yields the
                                // country's name in the device's default language: "DE" gives
                                // "Germany" on an English device. This name is the sort key below,
                                // so the order can change with the device language.
                                serverItem.setCountry(new Locale("", countryCode).getDisplayCountry());
                                serverItem.setCountryCode(countryCode);
                            }
                            if (((Map.Entry<String, Object>) keySet).getKey().equals("cities")) {
                                ArrayList citiesArr = (ArrayList) ((Map.Entry<String, Object>) keySet).getValue();
                                List<City> cityList = new ArrayList<>();
                                for (Object o1 : citiesArr) {
                                    HashMap citiesMap = (HashMap) o1;
                                    City cityItem = new City();
                                    cityItem.setName(citiesMap.get("name").toString());
                                    cityItem.setAddress(citiesMap.get("address").toString());
                                    // serverload must parse as a double, such as "42.5"; a
                                    // non-numeric value throws NumberFormatException, which the
                                    // catch below does not handle.
                                    cityItem.setServerload(Double.parseDouble(citiesMap.get("serverload").toString()));
                                    cityItem.setOpenVpnTcpPort(citiesMap.get("openvpn_tcp").toString());
                                    cityItem.setOpenVpnUdpPort(citiesMap.get("openvpn_udp").toString());
                                    cityItem.setIsRecommended(false);
                                    // A favourite is restored when prefs holds a key equal to this
                                    // city's address, as setLocationFavourite writes it.
                                    if (prefs.contains(cityItem.getAddress())) {
                                        cityItem.setIsFavourite(true);
                                    } else {
                                        cityItem.setIsFavourite(false);
                                    }
                                    cityList.add(cityItem);
                                }
                                serverItem.setCities(cityList);
                            }
                        }
                        // The server is added even when its map lacked "country" or "cities".
                        servers.add(serverItem);
                    }
                }
            }
            Collections.sort(servers, new Comparator<Server>() {
                @Override
                public int compare(Server o1, Server o2) {
                    return o1.getCountry().compareToIgnoreCase(o2.getCountry());
                }
            });
            populateAllCities();
        } catch (JSONException e) {
            //do nothing
        }
    }

    /**
     * Builds new City objects rather than reusing the server's cities, so allCities and the
     * servers tree hold separate objects; this is why setLocationFavourite updates both. The name
     * carries the full country name and shortName the code, such as "Germany - Berlin" and "DE -
     * Berlin".
     */
    private void populateAllCities() {
        allCities.clear();
        recommendedCities.clear();
        for (Server server : servers) {
            for (City city : server.getCities()) {
                City cityItem = new City();
                cityItem.setName(server.getCountry() + " - " + city.getName());
                cityItem.setShortName(server.getCountryCode() + " - " + city.getName());
                cityItem.setAddress(city.getAddress());
                cityItem.setServerload(city.getServerload());
                cityItem.setIsFavourite(city.isFavourite());
                cityItem.setOpenVpnTcpPort(city.getOpenVpnTcpPort());
                cityItem.setOpenVpnUdpPort(city.getOpenVpnUdpPort());
                cityItem.setIsRecommended(city.isRecommended());
                allCities.add(cityItem);
                if (cityItem.isRecommended()) {
                    recommendedCities.add(cityItem);
                }
            }
        }
    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();
        // Compares against JSONObject.NULL, the sentinel for a JSON null. A Java null argument is
        // not equal to it and is passed on to toMap.
        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Recurses through toList and itself, so nested arrays and objects at any depth become Lists
     * and Maps. Scalars, including JSONObject.NULL values, are stored as they are.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Keeps the array's element order by walking the indexes, and converts nested values the same
     * way as toMap.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Held only in memory, so its values are lost when the process ends; isTrial starts true for
     * each new instance.
     */
    private class AccountInfo {
        private String name;
        private String email;
        private String plan;
        private String vpnPassword;
        private Boolean isTrial = true;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPlan() {
            return plan;
        }

        public void setPlan(String plan) {
            this.plan = plan;
        }

        public String getVpnPassword() {
            return vpnPassword;
        }

        public void setVpnPassword(String vpnPassword) {
            this.vpnPassword = vpnPassword;
        }

        public Boolean getTrial() {
            return isTrial;
        }

        public void setTrial(Boolean trial) {
            isTrial = trial;
        }
    }

    /**
     * Marks the connected profile disconnected in ProfileManager before stopping the VPN through
     * the service's management interface. Any exception, including one from a null mService, is
     * swallowed, so the caller gets no sign of failure.
     */
    public void disconnectIfConnected() {
        try {
            ProfileManager.setConntectedVpnProfileDisconnected(this);
            if (mService.getManagement() != null) {
                mService.getManagement().stopVPN(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Writes empty strings rather than removing the keys, so both keys still exist afterwards.
     */
    public void clearLoginData() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", "");
        editor.putString("password", "");
        editor.apply();
        editor.commit();
    }

    /**
     * The password as it is kept in prefs: from Android 6 on, encrypted with an AES key that the
     * Android Keystore holds, as "iv:data" in Base64. Earlier versions have no such key and keep it
     * as it is. An empty string when it can't be encrypted.
     */
    public String encryptPassword(String password) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return password;
        }
        try {
            // A Keystore key does not accept a caller-chosen IV, so init without one lets the
            // provider pick a fresh random IV. Encrypting the same password twice therefore gives
            // different strings, and the IV must be stored with the data.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey());
            byte[] data = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // Standard Base64 has no ':' character, so the separator is unambiguous; a 12-byte IV,
            // for example, encodes to 16 characters before the colon.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            return "";
        }
    }

    /**
     * The password that encryptPassword kept; an empty string for a value that the key did not
     * encrypt, such as none.
     */
    public String decryptPassword(String stored) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return stored;
        }
        // Only the iv:data form splits into exactly two parts; a value without a colon gives one
        // part and returns an empty string here.
        String[] parts = stored.split(":");
        if (parts.length != 2) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 bits is the GCM tag length, matching the default used when encrypting. Altered
            // data or a different key fails the tag check with a GeneralSecurityException, which
            // gives an empty string.
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            return "";
        }
    }

    /** The Keystore's key for the password, made on first use; it never leaves the Keystore. */
    private SecretKey passwordKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore must be loaded before it can be queried; null is passed because there
        // is no file or password to load from.
        keyStore.load(null);
        // The key under alias "password" is reused so that earlier values stay decryptable; a new
        // key under this alias would make every stored value unreadable.
        if (keyStore.containsAlias("password")) {
            return (SecretKey) keyStore.getKey("password", null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The key allows only GCM without padding, matching the AES/GCM/NoPadding transformation
        // that both callers use.
        generator.init(new KeyGenParameterSpec.Builder("password", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    public Boolean getSignedIn() {
        // Defaults to false when nothing has been stored yet.
        isSignedIn = prefs.getBoolean("signedIn", false);
        return isSignedIn;
    }

    public void setSignedIn(Boolean signedIn) {
        // Resets connectOnStartFired through the singleton on every call, whether signing in or
        // out.
        ApplicationController.getInstance().connectOnStartFired = false;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("signedIn", signedIn);
        editor.apply();
        editor.commit();
    }

    /**
     * Stored under the key "address"; getSavedAddress returns an empty string until this has been
     * called once.
     */
    public void setSavedAddress(String address) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("address", address);
        editor.commit();
    }

    public String getSavedAddress() {
        return prefs.getString("address", "");
    }

    /**
     * true selects TCP; getSavedPort returns false, the non-TCP choice, when nothing has been
     * saved.
     */
    public void setSavedPort(Boolean isTcp) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("port", isTcp);
        editor.commit();
    }

    public Boolean getSavedPort() {
        return prefs.getBoolean("port", false);
    }

    public boolean isDirectToTV() {
        PackageManager pm = getPackageManager();
        // FEATURE_LEANBACK is the system feature that Android TV devices declare.
        return pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    public boolean isTablet() {
        // Read from a boolean resource, so the answer comes from whichever resource qualifier set
        // matches the device configuration.
        if (getResources().getBoolean(R.bool.isTablet)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The dialog is shown on the given context, which must be able to host a window, such as an
     * Activity; an application context cannot show a dialog.
     */
    public void dnsWarning(final Context context) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        ArrayList<String> articleIds = new ArrayList<String>();
                        articleIds.add("5ad0846104286307509261ac");
                        // The positive button opens the Beacon help screen on one article; the
                        // negative button only dismisses the dialog.
                        BeaconActivity.open(context, BeaconScreens.ARTICLE_SCREEN, articleIds);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.dns_warning)).setTitle("Elmedex")
                .setPositiveButton("Learn More", dialogClickListener)
                .setNegativeButton("Cancel", dialogClickListener).show();
    }

    public void showNotification(Context context, String title, String message, Intent intent, int notificationId) {
        // notificationId is also the PendingIntent request code, so notifications with different
        // ids keep separate intents instead of sharing one; FLAG_ONE_SHOT lets the intent fire
        // only once.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        // Instantiate a Builder object.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "elmedex");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(message);

        // Auto-cancel removes the notification when the user taps it.
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingNotificationIntent);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification needs a channel. The id here must match the "elmedex" id
        // given to the builder, and creating an existing channel again has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("elmedex", "Elmedex VPN", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification androidNotification = builder.build();
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(notificationId, androidNotification);
    }

}
