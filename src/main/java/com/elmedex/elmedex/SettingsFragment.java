/*
 * Settings page with a connect-on-start toggle and a UDP/TCP pair that acts as a single choice.
 * onCreate takes the shared preferences and one editor from ApplicationController. onCreateView
 * sets the buttons from saved values and wires their clicks, with each row layout forwarding its
 * click to its button. onViewCreated, which runs after onCreateView, finds each button's wrapping
 * RelativeLayout and registers the fragment as focus listener so the focused checkbox gets a
 * circle background. The toggle is stored under "connectOnStartUp"; the protocol goes through
 * setSavedPort, where true means TCP.
 */
package com.elmedex.elmedex;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingsFragment extends Fragment implements View.OnFocusChangeListener{
    ImageButton btnConnectOnStart, btnUdp, btnTcp;
    RelativeLayout layoutBtnConnectOnStart, layoutBtnUdp, layoutBtnTcp;
    SharedPreferences prefs;
    /**
     * One editor is reused for every write from this fragment, and each change is committed with
     * apply.
     */
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = ApplicationController.getInstance().prefs;
        editor = prefs.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        btnConnectOnStart = (ImageButton) view.findViewById(R.id.btnConnectOnStart);

        btnUdp = (ImageButton) view.findViewById(R.id.btnUdp);
        btnTcp = (ImageButton) view.findViewById(R.id.btnTcp);
        layoutBtnConnectOnStart = (RelativeLayout) view.findViewById(R.id.layoutBtnConnectOnStart);

        // change checkbox state for every assigned button when starting this fragment
        boolean isConnectOnStart = prefs.getBoolean("connectOnStartUp", false);
        // Defaults to false when the key has never been written.
        btnConnectOnStart.setSelected(isConnectOnStart);
        handleImageState(btnConnectOnStart);

        // check which port is active
        boolean isTCPport = ApplicationController.getInstance().getSavedPort();
        if (isTCPport){
            btnTcp.setImageResource(R.drawable.checkbox_on);
            btnTcp.setSelected(true);
        } else {
            btnUdp.setImageResource(R.drawable.checkbox_on);
            btnUdp.setSelected(true);
        }

        btnConnectOnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the state, redraws the image and stores the new value; apply writes it in
                // the background.
                btnConnectOnStart.setSelected(!btnConnectOnStart.isSelected());
                handleImageState(btnConnectOnStart);
                editor.putBoolean("connectOnStartUp", btnConnectOnStart.isSelected());
                editor.apply();
            }
        });

        btnUdp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting UDP always deselects TCP and saves false, so exactly one stays
                // checked; tapping the already selected button just saves the same value again.
                btnUdp.setSelected(true);
                handleImageState(btnUdp);
                btnTcp.setSelected(false);
                handleImageState(btnTcp);
                ApplicationController.getInstance().setSavedPort(false);
            }
        });

        btnTcp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the UDP click: TCP is selected, UDP cleared and true saved.
                btnUdp.setSelected(false);
                handleImageState(btnUdp);
                btnTcp.setSelected(true);
                handleImageState(btnTcp);
                ApplicationController.getInstance().setSavedPort(true);
            }
        });

        LinearLayout layoutConnectOnStart = (LinearLayout) view.findViewById(R.id.layoutConnectOnStart);
        LinearLayout layoutUdp = (LinearLayout) view.findViewById(R.id.layoutUdp);
        LinearLayout layoutTcp = (LinearLayout) view.findViewById(R.id.layoutTcp);
        // Rows forward clicks to their buttons, so a tap anywhere on a row runs the same toggle.
        layoutConnectOnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnConnectOnStart.performClick();
            }
        });
        layoutUdp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnUdp.performClick();
            }
        });
        layoutTcp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnTcp.performClick();
            }
        });

        if (ApplicationController.getInstance().isDirectToTV()) {
            final float scale = getResources().getDisplayMetrics().density;
            // Converts 10 dp to pixels, rounding by adding 0.5 before truncation: density 2.625
            // gives 26.25 + 0.5 = 26.75, so 26 px.
            int dpAsPixels = (int) (10*scale + 0.5f);

            RelativeLayout containerView = (RelativeLayout) view.findViewById(R.id.containerView);
            containerView.setPadding(dpAsPixels,0,dpAsPixels,0);
        }

        TextView lblVersion = (TextView) view.findViewById(R.id.lblVersion);
        lblVersion.setText("1.1.1");
        return view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the three button ids are handled; gaining focus puts the circle drawable on the
        // button's wrapper, and losing it clears the background.
        Drawable background = getResources().getDrawable(R.drawable.circle_shape);
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.btnConnectOnStart:
                    layoutBtnConnectOnStart.setBackground(background);
                    break;
                case R.id.btnUdp:
                    layoutBtnUdp.setBackground(background);
                    break;
                case R.id.btnTcp:
                    layoutBtnTcp.setBackground(background);
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.btnConnectOnStart:
                    layoutBtnConnectOnStart.setBackground(null);
                    break;
                case R.id.btnUdp:
                    layoutBtnUdp.setBackground(null);
                    break;
                case R.id.btnTcp:
                    layoutBtnTcp.setBackground(null);
                    break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        /** set up RelativeLayout for each checkbox which will have a background*/
        layoutBtnConnectOnStart = (RelativeLayout) view.findViewById(R.id.layoutBtnConnectOnStart);
        layoutBtnUdp = (RelativeLayout) view.findViewById(R.id.layoutBtnUdp);
        layoutBtnTcp = (RelativeLayout) view.findViewById(R.id.layoutBtnTcp);
        /** highlight the checkbox background while the button has focus*/
        btnConnectOnStart.setOnFocusChangeListener(this);
        btnUdp.setOnFocusChangeListener(this);
        btnTcp.setOnFocusChangeListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    private void handleImageState(ImageButton btn) {
        // The image follows isSelected, so callers set the selection first and then call this to
        // redraw.
        if (btn.isSelected()) {
            btn.setImageResource(R.drawable.checkbox_on);
        } else {
            btn.setImageResource(R.drawable.checkbox_off);
        }
    }
}
