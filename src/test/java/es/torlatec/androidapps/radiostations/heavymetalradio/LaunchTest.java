/*
 * Robolectric tests that start SplashScreenActivity with a launcher intent, let its queued work
 * run through AppHost.run, and then check the values the launch leaves in MyApp's static settings
 * and which activity it starts next. The settings come from FirebaseRemoteConfig server values
 * that a test sets, or from fallback values when it sets none. The offline case checks that a
 * dialog stops the launch before any settings are applied. MyApp's settings are static and so
 * outlive a single test, which is why resetSettings puts back the ones these tests change after
 * each test.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.MainActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.SplashScreenActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.App.MyApp;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Same shape as the intent the home screen sends, so the splash sees a MAIN/LAUNCHER start in
     * every test.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    /** The settings other tests read go back to their usual values. */
    @After
    public void resetSettings() {
        // An empty map means the next test's launch sees no remote values unless that test sets
        // its own.
        FirebaseRemoteConfig.getInstance().setServerValues(new HashMap<>());
        MyApp.setAdsProvider("fan");
        MyApp.setAdsFrequency(1000);
        MyApp.setFullscreen("false");
        MyApp.setIsBannerActive(false);
        MyApp.setDrawerHeaderRandomOffset(101);
    }

    @Test
    public void launchCountsTheVisitLoadsStationsAndMovesOnToMain() {
        // Seeds a now-playing name so the assertion below can show that the launch clears it to an
        // empty string.
        MyApp.setRadioNowPlayingSharedPrederences("Hard Radio");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, LAUNCHER).setup().get();
        // Lets the launch's queued work run, so the settings step and the move to the next screen
        // are done before anything is asserted.
        AppHost.run(500);
        // The single launch in this test counts as visit 1, the value MainActivityTest also
        // assumes.
        assertEquals(1, MyApp.getNumberOfVisits());
        assertEquals(20, MyApp.getRadios().size());
        assertEquals("", MyApp.getRadioNowPlayingSharedPrederences());
        // No settings server: the fallback values.
        assertEquals("fan", MyApp.getAdsProvider());
        assertFalse(MyApp.isMainAdEnabled());
        assertEquals(1, MyApp.getNumberOfVisitsToShowRating());
        assertEquals(1, MyApp.getTriesToLoadBanner());
        assertEquals(100, MyApp.getClicksEntrePlayInterstitialAd());
        assertEquals(100, MyApp.getClicksEntreRSSInterstitialAd());
        assertEquals("belleza", MyApp.getNavigationImage());
        assertEquals(" ", MyApp.getButtonThatShowsInterstitial());
        // peekNextStartedActivity leaves the intent queued, so AppHost.follow below can still pick
        // it up.
        Intent next = shadowOf(AppHost.application()).peekNextStartedActivity();
        // The first started intent carries a package: URI with the app's own package instead of a
        // MainActivity component, and MainActivity is opened by following it afterwards.
        assertEquals("package:" + splash.getPackageName(), next.getDataString());
        assertTrue(splash.isFinishing());
        MainActivity main = AppHost.follow(MainActivity.class);
        AppHost.run(500);
    }

    @Test
    public void givenSettingsGoIntoMyApp() {
        // Every value differs from its fallback, so each assertion shows that the splash copied
        // that key into MyApp.
        Map<String, Object> values = new HashMap<>();
        values.put("ADS_PROVIDER", "ironsource");
        values.put("FULLSCREEN_ACTIVE", "true");
        values.put("ADS_FREQUENCY", 0);
        values.put("AD_MAIN_INTER_ENABLED", true);
        values.put("AD_SPLASH_INTER_ENABLED", false);
        values.put("ADS_FIRST_CLICK_ENABLED", true);
        values.put("BANNER_ACTIVE", true);
        values.put("NUM_VISITS_TO_RATE", 5);
        values.put("TRIES_TO_LOAD_BANNER", 4);
        values.put("CADA_X_CLICKS_EN_PLAY", 7);
        values.put("CADA_X_CLICKS_EN_RSS", 8);
        values.put("DRAWER_IMAGE_RANDOM_OFFSET", 30);
        values.put("IMAGEN_NAVIGATION", "dio");
        values.put("BUTTON_TO_SHOWAD", "stop");
        FirebaseRemoteConfig.getInstance().setServerValues(values);
        Robolectric.buildActivity(SplashScreenActivity.class, LAUNCHER).setup();
        AppHost.run(500);
        assertEquals("ironsource", MyApp.getAdsProvider());
        assertTrue(MyApp.isFullscreen());
        assertEquals(1, MyApp.getAdsFrequency()); // 0 counts as 1
        assertTrue(MyApp.isMainAdEnabled());
        // ADS_FIRST_CLICK_ENABLED is set to true above, yet the getter still reads false.
        assertFalse(MyApp.isIsAdsFirstClickEnabled()); // always off
        assertTrue(MyApp.isBannerActive());
        assertEquals(5, MyApp.getNumberOfVisitsToShowRating());
        assertEquals(4, MyApp.getTriesToLoadBanner());
        assertEquals(7, MyApp.getClicksEntrePlayInterstitialAd());
        assertEquals(8, MyApp.getClicksEntreRSSInterstitialAd());
        assertEquals(30, MyApp.getDrawerHeaderRandomOffset());
        // An IMAGEN_NAVIGATION of "dio" is what turns isDioOn true.
        assertTrue(MyApp.isDioOn());
        assertEquals("stop", MyApp.getButtonThatShowsInterstitial());
        Intent next = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launchSentToTheBackgroundDuringTheFetchStillMovesOn() {
        // The splash is paused and stopped right after resume and before any AppHost.run, so the
        // settings step finishes while the activity is in the background.
        Robolectric.buildActivity(SplashScreenActivity.class, LAUNCHER).create().start().resume().pause().stop();
        AppHost.run(500);
        Intent next = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineShowsInternetRequiredAndGoesNoFurther() {
        ConnectivityManager connectivity =
                (ConnectivityManager) AppHost.application().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo disconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Covers both offline forms: no active network at all (null), and a Wi-Fi network reported
        // as disconnected.
        for (NetworkInfo active : new NetworkInfo[]{null, disconnected}) {
            shadowOf(connectivity).setActiveNetworkInfo(active);
            // A null provider acts as a marker: the assertNull below shows the launch applied no
            // settings while offline.
            MyApp.setAdsProvider(null);
            Robolectric.buildActivity(SplashScreenActivity.class, LAUNCHER).setup();
            AppHost.run(300);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Internet required", shadowOf(dialog).getTitle().toString());
            assertNull(MyApp.getAdsProvider());
            assertNull(shadowOf(AppHost.application()).getNextStartedActivity());
            // Dismissing lets the next round's dialog be the latest one found and checked.
            dialog.dismiss();
        }
    }
}
