/*
 * Robolectric tests of MainActivity opened directly, with the MyApp settings the splash would
 * otherwise set, covering the three-page pager and its tabs, the drawer's header image and rate
 * item, the share items, and the exit dialog shown on back. Each test goes through open, which
 * writes the drawer header offset, the navigation image name and the rate visit threshold before
 * the activity starts. Toolbar titles are read with StationsTest.title. Started intents are taken
 * from the application shadow's queue, so each call to select removes exactly the intent its own
 * item started.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.MainActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.App.MyApp;
import es.torlatec.androidapps.radiostations.heavymetalradio.Fragments.PlayedMediaFragment;
import es.torlatec.androidapps.radiostations.heavymetalradio.Fragments.RadioStationsFragment;
import es.torlatec.androidapps.radiostations.heavymetalradio.Player.StationsTest;
import es.torlatec.androidapps.radiostations.heavymetalradio.Providers.ui.RssFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Opens MainActivity as the splash does, after the settings it reads (the first visit is 1). */
    private static MainActivity open(int headerOffset, String navigationImage, int visitsToRate) {
        // These writes must come before AppHost.open, because the activity reads them while it is
        // being created.
        MyApp.setDrawerHeaderRandomOffset(headerOffset);
        MyApp.setImageNavigationName(navigationImage);
        MyApp.setNumberOfVisitsToShowRating(visitsToRate);
        // An explicit intent straight to MainActivity skips the splash and its settings step.
        MainActivity main = AppHost.open(MainActivity.class, new Intent(AppHost.application(), MainActivity.class));
        AppHost.run(300);
        return main;
    }

    @Test
    public void pagesAndTabsMoveTogetherAndSetTheTitle() {
        MainActivity main = open(101, "belleza", 1);
        ViewPager pager = main.findViewById(R.id.pager);
        TabLayout tabs = main.findViewById(R.id.tabs);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, tabs.getTabCount());
        assertTrue(pages.getItem(0) instanceof PlayedMediaFragment);
        assertTrue(pages.getItem(1) instanceof RadioStationsFragment);
        assertTrue(pages.getItem(2) instanceof RssFragment);
        // The activity opens on the stations page (index 1), not on the first tab.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("Metalzone Radio", StationsTest.title(main));

        // Each switch is driven once from the tabs and once from the pager, showing the link works
        // both ways and that each page sets its own toolbar title.
        tabs.getTabAt(0).select();
        AppHost.run(300);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Songs played", StationsTest.title(main));
        pager.setCurrentItem(2);
        AppHost.run(300);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("News", StationsTest.title(main));
        tabs.getTabAt(1).select();
        AppHost.run(300);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Metalzone Radio", StationsTest.title(main));
    }

    private static int headerImage(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.navview);
        // getCreatedFromResId gives the drawable resource the header background was built from, so
        // it can be compared with R.drawable ids.
        return shadowOf(nav.getHeaderView(0).findViewById(R.id.imgHeader).getBackground()).getCreatedFromResId();
    }

    private static boolean rateShown(MainActivity main) {
        // The rate entry is a drawer menu item; its visibility is what tells whether the rate
        // group is shown.
        return ((NavigationView) main.findViewById(R.id.navview)).getMenu().findItem(R.id.share_rate_app).isVisible();
    }

    @Test
    public void menuIconOpensTheDrawerWhoseHeaderAndRateGroupFollowTheSettings() {
        MainActivity main = open(0, "belleza", 2);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's navigation icon is an ImageButton child; clicking each ImageButton reaches
        // it without knowing its index.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        // Robolectric draws no frames: the drawer's slide step is run here, past its settle time.
        AppHost.run(800);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // computeScroll advances the drawer's slide one more step, so isDrawerOpen reports the
        // settled state.
        drawer.computeScroll();
        AppHost.run(100);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // An offset of 0 never draws belleza; the visit (1) is below the threshold (2).
        assertEquals(R.drawable.cuernosdios, headerImage(main));
        // Visit 1 against a threshold of 2 keeps the rate item hidden.
        assertFalse(rateShown(main));

        // From 101 on, the image name decides.
        main = open(101, "dio", 1);
        assertEquals(R.drawable.cuernosdios, headerImage(main));
        // Visit 1 meets a threshold of 1, so the rate item now shows.
        assertTrue(rateShown(main));
        assertEquals(R.drawable.belleza, headerImage(open(101, "belleza", 1)));
    }

    private static Intent select(Menu drawerMenu, int item) {
        // performIdentifierAction runs the item's handler as a tap would; taking the started
        // intent off the queue keeps later selects apart.
        drawerMenu.performIdentifierAction(item, 0);
        return shadowOf(AppHost.application()).getNextStartedActivity();
    }

    @Test
    public void drawerItemsShareTheAppTexts() {
        MainActivity main = open(101, "belleza", 1);
        Menu menu = ((NavigationView) main.findViewById(R.id.navview)).getMenu();
        // The install deep link is appended to the share texts, so it is read from resources
        // instead of written out here.
        String link = main.getString(R.string.installDeeplink);

        Intent email = select(menu, R.id.share_email);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{"Metal Radio"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Metal Radio", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Metal radio stations, all in one app.\n" + link, email.getStringExtra(Intent.EXTRA_TEXT));
        // Twitter gets the encoded share text ending in ": " with no link, while Facebook gets
        // only the encoded link.
        assertEquals("https://twitter.com/intent/tweet?text=" + Uri.encode("Metal radio stations, all in one app: "),
                select(menu, R.id.share_twitter).getDataString());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link),
                select(menu, R.id.share_facebook).getDataString());
        // share_others wraps an ACTION_SEND in a chooser titled "Send to"; the text itself is in
        // the wrapped EXTRA_INTENT.
        Intent chooser = select(menu, R.id.share_others);
        assertEquals("Send to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Metal radio stations, all in one app: " + link, send.getStringExtra(Intent.EXTRA_TEXT));
        // Leaving for another app through a share sets MyApp's comingbackFromOtherApp flag.
        assertTrue(MyApp.isComingbackFromOtherApp());

        // While playing, as the player sets it.
        MyApp.setIsPlaying(true);
        MyApp.getNowPlaying().setArtist("Slayer");
        MyApp.getNowPlaying().setTrack("Raining Blood");
        assertEquals("Metal radio stations, all in one app. I'm listening to Slayer - Raining Blood\n" + link,
                select(menu, R.id.share_email).getStringExtra(Intent.EXTRA_TEXT));
        send = select(menu, R.id.share_others).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Metal radio stations, all in one app:  I'm listening to Slayer - Raining Blood\n" + link,
                send.getStringExtra(Intent.EXTRA_TEXT));

        // The rate item opens the market: URI for this package and marks rating as clicked.
        assertEquals("market://details?id=" + main.getPackageName(), select(menu, R.id.share_rate_app).getDataString());
        assertTrue(MyApp.isStartRatingDialogClicked());
        // With no store app, only a browser: the web link.
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        ComponentName browser = new ComponentName("web.browser", "web.browser.Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
        // checkActivities(true) makes startActivity fail when no registered activity resolves the
        // intent; with only the browser registered for https, the market: URI fails and the item
        // falls back to the GP_Link web address.
        shadowOf(AppHost.application()).checkActivities(true);
        assertEquals(main.getString(R.string.GP_Link), select(menu, R.id.share_rate_app).getDataString());
    }

    private static AlertDialog pressBack(MainActivity main) {
        // pressBack shows the exit dialog, checks its message and Yes/No labels, and returns it so
        // callers can press its buttons.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    @Test
    public void backAsksRateUsAndOffersRateUntilRated() {
        MainActivity main = open(101, "belleza", 1);
        AlertDialog dialog = pressBack(main);
        // The neutral button is the rate choice; here the rating is not yet clicked and visit 1
        // meets the threshold of 1, so it shows.
        View rate = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, rate.getVisibility());
        assertEquals("Rate the app", ((TextView) rate).getText().toString());
        // Pressing it starts the market intent and marks rating done, which hides it on the next
        // back press.
        rate.performClick();
        AppHost.run(100);
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(AppHost.application()).getNextStartedActivity().getDataString());

        // Rated: no "rate" any more; "no" stays in the app.
        dialog = pressBack(main);
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(100);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // Not rated, but below the visit threshold: no "rate" either.
        MyApp.setRatingdDialogClicked(false);
        MyApp.setNumberOfVisitsToShowRating(2);
        assertEquals(View.GONE, pressBack(main).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }
}
