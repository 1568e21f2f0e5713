/*
 * Checks under Robolectric where and when the app asks IronSource for an interstitial. The
 * listener a screen registers is read back by reflection, and the class that encloses it names the
 * screen that asked. Remote settings come through FirebaseRemoteConfig.setServerValues and the
 * MyApp setters, and the click counter is set directly before each tap. askedBy reads the listener
 * and clears it, so each check sees only the requests made since the previous check.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.MainActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.SplashScreenActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.App.MyApp;
import es.torlatec.androidapps.radiostations.heavymetalradio.Fragments.RadioStationsFragment;
import es.torlatec.androidapps.radiostations.heavymetalradio.Player.RadioStationPlayer;
import es.torlatec.androidapps.radiostations.heavymetalradio.Providers.RSSItem;
import es.torlatec.androidapps.radiostations.heavymetalradio.Providers.ui.RssDetailActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.Providers.ui.RssFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    @Before
    public void noAdAskedYet() {
        // Clears any listener left over, so askedBy cannot blame a request made before this test.
        IronSource.setInterstitialListener(null);
    }

    @After
    public void noSettings() {
        // Restores no remote values, a blank interstitial button and first-click ads off, so the
        // next test starts from the same point.
        FirebaseRemoteConfig.getInstance().setServerValues(new HashMap<>());
        MyApp.setButtonThatShowsInterstitial(" ");
        MyApp.setIsAdsFirstClickEnabled(false);
    }

    @Test
    public void eachPlaceAsksItsNetworkAndGoesOnWhenNothingFills() throws Exception {
        // Turns on the splash and main interstitials, makes play the ad button, and sets both
        // click-interval keys to 1.
        settings("AD_SPLASH_INTER_ENABLED", true, "AD_MAIN_INTER_ENABLED", true, "BUTTON_TO_SHOWAD", "play",
                "CADA_X_CLICKS_EN_PLAY", 1, "CADA_X_CLICKS_EN_RSS", 1, "ADS_FREQUENCY", 1000);
        Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AppHost.run(500);
        // The splash screen is the first place to ask.
        assertEquals(SplashScreenActivity.class, askedBy());
        MainActivity main = AppHost.follow(MainActivity.class);
        AppHost.run(500);
        // The first ad object is kept so that a later tab selection can be shown to replace it.
        Object fan = field(main, "FANinterstitialAd");
        assertNotNull(fan);

        main.findViewById(R.id.player_button_play).performClick();
        // Runs the posted work, so the ad request is registered before askedBy reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RadioStationsFragment.class, askedBy());
        // No ad fills here, yet playback still goes on: the player service is queued to start.
        assertEquals(RadioStationPlayer.class.getName(),
                shadowOf(AppHost.application()).peekNextStartedService().getComponent().getClassName());

        MyApp.setNumberOfUserClicks(2); // a later tap: the second click never asks
        // Calls the fragment's listener directly, as a tap on a news row would.
        page(main, RssFragment.class).onClickListener(new RSSItem());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RssFragment.class, askedBy());
        // The detail screen still opens without an ad.
        assertEquals(RssDetailActivity.class.getName(),
                shadowOf(AppHost.application()).getNextStartedActivity().getComponent().getClassName());

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        // Selecting the first tab builds a new ad object.
        assertNotSame(fan, field(main, "FANinterstitialAd"));
    }

    @Test
    public void clickCountsDecideEachInterstitial() throws Exception {
        // Only this key comes from remote settings; the other switches are set through MyApp.
        settings("FREQ_INTER_PLAYEDMEDIA", 3);
        MyApp.setMainAdEnabled(true);
        MyApp.setButtonThatShowsInterstitial("play");
        MyApp.setIsAdsFirstClickEnabled(false);
        // Opens the main activity directly, so no splash-screen ad is involved.
        MainActivity main = AppHost.open(MainActivity.class, new Intent(AppHost.application(), MainActivity.class));
        AppHost.run(300);
        View play = main.findViewById(R.id.player_button_play);
        View stop = main.findViewById(R.id.player_button_stop);

        // Play: every 3rd click of the MyApp counter (3 by default), never the 2nd, the 1st only with first-click ads.
        assertEquals("--A--A", asks(RadioStationsFragment.class, 0, 5, play::performClick));
        MyApp.setButtonThatShowsInterstitial("pause"); // stop: the same rule one click later
        // Character i stands for the tap made with the counter at from + i. From 1 to 5, only
        // counter 5 asks.
        assertEquals("----A", asks(RadioStationsFragment.class, 1, 5, stop::performClick));
        // The popup shown while the ad loads must be gone once the ad fails.
        assertFalse("the loading popup goes with the failed ad", popupShown(page(main, RadioStationsFragment.class)));
        MyApp.setIsAdsFirstClickEnabled(true);
        // News taps: the same rule, and each tap counts itself.
        RssFragment rss = page(main, RssFragment.class);
        // With first-click ads on, the counters 0, 2 and 5 ask.
        assertEquals("A-A--A", asks(RssFragment.class, 0, 5, () -> rss.onClickListener(new RSSItem())));
        // The last tap was made with the counter at 5 and counted itself, which leaves 6.
        assertEquals(6, MyApp.getNumberOfUserClicks());
        assertFalse(popupShown(rss));
        // An ad tapped and then closed opens the news item once.
        shadowOf(AppHost.application()).clearNextStartedActivities();
        // 2 is a count at which a news tap asks, as the A at index 2 above shows.
        MyApp.setNumberOfUserClicks(2);
        rss.onClickListener(new RSSItem());
        // The listener this tap registered stands in for the SDK, so its callbacks can be fired by
        // hand.
        InterstitialListener ad = (InterstitialListener) field(IronSource.class, null, "interstitialListener");
        ad.onInterstitialAdClicked();
        ad.onInterstitialAdClosed();
        // The first read finds the detail activity and the second finds nothing, so the item
        // opened exactly once.
        assertNotNull(shadowOf(AppHost.application()).getNextStartedActivity());
        assertNull(shadowOf(AppHost.application()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();

        // Played-songs tab: every FREQ_INTER_PLAYEDMEDIA-th selection asks for a new ad.
        Field count = MainActivity.class.getDeclaredField("count");
        count.setAccessible(true);
        // Starting the static counter at 1 with a frequency of 3 makes the third of three
        // selections the one that asks, which gives "--A".
        count.set(null, 1);
        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder tab = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            Object fan = field(main, "FANinterstitialAd");
            tabs.getTabAt(0).select();
            // '-' means the same ad object is still there and 'A' means it was replaced.
            tab.append(fan == field(main, "FANinterstitialAd") ? '-' : 'A');
            // Moving to another tab makes the next selection of tab 0 a real change of tab.
            tabs.getTabAt(1).select();
        }
        assertEquals("--A", tab.toString());
    }

    /** Clicks at each click count from..to; notes where the asker asked for an ad. */
    private static String asks(Class<?> asker, int from, int to, Runnable click) throws Exception {
        // Builds one character per click count from from to to, inclusive.
        StringBuilder s = new StringBuilder();
        for (int n = from; n <= to; n++) {
            MyApp.setNumberOfUserClicks(n);
            click.run();
            shadowOf(Looper.getMainLooper()).idle();
            s.append(askedBy() == asker ? 'A' : '-');
        }
        return s.toString();
    }

    /** The class whose listener last asked IronSource for an interstitial; clears it. */
    private static Class<?> askedBy() throws Exception {
        // interstitialListener is a static field, so no instance is passed.
        Object asked = field(IronSource.class, null, "interstitialListener");
        IronSource.setInterstitialListener(null);
        // The listeners are inner classes of the screens that register them, so the enclosing
        // class names the asker.
        return asked == null ? null : asked.getClass().getEnclosingClass();
    }

    private static <T> T page(MainActivity main, Class<T> type) {
        // Returns the first of the activity's fragments that has the requested type.
        for (Object f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no page " + type);
    }

    private static boolean popupShown(Object page) throws Exception {
        // Reads the fragment's private popupWindow field.
        return ((PopupWindow) field(page, "popupWindow")).isShowing();
    }

    private static Object field(Object o, String name) throws Exception {
        return field(o.getClass(), o, name);
    }

    /**
     * The class is passed separately from the object, so a static field can be read with a null
     * object.
     */
    private static Object field(Class<?> type, Object o, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void settings(Object... pairs) {
        Map<String, Object> values = new HashMap<>();
        // Arguments alternate key and value, so the count must be even.
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], pairs[i + 1]);
        FirebaseRemoteConfig.getInstance().setServerValues(values);
    }
}
