/*
 * Shows the stored played-media records from Realm in a vertical RecyclerView, newest date first,
 * and lets the options menu delete every record, clear every favorite mark or toggle a
 * favorites-only filter. Each refresh goes through updateDataset, which reopens the default Realm,
 * reruns the query, copies the results into the playedMedia list and rebuilds the adapter through
 * makeAdapter. The filter is held in a static flag, so every instance shares it and it drives both
 * the query and the menu title. The view must be built by setLayout before any refresh, because
 * makeAdapter writes to the recycler that setLayout finds.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Fragments;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import es.torlatec.androidapps.radiostations.heavymetalradio.Adapters.PlayedMediaAdapter;
import es.torlatec.androidapps.radiostations.heavymetalradio.DrawableShapes;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.PlayedMedia;
import es.torlatec.androidapps.radiostations.heavymetalradio.R;
import es.torlatec.androidapps.radiostations.heavymetalradio.SnappingLinearLayoutManager;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class PlayedMediaFragment extends Fragment {

    /**
     * Static, so the filter choice is shared by every instance and outlives a recreated fragment
     * for the life of the process.
     */
    private static boolean isFavoritesOnly;

    /**
     * Cleared and refilled on each refresh, and handed to each new adapter.
     */
    ArrayList<Object> playedMedia = new ArrayList<>();

    private PlayedMediaAdapter playedMediaAdapter;
    private SharedPreferences sharedPreferences;
    RecyclerView.LayoutManager mLayoutManager;
    DrawableShapes horizontalSeparator;

    RecyclerView recycler;

    RealmResults<PlayedMedia> playedMediaRealm;
    Realm realm;
    /**
     * Root view kept for use as the snackbar anchor in onSwipeFragment.
     */
    private View v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireContext throws if the fragment is not yet attached.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Close the realm instance
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_player_media, container, false);
        // Must be set before setLayout and updateDataset, which both read this field. A view
        // created again keeps the open instance.
        if (realm == null)
            realm = Realm.getDefaultInstance();

        setLayout(v);
        updateDataset();
        makeAdapter();
        setHasOptionsMenu(true);

        return v;
    }

    /**
     * An absent preference key reads as true, so the hint snackbar appears only once the key has
     * been stored as false; tapping its action stores true.
     */
    public void onSwipeFragment() {
        updateDataset();

        if (!sharedPreferences.getBoolean("InstructAddFavoriteShown", true)) {

            Snackbar.make(v,
                    R.string.instruct_longplay_fav, Snackbar.LENGTH_INDEFINITE).setAction(
                    R.string.understood, view -> {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("InstructAddFavoriteShown", true);
                        editor.apply();
                    }).show();
        }
    }

    private void updateDataset() {
        // The new instance is taken before the old one is closed, so the reference-counted default
        // Realm is never fully closed between the two.
        Realm previous = realm;
        realm = Realm.getDefaultInstance();
        if (previous != null) previous.close();

        try {
            if (isFavoritesOnly) {
                playedMediaRealm = realm.where(PlayedMedia.class).sort("date", Sort.DESCENDING)
                        .equalTo("isFavorite", true).findAll();
            } else
                playedMediaRealm = realm.where(PlayedMedia.class).sort("date", Sort.DESCENDING).findAll();
        } catch (Exception e) {
            realm.close();
        }

        if (playedMediaRealm != null) {
            playedMedia.clear();
            // Copies the live results into the plain list the adapter reads.
            playedMedia.addAll(playedMediaRealm.subList(0, playedMediaRealm.size()));
            if (playedMedia != null) {
                makeAdapter();
            }
        }
    }

    private void setLayout(View view) {
        recycler = view.findViewById(R.id.played_media_recycler);
        horizontalSeparator = new DrawableShapes(getContext(), recycler);
        horizontalSeparator.addHorizontalDecorationToRecyclerView();

        recycler.setItemViewCacheSize(10);
        recycler.setDrawingCacheEnabled(false);

        mLayoutManager = new SnappingLinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        mLayoutManager.supportsPredictiveItemAnimations();
        recycler.setLayoutManager(mLayoutManager);
    }

    private void makeAdapter() {
        // A new adapter is built on every call over the same shared list.
        playedMediaAdapter = new PlayedMediaAdapter(getContext(), R.layout.played_song_item, playedMedia);

        recycler.removeAllViews();
        recycler.refreshDrawableState();
        recycler.setAdapter(playedMediaAdapter);

        // Re-registered each time so the recycler's items keep offering context menus after an
        // adapter swap.
        registerForContextMenu(recycler);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete_all_played:
                deleteAll();
                break;
            case R.id.menu_unmark_fav_all:
                unFavoriteAll();
                break;
            case R.id.menu_show_all:
                showFavoritesOnly(item);
                break;
        }
        // Returning false for every item lets normal menu processing continue after the handler
        // has run.
        return false;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.played_song_dialog, menu);

        MenuItem itemShowAll = menu.findItem(R.id.menu_show_all);
        // While the filter is on, the item offers to show all; otherwise it offers favorites only.
        itemShowAll.setTitle(isFavoritesOnly ? R.string.show_all : R.string.show_fav_only);
    }

    private void deleteAll() {
        if (realm == null)
            realm = Realm.getDefaultInstance();
        // With an empty list no confirmation dialog is shown at all.
        if (playedMedia.size() > 0) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.confirm_delete_all)
                    .setPositiveButton(R.string.delete, (dialog, which) -> realm.executeTransactionAsync(realm1 -> realm1.deleteAll(), () -> {
                        updateDataset();
                        makeAdapter();
                    }))
                    .setNeutralButton(R.string.no, null)
                    .show();
        }
    }

    private void unFavoriteAll() {
        // The raw RealmResults type yields Object, which is why each item is cast to PlayedMedia
        // below.
        final RealmResults results = realm.where(PlayedMedia.class).equalTo("isFavorite", true).findAll();
        realm.executeTransaction(r -> {
            try {
                for (Object result : results) {
                    PlayedMedia media = (PlayedMedia) result;
                    media.setFavorite(false);
                }
            } finally {
                // Runs even if clearing a mark throws, so the list is redrawn either way.
                updateDataset();
                makeAdapter();
            }
        });
    }

    private void showFavoritesOnly(MenuItem item) {
        // For example, false becomes true: the next query keeps only rows with isFavorite true,
        // and the title switches to show_all.
        isFavoritesOnly = !isFavoritesOnly;
        updateDataset();
        makeAdapter();

        item.setTitle(isFavoritesOnly ? R.string.show_all : R.string.show_fav_only);
    }

    public PlayedMediaFragment getInstance() {
        // Returns this same instance; it creates nothing new.
        return this;
    }
}
