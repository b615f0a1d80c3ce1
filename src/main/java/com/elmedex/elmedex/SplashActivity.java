/*
 * Splash screen that animates the logo and then picks the next screen. For a signed-in user,
 * onResume reads the stored username and decrypted password and waits for the connectivity
 * monitor: with a connection, loginTask logs in and routes to ConnectActivity or LoginActivity,
 * and without one the user goes to LoginActivity with an error toast. Other users watch the Lottie
 * animation play in reverse and go to LoginActivity when it ends. onPause stops the monitor and
 * each resume starts it again, while onConfigurationChanged hides the logo in landscape or, on TV,
 * resizes the animation.
 */
package com.elmedex.elmedex;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.androidstudy.networkmanager.Tovuti;

public class SplashActivity extends AppCompatActivity {

    /**
     * Shared by every route to LoginActivity, and the login callback adds the logo's Y position to
     * it before any route is taken.
     */
    private Intent loginIntent;
    private ImageView imgLogo;
    private LottieAnimationView animationView;
    private SharedPreferences prefs;
    private String username;
    private String password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait only when the device is neither a TV nor a tablet.
        if (!ApplicationController.getInstance().isDirectToTV() && !ApplicationController.getInstance().isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_splash);
        // When other activities already sit below this one in the task, it finishes at once, and
        // since onCreate returns early the rest of the lifecycle, including onResume, never
        // touches the still-unset views.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // Applies the orientation and TV layout rules to the configuration the activity starts in.
        onConfigurationChanged(getResources().getConfiguration());

        // Animation
        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        prefs = ApplicationController.getInstance().prefs;
        loginIntent = new Intent(this, LoginActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The logo fades in while moving 10 dp down over 400 ms, then moves to 10 dp above its
        // origin in 100 ms; at density 2.0 that is 20 px down, then -20 px, and the inner end
        // action does nothing.
        imgLogo.animate().setDuration(400).alpha(1.0f).translationY((getResources().getDisplayMetrics().density) * 10).withEndAction(new Runnable() {
            @Override
            public void run() {
                imgLogo.animate().setDuration(100).translationY(-(10 * getResources().getDisplayMetrics().density)).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).start();
            }
        }).start();
        // Signed-in users skip the animation and log in again with the stored credentials. A
        // missing value becomes an empty string, as does a password that can't be decrypted.
        if (ApplicationController.getInstance().getSignedIn()) {
            username = prefs.getString("username", "");
            password = ApplicationController.getInstance().decryptPassword(prefs.getString("password", ""));
            // Check internet before LoginRequest
            Tovuti.from(SplashActivity.this).monitor((connectionType, isConnected, isFast) -> {
                if (isConnected) {
                    new loginTask().execute();
                } else {
                    startActivity(loginIntent);
                    overridePendingTransition(R.anim.fade_in, R.anim.nothing);
                    finish();
                    Toast.makeText(getApplicationContext(), Error.ERROR_SOMETHING_WENT_WRONG.getDescription(), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    startActivity(loginIntent);
                    finish();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // With a negative speed, Lottie plays from the capped frame 100 back toward the start,
            // and onAnimationEnd then opens the login screen.
            animationView.setMaxFrame(100);
            animationView.setSpeed(-1f);
            animationView.playAnimation();
        }
    }

    @Override
    protected void onPause() {
        // onResume starts the connectivity monitor again.
        Tovuti.from(this).stop();
        super.onPause();
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel; e.g. 120 dp at density 1.5 gives 180
     * px.
     */
    public int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a non-TV device the logo is hidden in landscape and shown otherwise; on TV the
        // animation view is set to 120 dp tall and its content is shifted 50 px down through a
        // negative scroll.
        if (!ApplicationController.getInstance().isDirectToTV()) {
            ImageView logo = (ImageView) findViewById(R.id.imgLogo);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                logo.setVisibility(View.GONE);
            } else {
                logo.setVisibility(View.VISIBLE);
            }
        } else {
            ImageView logo = (ImageView) findViewById(R.id.animation_view);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) logo.getLayoutParams();
            rl.height = dpToPx(120);
            logo.setLayoutParams(rl);
            logo.scrollBy(0, -50);
        }
    }

    /**
     * doInBackground only starts the asynchronous login call and returns at once; the result
     * arrives in the callback, which switches to the UI thread before touching views or starting
     * activities.
     */
    private class loginTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            final Intent connectIntent = new Intent(SplashActivity.this, ConnectActivity.class);
            ApiServiceKt.login(username, password,(success, message, isRegistered, isSubscribed, errorCode) -> {
                Log.d("Elmedex", "Login response " + success.toString() + " " + message);
                runOnUiThread(()->{
                    loginIntent.putExtra(LoginActivity.EXTRA_LOGO_Y, imgLogo.getY());
                    // A successful login routes by account state: an unregistered user sees the
                    // server message on the login screen, a registered but unsubscribed user goes
                    // to the login screen with a fade and no toast, and a registered, subscribed
                    // user goes to ConnectActivity.
                    if (success) {
                        if (!isRegistered) {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            startActivity(loginIntent);
                            finish();
                        } else if (!isSubscribed) {
                            startActivity(loginIntent);
                            overridePendingTransition(R.anim.fade_in, R.anim.nothing);
                            finish();
                        } else {
                            startActivity(connectIntent);
                            overridePendingTransition(R.anim.fade_in, R.anim.nothing);
                            finish();
                        }
                    } else {
                        String messageToShow = message;
                        // A failure message containing DOCTYPE, such as an HTML page returned in
                        // place of the expected reply, is replaced by a connection hint before it
                        // is shown.
                        if (message.contains("DOCTYPE"))
                            messageToShow = "Please check your internet connection and try again.";
                        Toast.makeText(getApplicationContext(), messageToShow, Toast.LENGTH_LONG).show();
                        startActivity(loginIntent);
                        finish();
                    }
                });
                return null;
            });
            return null;
        }
    }
}
