/*
 * Drives the main connect screen of a VPN client. One button starts or stops an OpenVPN tunnel,
 * and the screen's animation, label, button background and elapsed-time counter follow the
 * connection state. Starting a connection fetches TCP and UDP config files through prepareVpnTask
 * and fills in host, port and protocol for the saved location. It then builds a VpnProfile, asks
 * for VPN permission in startVpn and launches the profile in onActivityResult. reportStatus
 * applies states 0, 1 and 2 to the UI, saves a "status" flag in shared preferences, and handles
 * dropped connections, reconnects and connect-on-startup. The connection start time is kept in
 * preferences under "durationStartDate", so the counter survives the activity being stopped or
 * recreated.
 */
package com.elmedex.elmedex;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.jakewharton.rxbinding.view.RxView;
import com.elmedex.elmedex.Servers.City;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import io.sentry.core.Sentry;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ConnectActivity extends AppCompatActivity {

    /**
     * Set in onServiceConnected once the bindService call in onCreate completes, and cleared on
     * disconnect, so it can be null early on; stopVPN checks for that.
     */
    protected OpenVPNService mService;
    /**
     * Action that br is registered for in onCreate.
     */
    public static final String BROADCAST_ACTION = "de.blinkt.openvpn.VPN_STATUS";
    public static final String EXTRA_DATA = "com.elmedex.data";

    private Button btnConnect, btnLocation;
    private TextView tvDuration, tvConnectTo;
    private RelativeLayout layoutAnimation;
    private LottieAnimationView animationView;
    private SharedPreferences prefs;
    private Handler mHandler;
    private CustomAnimationDrawable connectingAnimation;

    private String username, password, address;
    private BroadcastReceiver br;
    private VpnProfile vpnProfile;
    /**
     * Request code passed to startActivityForResult for the VPN consent screen and matched in
     * onActivityResult; startVpn also passes it directly when consent is already granted.
     */
    private static final int START_VPN_PROFILE = 70;

    // Possible state of connection: 0 - Disconnected; 1 - Connected; 2 - Connecting
    private int connectionState = 0;

    /**
     * Returns true for every item, so each menu selection counts as handled after super runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the user taps the Home (up) button, close this activity
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Only writes a log line, and only for screen-on broadcasts that arrive while connectionState
     * is 1.
     */
    private BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Log when the screen turns on while connected
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) && connectionState == 1) {
                Log.d("Elmedex", "Woke up");
            }
        }
    };

    /**
     * The service object from the local binder is stored both here and on ApplicationController,
     * so other screens reach the same instance.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mService = binder.getService();
            ApplicationController.getInstance().mService = mService;
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }

    };

    /**
     * When run, shows a timeout toast and tears the connection down through stopVPN, which also
     * silences the connecting animation.
     */
    Runnable timeoutTimer = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), R.string.connection_timeout, Toast.LENGTH_LONG).show();
            stopVPN();
        }
    };

    /**
     * Recomputes the elapsed time from the stored start timestamp on each tick rather than
     * counting ticks. The finally block reposts this runnable every 1000 ms, even when parsing
     * fails or no timestamp is stored, so the chain runs until removeCallbacks is called.
     */
    Runnable durationTimer = new Runnable() {
        @Override
        public void run() {
            try {
                String timestampString = prefs.getString("durationStartDate", null);
                if (timestampString != null) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    Date date = simpleDateFormat.parse(timestampString);
                    long timeLong = new Date().getTime() - date.getTime();
                    // Hours are not capped at 24. For example, 3725 seconds gives 3725/3600 = 1
                    // hour, (3725 % 3600)/60 = 2 minutes and 5 seconds, displayed as 01:02:05.
                    int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeLong);
                    int hours = seconds / 3600;
                    int minutes = (seconds % 3600) / 60;
                    seconds = seconds % 60;
                    String formattedTime = twoDigitString(hours) + ":" +
                            twoDigitString(minutes) + ":" +
                            twoDigitString(seconds);
                    tvDuration.setText(formattedTime);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                mHandler.postDelayed(durationTimer, 1000);
            }
        }
    };

    /**
     * Pads a non-negative value to at least two digits: 0 gives "00", 7 gives "07", 42 stays "42"
     * and 123 stays "123".
     */
    private String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    /**
     * Fades the duration label in while sliding it up 40 px, from +20 to -20, then starts the
     * one-second ticking.
     */
    private void startDurationTimer() {
        tvDuration.setTranslationY(20);
        tvDuration
                .animate()
                .setDuration(700)
                .alpha(1)
                .translationY(-20)
                .withEndAction(() -> {
                    Log.d("Duration animation end", " Y: " + tvDuration.getY() + ", " + tvConnectTo.getY() + ", " + animationView.getY());
                })
                .start();
        Log.d("Duration animation", " Y: " + tvDuration.getY() + ", " + tvConnectTo.getY() + ", " + animationView.getY() + ", " + tvDuration.getHeight());

        // Removing pending ticks first keeps a single repost chain alive, since durationTimer.run
        // below schedules a new tick each time. This method can be called from both onResume and
        // reportStatus.
        mHandler.removeCallbacks(durationTimer);
        // Store the start date only if none is saved yet
        String timestampString = prefs.getString("durationStartDate", null);
        // Keeping an existing timestamp lets the counter continue across onStop/onResume and
        // activity recreation; in this class only stopDurationTimer clears it. commit writes
        // synchronously, so the first tick below reads the new value.
        if (timestampString == null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            String timestamp = simpleDateFormat.format(new Date());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("durationStartDate", timestamp);
            editor.commit();
        }
        durationTimer.run();
    }

    /**
     * Hides the duration label, stops the ticking and clears the stored start time, so the next
     * connection counts from zero.
     */
    private void stopDurationTimer() {
        Log.d("POSITIONS", "tvConnectTo.getY: " + tvConnectTo.getY() +
                            ", tvDuration.getY: " + tvDuration.getY() +
                            ", layoutAnimation.getY: " + layoutAnimation.getY() + ", " +
                            layoutAnimation.getY() + 265.0F);
        // When either check finds the duration label reaching or crowding the location label,
        // tvConnectTo is pushed 16 px below it and btnLocation is placed directly under
        // tvConnectTo.
        if (tvDuration.getY() + tvDuration.getHeight() >= tvConnectTo.getY() ||
                tvConnectTo.getY() - tvDuration.getY() + tvDuration.getHeight() < 16) {
            tvConnectTo.setY(tvDuration.getY() + tvDuration.getHeight() + 16);
            btnLocation.setY(tvConnectTo.getY() + tvConnectTo.getHeight());
        }
        tvDuration.setAlpha(0);
        mHandler.removeCallbacks(durationTimer);
        // Reset shared preferences durationStartDate timers
        SharedPreferences.Editor editor = prefs.edit();
        // putString with null is equivalent to removing the key, which startDurationTimer then
        // reads as no running connection.
        editor.putString("durationStartDate", null);
        editor.apply();
        editor.commit();
    }

    /*
     * Statuses:
     * 0 - Disconnected;
     * 1 - Connected;
     * 2 - Connecting;
     */

    public void reportStatus(int status) {
        // Applies a connection status to the UI, preferences and ApplicationController flags, then
        // stores it in connectionState. Callers here include the layout listener in onResume,
        // which passes the current state, and prepareVpnTask, which passes 0 when preparing the
        // config fails.
        Log.d("Location", "reportStatus: " + status);
        // Any status other than connecting ends the connecting animation without its timeout
        // message.
        if (status != 2) {
            if (connectingAnimation != null) {
                connectingAnimation.stopWithoutTimeoutMessage();
            }
        }

        // A connecting report while already connected means the tunnel dropped. The location,
        // address and protocol are sent to Sentry, the user is told, and the status is rewritten
        // to 0, so the disconnected branch below stops the VPN and resets the UI.
        if (status == 2 && connectionState == 1) {
            // If there is an interruption alert user and log this
            String proto = ApplicationController.getInstance().getSavedPort() == false ? "UDP" : "TCP";
            Sentry.setExtra("location", btnLocation.getText().toString());
            Sentry.setExtra("address", address);
            Sentry.setExtra("port", proto);
            Sentry.captureMessage("Connection dropped");
            Toast.makeText(
                    getApplicationContext(),
                    "Elmedex VPN. Connection dropped. Please try again or contact " +
                            "support from the app settings view",
                    Toast.LENGTH_LONG).show();
            status = 0;
        }

        // animate is true only when the status differs from the stored one, so repeated reports of
        // the same state swap animations without the shrink-and-grow transition.
        boolean animate = false;
        if (status != connectionState)
            animate = true;

        SharedPreferences.Editor editor = prefs.edit();

        switch (status) {
            // Connected: picks the "on" background for the TV or phone layout, marks the
            // connection busy and saves status true. While a reconnect is pending the counter is
            // not started, since the layout listener in onCreate is about to tear this connection
            // down.
            case 1:
                // Connected
                if (ApplicationController.getInstance().isDirectToTV()) {
                    btnConnect.setBackgroundResource(R.drawable.connect_button_on);
                } else {
                    btnConnect.setBackgroundResource(R.drawable.connect_button_on_phone);
                }
                if (status != connectionState) {
                    setAnimation(1, animate);
                }
                ApplicationController.getInstance().connectionIsBusy = true;
                editor.putBoolean("status", true);
                editor.apply();
                // Start duration timer if there is no reconnection needed
                if (!ApplicationController.getInstance().reconnectNeeded)
                    startDurationTimer();
                Sentry.addBreadcrumb("CONNECTED");
                break;
            // Connecting keeps the button in its "off" look and saves status false; only a
            // finished connection counts as on.
            case 2:
                // Connecting
                ApplicationController.getInstance().connectionIsBusy = true;
                if (ApplicationController.getInstance().isDirectToTV()) {
                    btnConnect.setBackgroundResource(R.drawable.connect_button_off);
                } else {
                    btnConnect.setBackgroundResource(R.drawable.connect_button_off_phone);
                }
                setAnimation(2, animate);
                editor.putBoolean("status", false);
                editor.apply();
                Sentry.addBreadcrumb("CONNECTING");
                break;
            // Disconnected: the tunnel and counter are stopped first, whichever branch follows.
            case 0:
                Sentry.addBreadcrumb("DISCONNECTED");
                stopVPN();
                stopDurationTimer();
                // For a pending reconnect, the flag is cleared so it triggers only one reconnect.
                // connectionState is set to 0 so that the click handler takes its start branch
                // instead of calling stopVPN. The click passes through the same 500 ms throttle as
                // user taps.
                if (ApplicationController.getInstance().reconnectNeeded) {
                    ApplicationController.getInstance().reconnectNeeded = false;
                    connectionState = 0;
                    btnConnect.performClick();
                } else {
                    ApplicationController.getInstance().connectionIsBusy = false;
                    btnConnect.setEnabled(true);
                    if (ApplicationController.getInstance().isDirectToTV()) {
                        btnConnect.setBackgroundResource(R.drawable.connect_button_off);
                    } else {
                        btnConnect.setBackgroundResource(R.drawable.connect_button_off_phone);
                    }
                    setAnimation(0, animate);
                    editor.putBoolean("status", false);
                    editor.apply();
                    // Connect-on-startup fires only while connectOnStartFired is false, the
                    // setting is on and the user is signed in. The flag is set before the click,
                    // so a later disconnect does not fire it again.
                    if (!ApplicationController.getInstance().connectOnStartFired &&
                            ApplicationController.getInstance().getConnectOnStartUp() &&
                            ApplicationController.getInstance().getSignedIn()) {
                        ApplicationController.getInstance().connectOnStartFired = true;
                        btnConnect.performClick();
                    }
                }
                break;
            // Any status outside 0–2 resets the UI to disconnected but, unlike case 0, does not
            // stop the VPN or the duration counter.
            default:
                ApplicationController.getInstance().connectionIsBusy = false;
                btnConnect.setEnabled(true);
                if (ApplicationController.getInstance().isDirectToTV()) {
                    btnConnect.setBackgroundResource(R.drawable.connect_button_off);
                } else {
                    btnConnect.setBackgroundResource(R.drawable.connect_button_off_phone);
                }
                setAnimation(0, animate);
                editor.putBoolean("status", false);
                editor.apply();
                break;
        }
        // The stored state is updated last, so every comparison above sees the previous value.
        connectionState = status;
        editor.commit();

    }

    /**
     * Switches the Lottie animation and the status label for state 0, 1 or 2; other states only
     * replay the current animation. Transitions scale the view to half size over 800 ms, swap the
     * animation at the end, then scale back to full size.
     */
    private void setAnimation(int state, boolean animate) {
        if (animationView != null) {
            Log.d("Animation change", Integer.toString(state));
            animationView.useHardwareAcceleration();
            if (animationView.getAnimation() != null) {
                Log.d("SET ANIMATION CURRENT: ", animationView.getAnimation().toString());
            }
            switch (state) {
                case 2:
                    // Comparing the label text keeps repeated connecting reports from reloading
                    // the animation and restarting its grow-in. The first such report starts from
                    // half size and grows to full size over 800 ms.
                    if (!tvConnectTo.getText().equals(getResources().getString(R.string.connecting_to))) {
                        animationView.setAnimation(R.raw.connecting);
                        animationView.setScaleX((float) 0.5);
                        animationView.setScaleY((float) 0.5);
                        animationView.animate().setDuration(800).scaleX(1).scaleY(1).start();
                    }
                    tvConnectTo.setText(R.string.connecting_to);
                    break;
                case 1:
                    // Without animate, the connected animation is swapped in directly, as happens
                    // when onResume reapplies an unchanged state.
                    if (animate) {
                        animationView.animate().setDuration(800).scaleX((float) 0.5).scaleY((float) 0.5).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                animationView.setAnimation(R.raw.connected);
                                animationView.playAnimation();
                                animationView.animate().setDuration(800).scaleX(1).scaleY(1).start();
                            }
                        }).start();
                    } else {
                        animationView.setAnimation(R.raw.connected);
                        animationView.playAnimation();
                    }
                    tvConnectTo.setText(R.string.connected_to);
                    break;
                case 0:
                    // The disconnected transition always runs the shrink-and-swap, whatever
                    // animate is.
                    animationView.animate().setDuration(800).scaleX((float) 0.5).scaleY((float) 0.5).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            animationView.setAnimation(R.raw.disconnected);
                            animationView.playAnimation();
                            animationView.animate().setDuration(800).scaleX(1).scaleY(1).start();
                        }
                    }).start();
                    tvConnectTo.setText(R.string.connect_to);
                    break;
            }
            // Plays whatever animation is loaded now; in the animated cases the new one is loaded
            // and played later by the end action.
            animationView.playAnimation();
            Log.d("ANIMATION TEST", "W:" + btnConnect.getWidth()
                    + "; H:" + btnConnect.getHeight()
                    + "; BX:" + btnConnect.getX()
                    + "; BY:" + btnConnect.getY()
                    + "; Scale:" + animationView.getScaleX()
                    + "; AX:" + animationView.getX()
                    + "; AY:" + animationView.getY());
            Log.d("ANIMATION TEST", "ALX:" + layoutAnimation.getX() + "; ALY:" + layoutAnimation.getY() + "; W:" + layoutAnimation.getWidth() + "; H:" + layoutAnimation.getHeight());
        }
    }

    /**
     * Uses the saved server address if it is non-empty; otherwise it uses the first server's
     * address and saves it. The location name for btnLocation is then looked up from that address.
     */
    void loadSavedLocation() {
        String serverLocation;
        String tempAddress = ApplicationController.getInstance().getSavedAddress();
        if (!tempAddress.equals("")) {
            address = tempAddress;
            serverLocation = ApplicationController.getInstance().getLocationByAddress(tempAddress);
        } else {
            address = ApplicationController.getInstance().getFirstServerAddress();
            ApplicationController.getInstance().setSavedAddress(address);
            serverLocation = ApplicationController.getInstance().getFirstServerLocation();
        }

        // If there is no city with requested address, reload cities from server
        if (serverLocation == null) {
            // The method does not return after this; the button text below is still set.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        if (btnLocation != null) {
            btnLocation.setText(serverLocation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked only on phones; TV and tablet layouts may rotate.
        if (!ApplicationController.getInstance().isDirectToTV() &&
                !ApplicationController.getInstance().isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_connect);

        Sentry.addBreadcrumb("ConnectActivity.onCreate");
        Log.d("Elmedex", "onCreate");

        // Check if Application Controller is initialized correctly, if not, throw the user to reload settings from the server
        if (ApplicationController.getInstance().username == null) {
            Sentry.addBreadcrumb("ApplicationController.getInstance().username = null");
            Intent homeIntent = new Intent(this, SplashActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Setup continues after this redirect, so the rest of onCreate runs with a null
            // username; the connect handler checks for that again.
            startActivity(homeIntent);
        }

        // If we came here from SplashActivity, need to close AndroidPDialog
        ApplicationController.getInstance().closeAndroidPDialog();

        mHandler = new Handler();

        tvDuration = (TextView) findViewById(R.id.tvDuration);

        tvConnectTo = (TextView) findViewById(R.id.tvConnectTo);
        btnLocation = (Button) findViewById(R.id.btnLocation);
        // throttleFirst passes the first tap and drops further taps for 500 ms, so a double tap
        // opens the server list once, with tab 0 preselected.
        RxView.clicks(btnLocation)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> {
                    Intent myIntent = new Intent(ConnectActivity.this, ServersActivity.class);
                    myIntent.putExtra(ServersActivity.EXTRA_SELECTED_TAB, 0);
                    ConnectActivity.this.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    startActivity(myIntent);
                });

        // prefs must be set before any reportStatus or timer call, since both read and write it.
        prefs = ApplicationController.getInstance().prefs;

        loadSavedLocation();

        username = ApplicationController.getInstance().username;
        password = ApplicationController.getInstance().password;

        // BIND_AUTO_CREATE creates the service if needed. mService is set only later, in
        // onServiceConnected, so code running before that callback sees null.
        Intent intent = new Intent(this, OpenVPNService.class); //Launch background service
        intent.setAction(OpenVPNService.START_SERVICE);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        registerReceiver(br, new IntentFilter(BROADCAST_ACTION));

        layoutAnimation = (RelativeLayout) findViewById(R.id.layoutAnimation);
        animationView = (LottieAnimationView) findViewById(R.id.animationView);

        btnConnect = (Button) findViewById(R.id.btnConnect);

        // From disconnected, a tap sets the state to 2 and shows the connecting animation at once,
        // before the config is fetched. From connected or connecting, the tap stops the VPN. With
        // no network only a toast appears and the state is unchanged.
        RxView.clicks(btnConnect)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> {
                    Sentry.addBreadcrumb("Connect button tapped");
                    if (username == null) {
                        Sentry.addBreadcrumb("ApplicationController.getInstance().username = null");
                        Toast.makeText(getApplicationContext(),
                                Error.ERROR_SOMETHING_WENT_WRONG.getDescription(),
                                Toast.LENGTH_LONG).show();
                        Intent intent1 = new Intent(ConnectActivity.this, SplashActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                    } else if (ApplicationController.getInstance().isInternetAvailable()) {
                        if (connectionState == 0) {
                            connectionState = 2;
                            setAnimation(2, true);
                            new prepareVpnTask().execute();
                        } else {
                            stopVPN();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                Error.ERROR_SOMETHING_WENT_WRONG.getDescription(),
                                Toast.LENGTH_SHORT).show();
                    }

                });

        // Runs on every layout pass of btnConnect. When a reconnect has been requested while
        // connected, it stops the tunnel and counter; the new connection is started by
        // reportStatus's disconnected branch.
        btnConnect.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d("Location", "btnConnect");
                if (ApplicationController.getInstance().reconnectNeeded &&
                        connectionState == 1) {
                    stopVPN();
                    stopDurationTimer();
                }
            }
        });

        VpnStatus.registerStatusActivity(this);

        VpnStatus.reportState();

        onConfigurationChanged(getResources().getConfiguration());

        Button btnSettings = (Button) findViewById(R.id.btnSettings);

        RxView.clicks(btnSettings)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> {
                    Intent myIntent = new Intent(ConnectActivity.this, SettingsActivity.class);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.from_right, R.anim.nothing);
                });

        if (ApplicationController.getInstance().isDirectToTV()) {
            btnSettings.requestFocus();
        }
        AppReviewHelperKt.checkAndAskForReview(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The tunnel is stopped only when the service is bound and its management interface exists.
     * Otherwise this only marks the profile disconnected and stops the connecting animation.
     */
    private void stopVPN() {
        if (connectingAnimation != null) {
            connectingAnimation.stopWithoutTimeoutMessage();
        }

        ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (mService != null && mService.getManagement() != null) {
            mService.getManagement().stopVPN(false);
        }
    }

    private void startVpn() {
        // VpnService.prepare returns a consent Intent when the app has not been granted VPN
        // rights, and null when it already has them.
        Intent intent = VpnService.prepare(this);

        if (intent != null) {
            // Ask the user for VPN permission
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                startActivityForResult(intent, START_VPN_PROFILE);
            } catch (ActivityNotFoundException ane) {
                // Devices without the system VPN consent screen land here; the error is logged to
                // VpnStatus and no connection is started.
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            // With consent already given, onActivityResult is called directly with RESULT_OK, so
            // both paths launch the profile the same way.
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        }
    }

    @Override
    protected void onStop() {
        // Ticks stop while the screen is hidden. The start time stays in preferences, and onResume
        // restarts the counter if still connected.
        mHandler.removeCallbacks(durationTimer);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver and the service binding that onCreate made.
        unregisterReceiver(br);
        unbindService(mConnection);
        super.onDestroy();
    }

    long previousTime = 0;

    @Override
    protected void onResume() {
        Log.d("Connect", "onResume");

        loadSavedLocation();
        // A fully transparent color with SRC_ATOP leaves the backgrounds looking unchanged and
        // replaces any tint applied earlier.
        btnConnect.getBackground().setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        btnLocation.getBackground().setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);

        super.onResume();

        // If there's no reconnection needed and the connection is active, start timer
        if (!ApplicationController.getInstance().reconnectNeeded &&
                connectionState == 1) {
            startDurationTimer();
        }
        // One-shot listener: after the next layout it removes itself and reapplies connectionState
        // through reportStatus, so the button, label and animation match the current state once
        // the views have sizes. onGlobalLayout already runs on the UI thread, so runOnUiThread
        // executes the block at once.
        animationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Holds the listener itself so the inner Runnable can unregister it; inside the
            // Runnable, this would refer to the Runnable.
            final ViewTreeObserver.OnGlobalLayoutListener listener = this;

            @Override
            public void onGlobalLayout() {
                ConnectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animationView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                        reportStatus(connectionState);
                    }
                });

            }
        });
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // Only an accepted consent for this request code continues; any other result leaves the
        // state untouched.
        if (result == RESULT_OK && request == START_VPN_PROFILE) {
            if (vpnProfile == null) {
                // A missing profile triggers a fresh config fetch, which calls startVpn again once
                // it has built one.
                Sentry.addBreadcrumb("vpnProfile is null. Retrying prepareVpnTask()");
                new prepareVpnTask().execute();
            } else {
                VPNLaunchHelper.startOpenVpn(vpnProfile, this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so the activity, its service
        // binding and its receivers stay alive.
        moveTaskToBack(true);
    }

    /**
     * Turns the server's config file for the chosen protocol into a VpnProfile. doInBackground
     * only calls getConfigs; all profile work runs in the callback on the UI thread, and the task
     * itself returns null.
     */
    private class prepareVpnTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            ApiServiceKt.getConfigs((success, errorMessage, openVPNTCPFile, openVPNUDPFile) -> {
                runOnUiThread(() -> {
                    try {
                        if (success) {
                            boolean useTcp = ApplicationController.getInstance().getSavedPort();
                            // Defaults are port 443 over TCP; the protocol switches to udp when
                            // the saved setting is not TCP.
                            String newPort = "443";
                            String newProto = "tcp";
                            if (!useTcp) newProto = "udp";

                            // The port is taken from the city whose address matches. With no match
                            // the default 443 stays, and with several matches the last one wins.
                            for (City city : ApplicationController.getInstance().allCities) {
                                if (city.getAddress().equals(address)) {
                                    newPort = (!useTcp) ? city.getOpenVpnUdpPort() : city.getOpenVpnTcpPort();
                                }
                            }
                            String decodedFile;
                            byte[] data;
                            // Each file is Base64 text of a config template; only the one for the
                            // chosen protocol is decoded, as UTF-8.
                            if (useTcp) {
                                data = Base64.decode(openVPNTCPFile, Base64.DEFAULT);
                                decodedFile = new String(data, StandardCharsets.UTF_8);
                            } else {
                                data = Base64.decode(openVPNUDPFile, Base64.DEFAULT);
                                decodedFile = new String(data, StandardCharsets.UTF_8);
                            }
                            // Replaces every occurrence of each placeholder. For example, over UDP
                            // with no matching city, [port] becomes 443, [proto] becomes udp and
                            // [hostname] becomes the saved address.
                            String updatedFile = decodedFile.replace("[port]", newPort)
                                    .replace("[proto]", newProto).replace("[hostname]", address);

                            ConfigParser cp = new ConfigParser();
                            byte[] updatedFileBytes = updatedFile.getBytes();
                            cp.parseConfig(new InputStreamReader(
                                    new ByteArrayInputStream(updatedFileBytes)));

                            vpnProfile = cp.convertProfile(); // Build a profile from the parsed config

                            // Credentials come from ApplicationController rather than from the
                            // config file, and local LAN access is turned off for the tunnel.
                            vpnProfile.mName = "Elmedex";
                            vpnProfile.mUsername = username;
                            vpnProfile.mPassword = ApplicationController.getInstance().getVpnPassword();
                            vpnProfile.mAllowLocalLAN = false;

                            // The profile is registered with ProfileManager, then startVpn either
                            // asks for consent or launches it directly.
                            ProfileManager.getInstance(ConnectActivity.this).addProfile(vpnProfile);

                            startVpn();
                        } else {
                            // A failed fetch goes through the same catch as parse errors, so both
                            // show the toast and reset to disconnected.
                            throw new Exception(errorMessage);
                        }

                    } catch (Exception e) {
                        Toast.makeText(
                                ConnectActivity.this,
                                Error.ERROR_SOMETHING_WENT_WRONG.getDescription(),
                                Toast.LENGTH_LONG).show();
                        // Errors whose message already contains the generic error text are not
                        // sent to Sentry or counted as crashes; all others are.
                        if (!e.getMessage().contains(Error.ERROR_SOMETHING_WENT_WRONG.getDescription())) {
                            Sentry.setExtra("error", e.getMessage());
                            Sentry.captureMessage("Preparing OpenVPN config error");
                            AppReviewHelperKt.incrementAppCrashesCount();
                        }

                        // Reporting 0 undoes the connecting state set by the connect handler: it
                        // stops the VPN, clears the counter and re-enables the button.
                        reportStatus(0);
                    }
                });

                return null;
            });
            return null;
        }
    }
}
