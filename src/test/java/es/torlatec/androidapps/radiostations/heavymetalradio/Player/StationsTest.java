/*
 * Robolectric tests of the main activity's station carousel, fluid slider, toolbar menu, play and
 * stop buttons, and ad slots, plus helpers that PlayerTest reuses to open the activity, move the
 * slider and read covers, titles, menu and notification. Each test opens the activity through
 * AppHost on its local internet and runs the main looper for fixed times so posted work and
 * network replies finish. A frequency of 1000 is set before each test so the 20 stations get no ad
 * slots; the ad test sets its own frequencies.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.ExoPlayer;
import com.ramotion.fluidslider.FluidSlider;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.MainActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.Adapters.RadioStationAdapter;
import es.torlatec.androidapps.radiostations.heavymetalradio.App.Ads.AdBanner;
import es.torlatec.androidapps.radiostations.heavymetalradio.App.MyApp;
import es.torlatec.androidapps.radiostations.heavymetalradio.AppHost;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.RadioStationUnit;
import es.torlatec.androidapps.radiostations.heavymetalradio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StationsTest {
    /**
     * The stream address of the station at index 2; the player gets it as the "radioip" extra.
     */
    static final String PLAGUE = "http://142.4.217.133:8386";

    @Before
    public void noAdSlots() {
        // With 20 stations, a frequency of 1000 leaves the list without ad slots, so carousel
        // positions equal station indexes.
        MyApp.setAdsFrequency(1000);
    }

    static MainActivity open() throws Exception {
        AppHost.useLocalInternet();
        MainActivity main = AppHost.open(MainActivity.class, new Intent(AppHost.application(), MainActivity.class));
        // Lets the activity's startup work run before the test looks at its views.
        AppHost.run(500);
        return main;
    }

    /** Drags the slider onto the card at that index of the 20. */
    static void slide(MainActivity main, int index) {
        ((FluidSlider) main.findViewById(R.id.fluid_slider)).setPosition((index + 0.5f) / 19);
        // The slider is set to (index + 0.5) / 19, e.g. 2.5 / 19 ≈ 0.13 for index 2, and the tests
        // assert this lands on that card; 300 ms lets the carousel follow.
        AppHost.run(300);
    }

    public static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** The image Glide was last asked to put in a card's poster. */
    static String cover(View card) {
        // Glide keeps its view target under this tag; its string holds "model=<image>," which the
        // tests match. A card never loaded gives "null".
        return String.valueOf(card.findViewById(R.id.image_radio_poster).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    /**
     * Item ids are 1-based station numbers: id 3 is "3. The Metal Plague", at carousel position 2.
     */
    public static Menu menu(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    static Notification notification() {
        // The player service posts its notification with id 1.
        return shadowOf(AppHost.application().getSystemService(NotificationManager.class)).getNotification(1);
    }

    @Test
    public void carouselShowsTheCoversAndSliderAndMenuMoveIt() throws Exception {
        MainActivity main = open();
        DiscreteScrollView carousel = main.findViewById(R.id.picker_radios);
        RadioStationAdapter adapter = (RadioStationAdapter) carousel.getAdapter();
        assertEquals(20, adapter.getItemCount());
        // One holder rebound to every position, as recycling would; each time the cover asked for
        // must be that station's resource.
        RadioStationAdapter.ViewHolder card = adapter.onCreateViewHolder(carousel, 0);
        for (int i = 0; i < 20; i++) {
            adapter.onBindViewHolder(card, i);
            assertTrue(cover(card.itemView).contains("model=" + MyApp.getRadios().get(i).getCoverResource() + ","));
        }
        assertEquals("Metalzone Radio", title(main));

        slide(main, 10);
        assertEquals("Violent Forces Radio", title(main));
        assertEquals(10, carousel.getCurrentItem());

        assertEquals("3. The Metal Plague", menu(main).findItem(3).getTitle().toString());
        // Menu id 3 moves the carousel to position 2, one less than the id.
        menu(main).performIdentifierAction(3, 0);
        AppHost.run(300);
        assertEquals("The Metal Plague", title(main));
        assertEquals(2, carousel.getCurrentItem());
    }

    @Test
    public void playStartsThePlayerOnTheStationAndStopStopsIt() throws Exception {
        MainActivity main = open();
        View play = main.findViewById(R.id.player_button_play);
        View stop = main.findViewById(R.id.player_button_stop);
        slide(main, 2);
        play.performClick();
        // Peeks without removing, so the intent that started the service can be inspected.
        Intent start = shadowOf(AppHost.application()).peekNextStartedService();
        assertEquals(RadioStationPlayer.class.getName(), start.getComponent().getClassName());
        assertEquals(PLAGUE, start.getStringExtra("radioip"));
        AppHost.run(2000);

        ExoPlayer player = AppHost.service(RadioStationPlayer.class).exoPlayer;
        assertEquals(Uri.parse(PLAGUE), player.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(player.getPlayWhenReady());
        // A buffered position above zero means stream data really arrived.
        assertTrue("the stream answered", player.getBufferedPosition() > 0);
        assertEquals("The Metal Plague", notification().extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification().getLargeIcon());
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, stop.getVisibility());
        // The playing station's menu title is bold over its first three characters ("3. "); other
        // titles stay plain strings.
        assertEquals(Typeface.BOLD, ((Spanned) menu(main).findItem(3).getTitle()).getSpans(0, 3, StyleSpan.class)[0].getStyle());
        assertFalse(menu(main).findItem(1).getTitle() instanceof Spanned);

        stop.performClick();
        AppHost.run(300);
        assertFalse(player.getPlayWhenReady());
        assertFalse(MyApp.isIsPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void playOnAnotherStationSwitchesTheRunningPlayer() throws Exception {
        MainActivity main = open();
        slide(main, 2);
        main.findViewById(R.id.player_button_play).performClick();
        AppHost.run(2000);
        RadioStationPlayer service = AppHost.service(RadioStationPlayer.class);

        main.findViewById(R.id.player_button_stop).performClick();
        slide(main, 5);
        main.findViewById(R.id.player_button_play).performClick();
        // The service already runs, so the new station reaches it by broadcast and no start intent
        // is queued.
        assertNull("told by broadcast, not started again", shadowOf(AppHost.application()).peekNextStartedService());
        AppHost.run(2000);
        assertEquals(Uri.parse("http://107.161.126.115:8000"), service.exoPlayer.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(service.exoPlayer.getPlayWhenReady());
        assertEquals("HeavyMetal Radio: The Loudest", notification().extras.getString(Notification.EXTRA_TITLE));
        main.findViewById(R.id.player_button_stop).performClick();
        AppHost.run(300);
    }

    @Test
    public void adSlotsGoEveryFrequencyPlaces() throws Exception {
        // The stations page: 20 stations, a slot every 5 places.
        MyApp.setAdsFrequency(5);
        MainActivity main = open();
        // Slots sit where i > 0 and i % 5 == 0: positions 5, 10, 15 and 20, so 20 stations give 24
        // entries.
        assertEquals(24, MyApp.getRadiosWithBanners().size());
        for (int i = 0; i < 24; i++)
            assertEquals(i > 0 && i % 5 == 0, MyApp.getRadiosWithBanners().get(i).getRadioIpPort() == null);
        // The carousel shows that list; the menu and the play button find the 6th station after the slot.
        DiscreteScrollView carousel = main.findViewById(R.id.picker_radios);
        RadioStationAdapter adapter = (RadioStationAdapter) carousel.getAdapter();
        RadioStationAdapter.ViewHolder card = adapter.onCreateViewHolder(carousel, 0);
        // Position 6 is the sixth station, index 5, pushed one place by the slot at 5.
        adapter.onBindViewHolder(card, 6);
        assertEquals("HeavyMetal Radio: The Loudest", card.radioName);
        menu(main).performIdentifierAction(6, 0);
        AppHost.run(300);
        assertEquals(6, carousel.getCurrentItem());
        assertEquals("HeavyMetal Radio: The Loudest", title(main));
        ((FluidSlider) main.findViewById(R.id.fluid_slider)).setPosition(6.5f / 23);
        // With 24 entries the slider scale is 23 steps, so 6.5 / 23 aims at position 6.
        AppHost.run(300);
        main.findViewById(R.id.player_button_play).performClick();
        // Play sends the sixth station's address, not the slot's.
        assertEquals("http://107.161.126.115:8000", shadowOf(AppHost.application()).peekNextStartedService().getStringExtra("radioip"));
        // With a banner, a slot shows it in place of the poster its recycled card had.
        RadioStationAdapter withBanner = new RadioStationAdapter(R.layout.radio_station_card, MyApp.getRadios(), new AdBanner(), null, null);
        // Given the plain station list, this adapter places the slots itself; binding station 4
        // then slot 5 on one holder checks the recycled poster is hidden.
        card = withBanner.onCreateViewHolder(carousel, 0);
        withBanner.onBindViewHolder(card, 4);
        withBanner.onBindViewHolder(card, 5);
        assertEquals(View.GONE, card.poster.getVisibility());
        assertEquals(View.VISIBLE, card.banner.getVisibility());
        // As many stations as the frequency: one slot after the last.
        MyApp.setAdsFrequency(20);
        open();
        // 20 stations at frequency 20 leave a slot only at position 20, after the last station.
        assertEquals(21, MyApp.getRadiosWithBanners().size());
        assertNull(MyApp.getRadiosWithBanners().get(20).getRadioIpPort());

        // The adapter, the same rule: A B C _ D E _ F G, and A B C _; its view types agree.
        MyApp.setAdsFrequency(3);
        // Frequency 3 puts slots at 3 and 6: A B C _ D E _ F G; three stations still end with a
        // slot at 3.
        assertEquals("A B C null D E null F G", names("ABCDEFG"));
        assertEquals("A B C null", names("ABC"));
    }

    /**
     * Builds one station per letter, binds every position on one holder, checks view type 1 for
     * slots and 0 for stations, and joins the names; a slot's null name prints as "null".
     */
    private static String names(String stations) {
        ArrayList<RadioStationUnit> list = new ArrayList<>();
        for (char name : stations.toCharArray())
            list.add(new RadioStationUnit(0, null, null, String.valueOf(name)));
        // No banner is given, so slots bind with a null name.
        RadioStationAdapter adapter = new RadioStationAdapter(R.layout.radio_station_card, list, null, null);
        RadioStationAdapter.ViewHolder card = adapter.onCreateViewHolder(new FrameLayout(AppHost.application()), 0);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.onBindViewHolder(card, i);
            assertEquals(card.radioName == null ? 1 : 0, adapter.getItemViewType(i));
            s.append(i > 0 ? " " : "").append(card.radioName);
        }
        return s.toString();
    }
}
