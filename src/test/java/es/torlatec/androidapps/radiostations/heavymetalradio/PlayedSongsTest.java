/*
 * Tests of the played-songs page: PlayedMedia rows in Realm are listed newest first, a long press
 * toggles a stored favourite, and the toolbar menu filters to favourites, unmarks all favourites,
 * or deletes every row after a confirmation. emptyStore clears the default Realm before each test
 * so counts and rows start from nothing. store writes rows directly before the activity opens, so
 * the list reads them when it loads. openPlayedSongs opens MainActivity on its first tab and keeps
 * it in the main field, which menu then uses.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.MainActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.PlayedMedia;
import es.torlatec.androidapps.radiostations.heavymetalradio.Player.StationsTest;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PlayedSongsTest {
    /**
     * Set by openPlayedSongs; menu reads the toolbar from it, so openPlayedSongs must run before
     * menu.
     */
    private MainActivity main;

    @Before
    public void emptyStore() {
        Realm realm = Realm.getDefaultInstance();
        // deleteAll removes every object of every model in the default Realm.
        realm.executeTransaction(r -> r.deleteAll());
        realm.close();
    }

    @Test
    public void playedSongsNewestFirstWithMenuAndHint() {
        // Dates of 1000 and 2000 fix the order: the row dated 2000 comes first.
        store("Old Band", "Old Song", 1000);
        store("New Band", "New Song", 2000);
        RecyclerView list = openPlayedSongs();
        View screen = main.getWindow().getDecorView();
        // The first open shows a long-press hint; tapping "understood" saves
        // InstructAddFavoriteShown in the default preferences.
        assertNotNull(find(screen, main.getString(R.string.instruct_longplay_fav)));
        find(screen, main.getString(R.string.understood)).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("InstructAddFavoriteShown", false));
        assertEquals("New Band - New Song, Old Band - Old Song", rows(list));

        // Row 1 is Old Band, which turns red once marked.
        list.getChildAt(1).performLongClick();
        assertEquals(main.getString(R.string.marked_fav), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, ((TextView) list.getChildAt(1)).getCurrentTextColor());

        // The first pick narrows the list to favourites, leaving only Old Band, and retitles the
        // item show_all so a second pick brings back every row.
        menu(R.id.menu_show_all);
        assertEquals("Old Band - Old Song", rows(list));
        assertEquals(main.getString(R.string.show_all), menu(0).findItem(R.id.menu_show_all).getTitle());
        // Unmarking all empties the favourites-only list.
        menu(R.id.menu_unmark_fav_all);
        assertEquals("", rows(list));
        menu(R.id.menu_show_all);
        assertEquals("New Band - New Song, Old Band - Old Song", rows(list));

        menu(R.id.menu_delete_all_played);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.confirm_delete_all), shadowOf(confirm).getMessage().toString());
        // The positive button deletes every stored row.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(200);
        assertEquals("", rows(list));
        menu(R.id.menu_delete_all_played);
        // With nothing stored, a second pick opens no new dialog, so the latest dialog is still
        // the earlier one.
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void longPressTogglesTheStoredFavourite() {
        store("Band", "Song", 1000);
        RecyclerView list = openPlayedSongs();
        TextView row = (TextView) list.getChildAt(0);
        // One long press marks the stored row and a second unmarks it, turning the text white and
        // the count back to 0.
        row.performLongClick();
        assertEquals(1, favourites());
        row.performLongClick();
        assertEquals(main.getString(R.string.unmarked_fav), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.WHITE, row.getCurrentTextColor());
        assertEquals(0, favourites());
    }

    private static int favourites() {
        return Realm.getDefaultInstance().where(PlayedMedia.class).equalTo("isFavorite", true).findAll().size();
    }

    /** Stores a played song the way RadioStationsFragment does. */
    private static void store(String artist, String title, long date) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        PlayedMedia media = new PlayedMedia(artist, title);
        media.setDate(new Date(date));
        media.setSaved(true);
        realm.insertOrUpdate(media);
        realm.commitTransaction();
        realm.close();
    }

    private RecyclerView openPlayedSongs() {
        main = AppHost.open(MainActivity.class, new Intent(AppHost.application(), MainActivity.class));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        AppHost.run(500);
        return main.findViewById(R.id.played_media_recycler);
    }

    /** Picks the item from the toolbar's menu (0: none) and returns the menu. */
    private Menu menu(int id) {
        // An id of 0 matches no item, so menu(0) only returns the menu for reading.
        Menu menu = StationsTest.menu(main);
        menu.performIdentifierAction(id, 0);
        AppHost.run(200);
        return menu;
    }

    private static String rows(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        // Each row is a single TextView; rows are joined with ", ", so an empty list yields an
        // empty string.
        for (int i = 0; i < list.getChildCount(); i++)
            s.append(i > 0 ? ", " : "").append(((TextView) list.getChildAt(i)).getText());
        return s.toString();
    }

    private static TextView find(View view, String text) {
        // Depth-first search for the first TextView whose text matches exactly; it returns null
        // when none is found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
