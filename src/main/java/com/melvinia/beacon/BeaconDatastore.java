/*
 * Each value is kept as a string or boolean under a fixed key in one private preferences file. The
 * config, contact-form draft and pre-filled form are written as JSON by Moshi and parsed again on
 * every read. Missing strings read as empty and setters store null as empty, so emptiness marks an
 * unset value, which isLoggedIn and isVisitor test. Writes use apply, so following reads see them
 * before they reach disk. The selected screen lives in a field rather than the preferences, so
 * each new datastore starts with the default screen.
 */
package com.melvinia.beacon;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvinia.beacon.internal.core.model.BeaconAuthType;
import com.melvinia.beacon.internal.core.model.BeaconConfig;
import com.melvinia.beacon.internal.core.model.BeaconContactForm;
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector;
import com.melvinia.beacon.model.BeaconScreens;
import com.melvinia.beacon.model.BeaconUser;
import com.melvinia.beacon.model.PreFilledForm;
import com.melvinia.beacon.model.PreFilledFormKt;
import com.melvinia.beacon.model.SuggestedArticle;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the help centre keeps about this install and its customer, in SharedPreferences: the
 * beacon, the customer's e-mail, name and signature, the last config the help desk served, and
 * the contact-form draft. A customer with an e-mail is logged in; one the host did not sign is a
 * visitor.
 */
public class BeaconDatastore {

    private static final String PREFERENCES = "com.melvinia.beacon.datastore";

    private final Context context;
    private final SharedPreferences preferences;
    private final Moshi moshi = new Moshi.Builder().build();
    private BeaconScreenSelector beaconSelectedScreen = defaultScreen();

    public BeaconDatastore(@NotNull Context context) {
        // The application context is kept so the datastore holds no activity.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        return preferences.getString(key, "");
    }

    private void putString(String key, @Nullable String value) {
        preferences.edit().putString(key, value == null ? "" : value).apply();
    }

    /**
     * Returns the fallback when the key is empty, when parsing throws IOException, or when the
     * JSON is a literal null.
     */
    private <T> T getJson(String key, Class<T> type, T fallback) {
        String json = getString(key);
        if (json.isEmpty()) {
            return fallback;
        }
        try {
            // An adapter for the given class is built from the shared Moshi instance on each call.
            T value = moshi.adapter(type).fromJson(json);
            return value == null ? fallback : value;
        } catch (IOException e) {
            return fallback;
        }
    }

    private <T> void putJson(String key, Class<T> type, T value) {
        putString(key, moshi.adapter(type).toJson(value));
    }

    @NotNull
    public String getBeaconId() {
        return getString("beaconId");
    }

    public void setBeaconId(@NotNull String beaconId) {
        putString("beaconId", beaconId);
    }

    /**
     * Made once, the first time it is asked for.
     */
    @NotNull
    public synchronized String getInstallId() {
        // Being synchronized keeps two threads using this datastore from each making and storing a
        // different id.
        String installId = getString("installId");
        if (installId.isEmpty()) {
            installId = UUID.randomUUID().toString();
            putString("installId", installId);
        }
        return installId;
    }

    @NotNull
    public String getAppId() {
        // The app id is the package name and is never stored.
        return context.getPackageName();
    }

    @NotNull
    public String getEmail() {
        return getString("email");
    }

    public void setEmail(@NotNull String email) {
        putString("email", email);
    }

    @NotNull
    public String getName() {
        return getString("name");
    }

    public void setName(@NotNull String name) {
        putString("name", name);
    }

    @NotNull
    public String getSignature() {
        return getString("signature");
    }

    public void setSignature(@Nullable String signature) {
        putString("signature", signature);
    }

    public boolean isLoggedIn() {
        return !getEmail().isEmpty();
    }

    public boolean isVisitor() {
        // A visitor is any customer without a signature, whatever the e-mail, so one customer can
        // be both logged in and a visitor.
        return getSignature().isEmpty();
    }

    @NotNull
    public BeaconUser getBeaconUser() {
        String name = getName();
        // An empty name becomes null, and the attribute map is always empty.
        return new BeaconUser(name.isEmpty() ? null : name, Collections.<String, String>emptyMap());
    }

    public boolean getShouldIdentifyCustomer() {
        // Reads as false until it is first set.
        return preferences.getBoolean("shouldIdentifyCustomer", false);
    }

    public void setShouldIdentifyCustomer(boolean shouldIdentifyCustomer) {
        preferences.edit().putBoolean("shouldIdentifyCustomer", shouldIdentifyCustomer).apply();
    }

    private static BeaconScreenSelector defaultScreen() {
        return new BeaconScreenSelector(BeaconScreens.DEFAULT, new ArrayList<String>());
    }

    @NotNull
    public BeaconScreenSelector getBeaconSelectedScreen() {
        return beaconSelectedScreen;
    }

    public void setBeaconSelectedScreen(@Nullable BeaconScreenSelector screen) {
        // A null argument resets to the default screen, keeping the getter non-null.
        beaconSelectedScreen = screen == null ? defaultScreen() : screen;
    }

    /**
     * The last config the help desk served; defaults until one was loaded.
     */
    @NotNull
    public BeaconConfig getConfig() {
        // With nothing stored, each call returns a new default BeaconConfig; otherwise each call
        // parses the stored JSON again.
        return getJson("config", BeaconConfig.class, new BeaconConfig());
    }

    public void setConfig(@NotNull BeaconConfig config) {
        putJson("config", BeaconConfig.class, config);
    }

    @NotNull
    public BeaconAuthType getAuthType() {
        // This and the contact-form options below each parse the stored config anew.
        return getConfig().getMessaging().getAuthType();
    }

    @NotNull
    public BeaconContactForm getContactFormOptions() {
        return getConfig().getMessaging().getContactForm();
    }

    /**
     * The host suggests no articles of its own, so the help desk's popular ones are shown.
     */
    @NotNull
    public List<SuggestedArticle> getSuggestionArticles() {
        // The returned list is always empty.
        return Collections.emptyList();
    }

    @NotNull
    public PreFilledForm getContactFormDraft() {
        return getJson("contactFormDraft", PreFilledForm.class, PreFilledFormKt.emptyPreFilledForm());
    }

    public void setContactFormDraft(@NotNull PreFilledForm draft) {
        putJson("contactFormDraft", PreFilledForm.class, draft);
    }

    public void clearContactFormDraft() {
        // After removal, getContactFormDraft returns emptyPreFilledForm.
        preferences.edit().remove("contactFormDraft").apply();
    }

    @NotNull
    public PreFilledForm getPreFilledForm() {
        return getJson("preFilledForm", PreFilledForm.class, PreFilledFormKt.emptyPreFilledForm());
    }

    public void setPreFilledForm(@NotNull PreFilledForm form) {
        putJson("preFilledForm", PreFilledForm.class, form);
    }

    /**
     * The push token of this install, if the host registered one.
     */
    @NotNull
    public String getPushToken() {
        // Reads as empty when no token has been stored.
        return getString("pushToken");
    }
}
