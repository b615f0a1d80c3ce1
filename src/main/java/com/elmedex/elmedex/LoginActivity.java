/*
 * Runs the sign-in screen. It collects a username and password and sends them through
 * ApiServiceKt.login on a background AsyncTask, then handles the result on the UI thread. A failed
 * login is reported with a Toast; a successful one stores the credentials and opens
 * ConnectActivity. onCreate binds the views, adds watchers that switch each field between a thin
 * and a regular font, fills in stored credentials when already signed in, and wires the button and
 * link handlers. onResume adds a layout listener that centres the logo, and onPause removes it;
 * the username and password fields are shared between the click handler and the background task.
 */
package com.elmedex.elmedex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function5;

public class LoginActivity extends AppCompatActivity {

    public static final String EXTRA_LOGO_Y = "com.elmedex.logo.y";

    /**
     * Filled from stored preferences in onCreate or from the text fields on click, and read by
     * loginTask when it sends the request.
     */
    private String username;
    private String password;

    private Typeface robotoThin;
    private Typeface robotoRegular;
    private RelativeLayout layoutUsername;
    private RelativeLayout layoutPassword;
    private RelativeLayout layoutLinks;
    private EditText txtUsername;
    private EditText txtPassword;

    private SharedPreferences prefs;
    private FrameLayout layoutFrame;
    private ImageView imgLogo;
    private Button btnLogin;
    /**
     * Holds the listener that onResume registers so that onPause can remove that same instance;
     * each onResume replaces it with a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener logoLayoutListener;

    /**
     * Runs once in onCreate before the text watchers are attached, so each field gets its font
     * even before any typing.
     */
    private void setFonts() {
        setEmailFieldFont();
        setPasswordFieldFont();
    }

    private void setEmailFieldFont() {
        // An empty field gets Roboto Thin and any content switches it to Roboto Regular, e.g.
        // length 0 gives thin and length 1 gives regular.
        if (txtUsername.getText().length() > 0)
            txtUsername.setTypeface(robotoRegular);
        else
            txtUsername.setTypeface(robotoThin);
    }

    private void setPasswordFieldFont() {
        if (txtPassword.getText().length() > 0)
            txtPassword.setTypeface(robotoRegular);
        else
            txtPassword.setTypeface(robotoThin);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Phones are locked to portrait, while TV and tablet devices keep their free orientation.
        if (!ApplicationController.getInstance().isDirectToTV() && !ApplicationController.getInstance().isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_login);

        ApplicationController.getInstance().closeAndroidPDialog();

        // Both typefaces must be loaded before setFonts and the watchers run, because those read
        // these fields.
        robotoThin = Typeface.createFromAsset(getAssets(),"font/Roboto-Thin.ttf");
        robotoRegular = Typeface.createFromAsset(getAssets(),"font/Roboto-Regular.ttf");
        prefs = ApplicationController.getInstance().prefs;

        layoutFrame = (FrameLayout) findViewById(R.id.layoutFrame);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        layoutUsername = (RelativeLayout) findViewById(R.id.layoutUsername);
        layoutPassword = (RelativeLayout) findViewById(R.id.layoutPassword);
        layoutLinks = (RelativeLayout) findViewById(R.id.layoutLinks);

        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtPassword = (EditText) findViewById(R.id.txtPassword);

        // Calls the override below with the current configuration, which only forwards it to the
        // superclass.
        onConfigurationChanged(getResources().getConfiguration());

        setFonts();
        txtUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                setEmailFieldFont();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        /**
         *  Set text watcher for the password box
         *  if password box is empty, set typeface to Roboto Thin, otherwise, Roboto Regular
         */
        txtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                setPasswordFieldFont();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        /**
         * If the user is already signed in, load the stored credentials into the fields.
         */
        if (ApplicationController.getInstance().getSignedIn()) {
            // The saved password is stored in encrypted form, so it is decrypted here; the fields
            // are filled only when both values are non-null and non-empty, and setText then fires
            // the watchers to switch the fonts.
            username = prefs.getString("username", "");
            password = ApplicationController.getInstance().decryptPassword(prefs.getString("password", ""));
            if (username != null && password != null && !username.isEmpty() && !password.isEmpty()) {
                txtUsername.setText(username);
                txtPassword.setText(password);
            }
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no connection, only a generic error Toast appears and the button label is
                // left unchanged.
                if (ApplicationController.getInstance().isInternetAvailable()) {
                    btnLogin.setText(R.string.signingin_button);

                    username = txtUsername.getText().toString();
                    password = txtPassword.getText().toString();
                    // If either field is empty, the login fails locally with a Toast and the label
                    // is reset, so no request is sent.
                    if (username.length() == 0 || password.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Login failed: invalid username or password", Toast.LENGTH_SHORT).show();
                        btnLogin.setText(R.string.signin_button);
                    }
                    else {
                        // The button and fields stay disabled until the response callback enables
                        // them again, which stops a second concurrent login and any edits to the
                        // credentials being sent.
                        btnLogin.setEnabled(false);
                        txtUsername.setEnabled(false);
                        txtPassword.setEnabled(false);
                        new loginTask().execute();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), Error.ERROR_SOMETHING_WENT_WRONG.getDescription(), Toast.LENGTH_LONG).show();
                }
            }
        });

        /**
         * Open the sign up page in the default browser
         */
        TextView signUp = (TextView) findViewById(R.id.tvSignUp);
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pageIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://vpn-portal.example/account/signup/trial"));
                startActivity(pageIntent);
            }
        });

        TextView forgot = (TextView) findViewById(R.id.tvForgotPassword);
        // Opens the account login page in a browser through ACTION_VIEW, in the same way as the
        // sign-up link.
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vpn-portal.example/account/login/index"));
                startActivity(pageIntent);
            }
        });

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed () {
        // Back moves the whole task to the background instead of finishing this activity, so the
        // login screen stays on the stack.
        moveTaskToBack (true);
    }

    @Override
    protected void onResume() {

        final Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);

        imgLogo.getViewTreeObserver().addOnGlobalLayoutListener(logoLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Top coordinate that centres the logo in the frame: half the frame height minus
                // half the logo height, e.g. a 1000 px frame and a 200 px logo give 500 - 100 =
                // 400.
                float y = layoutFrame.getHeight() / 2 - (int) getResources().getDimension(R.dimen.logo_height) / 2;
                // The first-run flag lives on the shared controller, so it survives when this
                // activity is recreated. On that first run the listener removes itself and
                // animates the logo into place; on later layouts the logo is placed directly, and
                // the listener stays registered until onPause.
                if (ApplicationController.getInstance().loginViewFirstRun) {
                    ApplicationController.getInstance().loginViewFirstRun = false;
                    // removeGlobalOnLayoutListener is the pre-Jelly Bean name for the same
                    // removal.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        imgLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        imgLogo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    imgLogo.animate().setDuration(600).y(y).start();
                    layoutUsername.setAlpha(0);
                    layoutPassword.setAlpha(0);
                    // The links start 10 dp lower and animate to -10 dp while fading in, a 20 dp
                    // rise; at density 2 that is from 20 px to -20 px.
                    layoutLinks.setTranslationY(10 * getResources().getDisplayMetrics().density);
                    layoutLinks.setAlpha(0);
                    layoutUsername.animate().setDuration(600).alpha(1).start();
                    layoutPassword.animate().setDuration(600).alpha(1).start();
                    layoutLinks.animate().setDuration(700).alpha(1).start();
                    layoutLinks.animate().setDuration(700).translationY(-10 * getResources().getDisplayMetrics().density).start();
                } else {
                    imgLogo.setY(y);
                }
            }
        });

        ApplicationController.getInstance().disconnectIfConnected();

        // Resets the label, since a successful login leaves it showing the signing-in text when
        // ConnectActivity is opened.
        btnLogin.setText(R.string.signin_button);

        // On TV devices, focus starts in the username field.
        if (ApplicationController.getInstance().isDirectToTV()) {
            txtUsername.requestFocus();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // onResume adds the logo's layout listener again.
        imgLogo.getViewTreeObserver().removeOnGlobalLayoutListener(logoLayoutListener);
        super.onPause();
    }

    /**
     * Rounds dp times density to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px, and 3
     * dp gives 4.5, which rounds to 5.
     */
    public int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * doInBackground only hands the current credentials to ApiServiceKt.login. The outcome comes
     * back through a Function5 callback with five values: status, message, email-confirmed,
     * VPN-subscription and streaming-subscription flags.
     */
    private class loginTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Send the credentials; the result is handled on the UI thread
            ApiServiceKt.login(username, password, new Function5<Boolean, String, Boolean, Boolean, Boolean, Unit>() {
                @Override
                public Unit invoke(
                        final Boolean status,
                        final String message,
                        final Boolean emailConfirmed,
                        final Boolean vpnSubscription,
                        final Boolean streamingSubscription) {
                    // The callback is set up from a worker thread, so every view update is posted
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The controls are enabled again for every outcome, including success.
                            btnLogin.setEnabled(true);
                            txtUsername.setEnabled(true);
                            txtPassword.setEnabled(true);
                            Log.d("VpnClient", "Login response " + status.toString() + " " + message);
                            // Outcomes are checked in this order. A failed status shows the server
                            // message, and so does an unconfirmed email. With no VPN subscription,
                            // the DNS warning appears if the user has a streaming subscription on
                            // a non-TV device, otherwise a Toast. Only a confirmed account with a
                            // VPN subscription stores the credentials and continues.
                            if (status) {
                                if (!emailConfirmed) {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                    btnLogin.setText(R.string.signin_button);
                                } else if (!vpnSubscription) {
                                    if (streamingSubscription && !ApplicationController.getInstance().isDirectToTV()) {
                                        ApplicationController.getInstance().dnsWarning(LoginActivity.this);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "You have no active VPN subscriptions", Toast.LENGTH_LONG).show();
                                    }
                                    btnLogin.setText(R.string.signin_button);
                                } else {
                                    // The password is saved only after encryptPassword; commit
                                    // writes synchronously, so the values are stored before
                                    // ConnectActivity starts.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("username", username);
                                    editor.putString("password", ApplicationController.getInstance().encryptPassword(password));
                                    editor.commit();

                                    // With this flag set, onCreate fills in the stored credentials
                                    // the next time the screen opens.
                                    ApplicationController.getInstance().setSignedIn(true);

                                    Intent serviceIntent = new Intent(LoginActivity.this, ConnectActivity.class);
                                    startActivity(serviceIntent);
                                    // Uses the fade_in enter animation and the nothing exit
                                    // animation for the switch to ConnectActivity.
                                    overridePendingTransition(R.anim.fade_in, R.anim.nothing);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                btnLogin.setText(R.string.signin_button);
                            }
                        }
                    });

                    // Returns null as the Unit result that Function5 requires.
                    return null;
                }
            });

            return null;
        }
    }

    /**
     * Also called directly from onCreate; it adds no handling of its own beyond the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
