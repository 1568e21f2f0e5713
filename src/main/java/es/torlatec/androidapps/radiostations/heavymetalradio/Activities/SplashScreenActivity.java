/*
 * Splash screen that checks connectivity, loads Firebase Remote Config into the MyApp settings,
 * may show an IronSource interstitial, and then hands over to MainActivity. onCreate either shows
 * a no-internet dialog that ends the app or starts the config fetch. The fetch callback stores the
 * settings and then chooses between the ad path and going straight on. On the ad path, the
 * interstitial listener shows the ad as soon as it is ready and moves on when the ad closes or any
 * step fails. Every exit path ends in nextActivity, which launches the next screen after a short
 * delay and finishes this one.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import es.torlatec.androidapps.radiostations.heavymetalradio.App.MyApp;
import es.torlatec.androidapps.radiostations.heavymetalradio.R;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds that nextActivity waits before it launches the next screen.
     */
    private static final int timeoutMillis = 100;
    /**
     * Both defaults here are overwritten by TRIES_TO_LOAD_INTER and TOP_EDGE_SPLASH_INTERSTITAL
     * when the remote config fetch succeeds.
     */
    int triesToLoadInter = 2;
    int topOffsetOfInterstital = 101;
    /**
     * Length in seconds of the countdown in timerToPassAd; a successful fetch replaces it with
     * SECONDS_IN_SPLASH_TIMER.
     */
    private int secondsInSplashTimer = 5;
    private boolean adsMainEnabled;
    /**
     * Set once the interstitial has been shown, so the countdown's finish does not navigate while
     * the ad is on screen.
     */
    private boolean isAdShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView below, because Android rejects feature
        // requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY");
        IronSource.setMetaData("is_child_directed", "false");
        // Without a network the config fetch is skipped entirely, and the dialog is the only way
        // out, so the user never reaches the main screen offline.
        if (!isNetworkAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.inetrequired));
            builder.setMessage(getString(R.string.nointernetmsg));
            builder.setNeutralButton("Confirm", (dialog, which) -> {
                finish();
                // finish alone would only close this activity; System.exit(0) then ends the whole
                // process.
                System.exit(0);
            });
            builder.show();
        } else {
            onRemoteConfig();
        }
        // Hides the navigation bar only on API 28 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        setContentView(R.layout.activity_splash_screen);
        // Clears the previous and current song stored through MyApp, so each launch starts with no
        // now-playing state.
        MyApp.setRadioPreviousPlayingSharedPrederences("");
        MyApp.setRadioNowPlayingSharedPrederences("");
    }

    public Class getNextActivityClass() {
        return MainActivity.class;
    }

    /**
     * Returns false both when there is no active network (null info) and when one exists but is
     * not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void nextActivity() {
        // The Runnable is posted to the Looper of the thread that calls nextActivity and runs
        // after timeoutMillis (100 ms).
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(SplashScreenActivity.this, getNextActivityClass());
                String packageName = getPackageName();
                // Clearing the task leaves MainActivity as the only activity, so Back does not
                // return to the splash.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
                SplashScreenActivity.this.finish();
            }
        }, timeoutMillis);
    }

    private void timerToPassAd() {
        // With the default of 5 the timer runs 5 * 1000 = 5000 ms and ticks every second with no
        // tick work; onFinish navigates only if no interstitial is showing.
        new CountDownTimer(secondsInSplashTimer * 1000, 1000) {
            public void onFinish() {
                if (!isAdShowing) nextActivity();
            }

            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    private void requestInterstitialAd() {
        setInterstitialAdListener();
    }

    private void setInterstitialAdListener() {
        try {
            // Navigation waits for the ad. onInterstitialAdReady shows it at once, and only a
            // close, a load or show failure, or an exception moves on; the opened, show-succeeded
            // and clicked callbacks do nothing.
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    try {
                        // isAdShowing is set only after showInterstitial returns; if the call
                        // throws, the splash moves on instead.
                        IronSource.showInterstitial("DefaultInterstitial");
                        isAdShowing = true;
                    } catch (Exception e) {
                        nextActivity();
                    }
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    nextActivity();
                }

                @Override
                public void onInterstitialAdOpened() {

                }

                @Override
                public void onInterstitialAdClosed() {
                    nextActivity();
                }

                @Override
                public void onInterstitialAdShowSucceeded() {

                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                    nextActivity();
                }

                @Override
                public void onInterstitialAdClicked() {

                }
            });
            // The listener is registered before loading, so the load result reaches it.
            IronSource.loadInterstitial();
        } catch (Exception e) {
            // Any exception while registering or loading sends the user on rather than leaving the
            // splash waiting.
            nextActivity();
        }
    }

    private void onRemoteConfig() {

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // fetch(2) accepts cached values up to 2 seconds old. The fetched values are activated
        // before the listener reads them. The listener is not scoped to the activity, so it still
        // moves on when the splash was sent to the background during the fetch.
        mFirebaseRemoteConfig.fetch(2).onSuccessTask(fetched -> mFirebaseRemoteConfig.activate())
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // A failed fetch or a failed activation both land in the else branch, which uses
                // fixed defaults.
                if (task.isSuccessful()) {
                    adsMainEnabled = mFirebaseRemoteConfig.getBoolean("AD_MAIN_INTER_ENABLED");
                    boolean adsSplashEnabled = mFirebaseRemoteConfig.getBoolean("AD_SPLASH_INTER_ENABLED");
                    mFirebaseRemoteConfig.getBoolean("ADS_FIRST_CLICK_ENABLED");
                    boolean isBannerEnabled = mFirebaseRemoteConfig.getBoolean("BANNER_ACTIVE");
                    String adsProvider = mFirebaseRemoteConfig.getString("ADS_PROVIDER");
                    String adsFullscreen = mFirebaseRemoteConfig.getString("FULLSCREEN_ACTIVE");
                    int adsFrequency = (int) mFirebaseRemoteConfig.getLong("ADS_FREQUENCY");
                    mFirebaseRemoteConfig.getLong("AD_MAIN_INTER_VISIT_INTERVAL");
                    secondsInSplashTimer = (int)mFirebaseRemoteConfig.getLong("SECONDS_IN_SPLASH_TIMER");
                    int cadaXClicksEnPlay = (int) mFirebaseRemoteConfig.getLong("CADA_X_CLICKS_EN_PLAY");
                    int cadaXClicksEnRSS = (int) mFirebaseRemoteConfig.getLong("CADA_X_CLICKS_EN_RSS");
                    int triesToLoadBanner = (int) mFirebaseRemoteConfig.getLong("TRIES_TO_LOAD_BANNER");
                    topOffsetOfInterstital = (int) mFirebaseRemoteConfig.getLong("TOP_EDGE_SPLASH_INTERSTITAL");
                    String buttonThatShowsAd = mFirebaseRemoteConfig.getString("BUTTON_TO_SHOWAD");
                    triesToLoadInter = (int)mFirebaseRemoteConfig.getLong("TRIES_TO_LOAD_INTER");
                    int drawerHeaderRandomNumber = (int)mFirebaseRemoteConfig.getLong("DRAWER_IMAGE_RANDOM_OFFSET");
                    String imageNavigationName = mFirebaseRemoteConfig.getString("IMAGEN_NAVIGATION");
                    int numberOfVisitsToShowRating = (int)mFirebaseRemoteConfig.getLong("NUM_VISITS_TO_RATE");

                    // Una frecuencia de anuncios de 0 se trata como 1
                    if (adsFrequency == 0) adsFrequency = 1;

                    MyApp.setAdsProvider(adsProvider);
                    MyApp.setFullscreen(adsFullscreen);
                    MyApp.setAdsFrequency(adsFrequency);
                    MyApp.setMainAdEnabled(adsMainEnabled);
                    MyApp.setSplashAdEnabled(adsSplashEnabled);
                    MyApp.setNumberOfVisitsToShowRating(numberOfVisitsToShowRating);
                    MyApp.setTriesToLoadBanner(triesToLoadBanner);
                    MyApp.setClicksEntrePlayInterstitialAd(cadaXClicksEnPlay);
                    MyApp.setClicksEntreRSSInterstitialAd(cadaXClicksEnRSS);
                    MyApp.setDrawerHeaderRandomOffset(drawerHeaderRandomNumber);
                    MyApp.setImageNavigationName(imageNavigationName);

                    MyApp.setButtonThatShowsInterstitial(buttonThatShowsAd);
                    MyApp.setIsAdsFirstClickEnabled(false);
                    MyApp.setIsBannerActive(isBannerEnabled);
                    // The splash interstitial is requested only when AD_SPLASH_INTER_ENABLED is
                    // true; otherwise the app moves on straight away.
                    if (adsSplashEnabled) {
                        requestInterstitialAd();
                    } else {
                        nextActivity();
                    }
                } else {
                    // Only these settings get defaults on failure. Splash ad, frequency, banner,
                    // fullscreen and drawer offset are not written here.
                    MyApp.setAdsProvider("fan");
                    MyApp.setMainAdEnabled(false);
                    MyApp.setNumberOfVisitsToShowRating(1);
                    MyApp.setTriesToLoadBanner(1);
                    MyApp.setClicksEntrePlayInterstitialAd(100);
                    MyApp.setClicksEntreRSSInterstitialAd(100);
                    MyApp.setImageNavigationName("belleza");
                    MyApp.setButtonThatShowsInterstitial(" ");
                    MyApp.setIsAdsFirstClickEnabled(false);
                    nextActivity();
                }
            }

        });
    }


}
