/*
 * Builds the account screen, showing the stored account email and plan and wiring two buttons. The
 * contact handler depends on isDirectToTV: when it is true, a long toast shows support details and
 * the device ID; otherwise the Beacon contact form is reset, prefilled with a message carrying the
 * device ID, and opened. Sign-out clears the signed-in flag and then starts the login activity
 * with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.elmedex.elmedex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melvinia.beacon.Beacon;
import com.melvinia.beacon.model.PreFilledForm;
import com.melvinia.beacon.ui.BeaconActivity;

import java.util.Collections;

public class AccountFragment extends Fragment {
    Button btnSignOut;
    TextView tvContact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_account, container, false);

        // The email and plan are read once when the view is created, so later changes appear only
        // when the view is rebuilt.
        final String accountEmail = ApplicationController.getInstance().getAccountInfoEmail();
        final String accountPlan = ApplicationController.getInstance().getAccountInfoPlan();
        final TextView tvEmail = (TextView) v.findViewById(R.id.tvEmail);
        final TextView tvPlan = (TextView) v.findViewById(R.id.tvPlan);

        tvEmail.setText(accountEmail);
        tvPlan.setText(accountPlan);

        // The device ID is read once and captured as a final local, so both branches of the
        // contact handler use the same value.
        final String deviceId = ApiServiceKt.getDeviceId();

        tvContact = (TextView) v.findViewById(R.id.tvContact);
        tvContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ApplicationController.getInstance().isDirectToTV()) {
                    Toast.makeText(getContext(),
                            "You can contact support at https://support.routeway.example/\n\nYour device ID: " + deviceId,
                            Toast.LENGTH_LONG).show();
                } else {
                    // The form is reset before the prefill is added, so each open starts from a
                    // cleared form with this single prefill.
                    Beacon.contactFormReset();
                    // Only the second string argument carries content, the issue text with the
                    // device ID; the other strings are empty and the map and list are empty
                    // collections.
                    Beacon.addPreFilledForm(new PreFilledForm("", "Android app issue. Device ID: " + deviceId, "", Collections.<Integer, String>emptyMap(), Collections.<String>emptyList()));
                    BeaconActivity.open(getContext());
                }
            }
        });

        // Signout button
        btnSignOut = (Button) v.findViewById(R.id.btnSignOut);
        btnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before the login activity starts, so the signed-in state is
                // already false when that screen appears.
                ApplicationController.getInstance().setSignedIn(false);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // With CLEAR_TOP, if a LoginActivity already sits in the task, the activities
                // above it are finished and it comes to the front; otherwise a new one is started.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        return v;
    }

}
