/*
 * Builds the screen from activity_settings and fills its two containers with a SettingsFragment
 * and an AccountFragment in one transaction.
 */
package com.elmedex.elmedex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the settings and the account parts, one above the other.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // On recreation the fragment manager restores both fragments, so adding them again would
        // stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settingsFragment, new SettingsFragment())
                    .add(R.id.accountFragment, new AccountFragment())
                    .commit();
        }
    }
}
