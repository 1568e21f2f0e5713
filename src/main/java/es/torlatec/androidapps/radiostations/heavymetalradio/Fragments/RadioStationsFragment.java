/*
 * Shows the radio stations in a scaled carousel that is kept in step with a fluid slider and with
 * an options menu listing every station, and plays the chosen station through a bound player
 * service. onCreate loads the stations and builds a second list with blank entries as ad slots;
 * the slider, toolbar title, menu lookup and play button all index that padded list, while the
 * adapter gets the plain one. Play and stop clicks may first load an interstitial ad, decided from
 * click counters kept in MyApp, and in that case playback starts from the ad listener's callbacks.
 * Metadata passed to setMetadataText updates the now-playing text and records each new artist and
 * title in Realm unless the artist is in a remote-config list or the song is already stored. Many
 * views and counters are static, so they are shared by every instance and reachable from the
 * static notification hook.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ramotion.fluidslider.FluidSlider;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.MainActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.Adapters.RadioStationAdapter;
import es.torlatec.androidapps.radiostations.heavymetalradio.App.MyApp;
import es.torlatec.androidapps.radiostations.heavymetalradio.MenuUtilities;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.PlayedMedia;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.RadioStationUnit;
import es.torlatec.androidapps.radiostations.heavymetalradio.Player.RadioStationManager;
import es.torlatec.androidapps.radiostations.heavymetalradio.Player.RadioStationPlayer;
import es.torlatec.androidapps.radiostations.heavymetalradio.R;

import io.realm.Case;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public class RadioStationsFragment extends Fragment implements RadioStationAdapter.OnRadioStationClickListener,
        RadioStationAdapter.OnRadioStationCoverChange{

    /**
     * Action of the broadcast that playAudio sends, with no extras, in place of starting the
     * service once serviceBound is true.
     */
    public static final String Broadcast_PLAY_NEW_AUDIO ="es.torlatec.androidapps.radiostations.heavymetalradio.Fragments.PlayNewAudio";

    /**
     * Created in the instance initializer at the end of the class, so it exists before onCreate;
     * playAudio binds with it and onDestroyView unbinds it.
     */
    private ServiceConnection serviceConnection;

    private final String TAG = "RadiosStationsFragment";
    /**
     * Read once when the instance is constructed; addEmptyObjectsToArrayList inserts a blank entry
     * at every index that is a positive multiple of this value.
     */
    private final int AD_BANNER_FREQ = MyApp.getAdsFrequency();
    /**
     * Number of clicks in each interstitial cycle, overwritten from MyApp in onCreate; being
     * static, every instance shares it.
     */
    private static int clicksParaMostrarInter = 2;

    private Toolbar mToolbar;
    private DiscreteScrollView scrollViewRadio;
    private FluidSlider slider;
    private ArrayList<RadioStationUnit> radios;
    /**
     * Stations with blank RadioStationUnit entries inserted as ad slots; selectedPosition and
     * lastPosition are indices into this list, not into radios.
     */
    private ArrayList<RadioStationUnit> radiosWithBanner;
    private int mCardlayoutRef;
    /**
     * Set in onCreateView and passed to MenuUtilities and to each PopupWindow.
     */
    private static Context context;
    private static RadioStationAdapter adapter;
    private static TextView textNowplayingRadioName;
    private String bubbleText;
    private int selectedPosition;
    /**
     * Last text written to the now-playing view; setMetadataText rewrites the view only when the
     * new text differs, and onCreate resets it to "".
     */
    private static String previousRadioAndSong = "";
    private String gArtist;
    private String gTitle;
    private static PlayedMedia playedMedia;
    Realm realm;

    /**
     * Index into radiosWithBanner of the station last named in the toolbar; -1 until the slider or
     * the menu first moves.
     */
    private int lastPosition = -1;

    /**
     * Artist names from remote config whose songs are not recorded; null until the remote-config
     * task completes.
     */
    private static ArrayList arrayFiltered;

    private static ImageView playView;
    private static ImageView stopView;

    private RadioStationPlayer player;

    /**
     * Copy of MyApp's user click count, reloaded before each interstitial decision.
     */
    private static int playClickCount = 0;
    private Button btn_lyrics;


    private PopupWindow popupWindow;
    private View popupView;

    private Menu mOptionsMenu;
    /**
     * Radio id of the station last started; the bold menu item is this id minus one, and zero
     * means nothing has been started yet.
     */
    private static int staticRadioId;
    private MenuUtilities menuUtils;

    /**
     * Set by the service connection callbacks; playAudio starts and binds the service while false,
     * and only broadcasts while true.
     */
    boolean serviceBound = false;
    /**
     * Copy of MyApp.isMainAdEnabled taken in onCreate; when false no interstitial is ever chosen
     * and the click count is not reset.
     */
    private boolean showAd = true;

    private String filtered;
    private static String[] filteredList;

    private View v;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playedMedia = new PlayedMedia();
        realm = Realm.getDefaultInstance();

        radios = MyApp.getRadios();

        // The padded list is built once per creation and is also stored in MyApp by
        // addEmptyObjectsToArrayList.
        radiosWithBanner = addEmptyObjectsToArrayList(radios);

        previousRadioAndSong = "";

        clicksParaMostrarInter = MyApp.getClicksEntrePlayInterstitialAd();
        playClickCount = MyApp.getNumberOfUserClicks();

        showAd = MyApp.isMainAdEnabled();

        // Inflated without a parent so popupInfo can reuse the same loading view for every ad
        // wait.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.popup_loading, null);

        // With ads on, the click count starts from zero on each creation, so the first play click
        // can show an ad when first-click ads are enabled.
        if (showAd) MyApp.setNumberOfUserClicks(0);


    }

    /**
     * Runs asynchronously from onCreateView; until its listener fires, filtered, filteredList and
     * arrayFiltered stay unset.
     */
    private void onRemoteConfig() {
        FirebaseRemoteConfig mFirebaseRemoteConfig;
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        mFirebaseRemoteConfig.fetch()
                .continueWithTask(fetch -> mFirebaseRemoteConfig.activate())
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NotNull Task<Boolean> task) {
                        // The values are activated, and read once that completes, whether or not
                        // the fetch succeeded. FILTERED_W is comma-separated and not trimmed, so
                        // "A, B" yields " B" with its leading space.
                        filtered = mFirebaseRemoteConfig.getString("FILTERED_W");
                        filteredList = filtered.split(",");
                        arrayFiltered = new ArrayList<>(Arrays.asList(filteredList));
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Only the reference is dropped; unbinding happens earlier, in onDestroyView.
            serviceConnection = null;
        } catch (Exception ignored) {
        }

        // Closes the Realm instance that the field holds at this point.
        if (realm != null) realm.close();

    }


    @Override
    public void onPause() {
        // If the superclass throws IllegalStateException, the hosting activity is finished instead
        // of letting the exception propagate.
        try {
            super.onPause();

        } catch (IllegalStateException ise) {
            requireActivity().finish();
        }
    }


    @Override
    public void onStop() {
        try {

            // Same handling as onPause: an IllegalStateException from the superclass finishes the
            // activity.
            super.onStop();

        } catch (IllegalStateException ise) {
            requireActivity().finish();
        }

    }

    @Override
    public void onResume() {

        super.onResume();

        // Re-applies bold to the menu item of the station last started, using staticRadioId.
        boldOnAirRadioIfNeeded();

        // On return from another app with ads on, both the local and the stored click counts
        // become 1 and the flag is cleared; count 1 is excluded from the play rule's modulo test,
        // so the next play click shows no ad.
        if (showAd)
            if (MyApp.isComingbackFromOtherApp()) {
                playClickCount = 1;
                MyApp.setNumberOfUserClicks(playClickCount);
                MyApp.setGoToOtherApp(false);
            }
    }

    @Override
    public void onDestroyView() {
        try {
            // Unbinds and then shuts the player down; a throw at any step, such as unbinding a
            // connection that was never bound or a still-null player, skips the remaining steps
            // but still reaches super.
            requireActivity().unbindService(serviceConnection);
            player.stopMedia();
            player.release();
            player.removeNotification();
            player.stopForeground(true);

        } catch (Exception ignore) {}

        super.onDestroyView();
    }


    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


        mOptionsMenu = menu;

        // Adds one item per station, using the radio id as both item id and sort order, with the
        // title "id. name"; a fresh builder for each station keeps titles from piling up.
        if (radios != null) {

            StringBuilder sb = new StringBuilder();

            for (RadioStationUnit rad : radios) {

                sb.append(rad.getRadioId()).append(". ").append(rad.getRadioStationName());
                mOptionsMenu.add(0, rad.getRadioId(), (rad.getRadioId()), sb);

                sb = new StringBuilder();

            }
        }

        // The menu helper is rebuilt each time the menu is created, which boldOnAirRadioIfNeeded
        // and playAudio rely on.
        menuUtils = new MenuUtilities(context, mOptionsMenu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {

        // Returning false leaves the item for other handlers too. The station with the item's
        // radio id is looked up in the carousel's list, which may hold ad slots.
        for (int i = 0; i < radiosWithBanner.size(); i++) {
            // Every matching index is passed to the int overload of setScrollPosition, so with
            // duplicate ids the last match wins.
            if (radiosWithBanner.get(i).getRadioId() == item.getItemId()) setScrollPosition(i);
        }
        return false;
    }


    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_radio_stations, container, false);

        // Binds ButterKnife-annotated members to the inflated layout before any views are looked
        // up.
        ButterKnife.bind(this,v);

        // Starts the filter-list fetch; songs reported before it completes cannot be checked
        // against the filter.
        onRemoteConfig();

        context = getContext();

        setHasOptionsMenu(true);

        MainActivity ma = (MainActivity) getActivity();
        scrollViewRadio = v.findViewById(R.id.picker_radios);
        // The toolbar belongs to the activity's layout, so the host must be a MainActivity for the
        // cast and the setSupportActionBar call.
        mToolbar = ma.findViewById(R.id.toolbar);
        ma.setSupportActionBar(mToolbar);
        slider = v.findViewById(R.id.fluid_slider);

        mCardlayoutRef = R.layout.radio_station_card;

        playView = v.findViewById(R.id.player_button_play);
        stopView = v.findViewById(R.id.player_button_stop);
        textNowplayingRadioName = (v.findViewById(R.id.text_song));
        // A TextView with marquee ellipsizing scrolls only while selected, so long now-playing
        // texts keep moving.
        textNowplayingRadioName.setSelected(true);

        // The adapter must exist before scrollViewBuild hands it to the carousel.
        loadAdapters();

        scrollViewBuild();

        playView.setOnClickListener(v -> {

            try {
                // selectedPosition is set only by the slider overload of setScrollPosition; an
                // out-of-range index is caught and the click then does nothing.
                String radioToPlay = radiosWithBanner.get(selectedPosition).getRadioIpPort();
                // INTERSTITIAL

                //Player button
                if (MyApp.getButtonThatShowsInterstitial() != null) {
                    // When "play" is the ad button and the counter rule fires, playback is
                    // deferred: the listener loads an ad and starts radioToPlay from its callbacks
                    // while the loading popup shows.
                    if (MyApp.getButtonThatShowsInterstitial().equals("play")) {

                        if (showInterstitialIfNeededWhenPlay()) {
                            setInterstitialAdListener(getInstance(), radioToPlay);
                            popupInfo();
                        } else {
                            playAudio(radioToPlay);
                            playStopToggle();
                        }

                    } else {

                        playAudio(radioToPlay);
                        playStopToggle();
                    }
                } else {

                    playAudio(radioToPlay);
                    playStopToggle();
                }
            } catch (IndexOutOfBoundsException ignored) {
            }
        });
        //Stop button
        stopView.setOnClickListener(v -> {
            // For "pause", the listener gets null, so its callbacks only dismiss the popup;
            // stopping below happens immediately either way.
            if (MyApp.getButtonThatShowsInterstitial() != null) {


                if (MyApp.getButtonThatShowsInterstitial().equals("pause")) {

                    if (showInterstitialIfNeededWhenPause()) {
                        setInterstitialAdListener(getInstance(), null);
                        popupInfo();
                    }
                }
            }

            // player is null until the service connection reports in, so a stop before then
            // changes nothing.
            if (player != null) {
                player.stopMedia();
                playStopToggle();
            }

        });

        share_menu = v.findViewById(R.id.rate_app_menu);

        sliderBuild();

        return v;
    }

    /**
     * Returns true when a play click should show an ad; with clicksParaMostrarInter 3, counts 2, 5
     * and 8 qualify (count % 3 == 2), count 1 never does, and count 0 only with first-click ads
     * enabled; an exception such as modulo by zero gives false.
     */
    private boolean showInterstitialIfNeededWhenPlay() {
        if (showAd) {

            playClickCount = MyApp.getNumberOfUserClicks();
            try {
                if (playClickCount == 0) {
                    if (MyApp.isIsAdsFirstClickEnabled()) {
                        return true;
                    }
                }
                if (playClickCount != 1) {
                    if (playClickCount % clicksParaMostrarInter == clicksParaMostrarInter - 1) {
                        return true;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Same rule shifted by one click, since playStopToggle adds a click each time playback starts:
     * count 1 qualifies with first-click ads enabled, count 2 is excluded, and with a period of 3
     * counts 5 and 8 qualify.
     */
    private boolean showInterstitialIfNeededWhenPause() {
        if (showAd) {

            playClickCount = MyApp.getNumberOfUserClicks();
            try {
                if (playClickCount == 1) {
                    if (MyApp.isIsAdsFirstClickEnabled()) {
                        return true;
                    }
                }
                if (playClickCount != 2) {
                    if (playClickCount % clicksParaMostrarInter == clicksParaMostrarInter - 1) {
                        return true;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    private void loadAdapters() {
        // The adapter gets the unpadded radios list and this fragment as both of its listeners.
        adapter = new RadioStationAdapter(mCardlayoutRef, radios, this, this);

    }

    // METADATA
    public void setMetadataText(ArrayList<RadioStationUnit> radios, String metadata) {


        // RadioStationManager derives the now-playing text and the current track and artist from
        // the station list and the raw metadata.
        RadioStationManager manager = new RadioStationManager(radios, metadata);
        String nowplayingRadioAndSong = manager.getNowPlayingRadioAndSong();

        String title = manager.getPlaying().getTrack();
        String artist = manager.getPlaying().getArtist();

        // gTitle and gArtist keep the last non-null values across updates.
        if (title != null) gTitle = title;
        if (artist != null) gArtist = artist;

        // LYRICS BUTTON

        try {
            // The lyrics button is shown only while there is now-playing text; any exception here
            // is ignored.
            if (nowplayingRadioAndSong != null) {
                btn_lyrics.setVisibility(View.VISIBLE);
            } else {
                btn_lyrics.setVisibility(View.GONE);
            }
        } catch (Exception ignore) {
        }

        try {
            // A null now-playing text makes equals throw, and the NullPointerException catch then
            // also skips recording the song.
            if (previousRadioAndSong != null) {
                if (!nowplayingRadioAndSong.equals(previousRadioAndSong)) {
                    textNowplayingRadioName.setText(nowplayingRadioAndSong);
                    previousRadioAndSong = nowplayingRadioAndSong;
                }
            } else {
                textNowplayingRadioName.setText(nowplayingRadioAndSong);
            }


            try {
                // Any failure while recording is ignored, including the case where arrayFiltered
                // is still null because remote config has not completed.
                buildPlayedMedia(artist, title);
            } catch (Exception ignore) {
            }

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        // Rebinds every card so that each reflects the new metadata.
        adapter.notifyDataSetChanged();
        for (int i = 0; i < adapter.getItemCount(); i++) {

            adapter.notifyItemChanged(i);
        }
        adapter.notifyDataSetChanged();


    }

    private void buildPlayedMedia(String artist, String title) {

        // The filter test is an exact, case-sensitive match against the untrimmed entries, while
        // itExists matches substrings in either case.
        if (arrayFiltered.contains(artist) || itExists(artist, title)) {

            // do nothing

        } else {
            // Attempts to insert or update a PlayedMedia dated now and marked saved; any exception
            // leaves nothing recorded.
            Date date = new Date();
            try {
                realm.beginTransaction();
                PlayedMedia media = new PlayedMedia(artist, title);
                media.setDate(date);
                media.setSaved(true);
                realm.insertOrUpdate(media);
                realm.commitTransaction();
            } catch (Exception ignored) {
            }
        }
    }

    private boolean itExists(String artist, String title) {

        // Assigns a fresh default instance to the realm field and closes it in finally, even when
        // the query throws.
        realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();

            // Case-insensitive contains on both fields, so a title "song" matches a stored "Song
            // (Live)" by the same artist.
            PlayedMedia media = realm.where(PlayedMedia.class)
                    .contains("artist", artist, Case.INSENSITIVE)
                    .and()
                    .contains("title", title, Case.INSENSITIVE)
                    .findFirst();

            realm.commitTransaction();


            return media != null;

        } finally {
            realm.close();
        }
    }

    /**
     * Sets the toolbar title: -2 shows news, -3 played songs, -1 repeats the last station, and any
     * other value names that padded-list entry and becomes lastPosition; exceptions such as an
     * out-of-range index are ignored.
     */
    public void changeActionBarTitle(int position) {

        try {
            Activity activity = getActivity();
            mToolbar = activity.findViewById(R.id.toolbar);
            TextView title = mToolbar.findViewById(R.id.toolbar_title);
            mToolbar.setTitleTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorOnBackgroundDark)));
            mToolbar.setTitleTextAppearance(getActivity(), R.style.Toolbar_Title);

            final int NEWS = -2;
            final int PLAYED_SONGS = -3;
            final int NOTHING = -1;
            switch (position) {
                case NEWS:
                    title.setText(R.string.news);
                    break;
                case PLAYED_SONGS:
                    title.setText(R.string.songs_played);
                    break;
                case NOTHING:
                    // Before any station has been named, -1 leaves the title unchanged.
                    if (lastPosition >= 0) {
                        title.setText(radiosWithBanner.get(lastPosition).getRadioStationName());
                    }
                    break;
                default:
                    String n = radiosWithBanner.get(position).getRadioStationName();
                    lastPosition = position;
                    title.setText(n);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Static so the notification hook can call it; with the views not yet created it returns
     * early, and only the switch to the playing state adds a click to MyApp's count.
     */
    private static void playStopToggle() {
        if (playView == null) return;
        if (stopView == null) return;

        if (playView.getVisibility() == View.VISIBLE) {
            try {
                playView.setVisibility(View.GONE);
                stopView.setVisibility(View.VISIBLE);
                MyApp.addOneClickToUserActions();

            } catch (NullPointerException ignored) {
            }

        } else if (playView.getVisibility() == View.GONE) {
            try {
                playView.setVisibility(View.VISIBLE);
                stopView.setVisibility(View.GONE);
            } catch (NullPointerException ignored) {
            }
        }
    }

    private void scrollViewBuild() {

        scrollViewRadio.setAdapter(adapter);
        scrollViewRadio.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
            @Override
            public void onScrollStart(@NotNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
                //Do nothing
            }

            @Override
            public void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newHolder) {
            }

            @Override
            public void onScrollEnd(@NotNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {


                // Maps the carousel position onto the slider's 0 to 1 range: with 11 padded
                // entries lastIndex is 10, so position 4 gives 0.4; a float is used so that 1 /
                // lastIndex does not truncate to zero, and a single entry gives NaN.
                float lastIndex = radiosWithBanner.size() - 1;
                float position = adapterPosition * (1 / lastIndex);
                slider.setPosition(position);

            }

        });

        // Cards scale between 0.7 and 0.9 of their size about their centre, with 10 ms transitions
        // and a fling threshold of 100.
        scrollViewRadio.setItemTransformer(new ScaleTransformer.Builder().setMaxScale(0.9f).setMinScale(0.7f)
                .setPivotX(Pivot.X.CENTER).setPivotY(Pivot.Y.CENTER).build());
        scrollViewRadio.setItemTransitionTimeMillis(10);
        scrollViewRadio.setSlideOnFlingThreshold(100);

    }

    public void boldOnAirRadioIfNeeded() {

        // Treats radio ids as starting at 1, so id 1 bolds menu index 0.
        if (staticRadioId > 0) {
            if (menuUtils != null) {

                try {
                    menuUtils.changeBoldMenuItemByRadioId(staticRadioId - 1);
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void sliderBuild() {
        // FluidSlider takes Kotlin function callbacks, so each lambda returns Unit; both tracking
        // callbacks do nothing.
        slider.setBeginTrackingListener(() -> {
            return Unit.INSTANCE;
        });

        slider.setEndTrackingListener(() -> {
            return Unit.INSTANCE;
        });

        // Every slider movement moves the carousel through the float overload of
        // setScrollPosition.
        slider.setPositionListener(pos -> {
            setScrollPosition(pos);
            return Unit.INSTANCE;
        });

        // Starts on the first station with no start or end labels.
        slider.setPosition(0f);
        slider.setStartText(null);
        slider.setEndText(null);
    }


    // ADD RADIOS EMPTY OBJECTS TO BUILD AD'S
    private ArrayList<RadioStationUnit> addEmptyObjectsToArrayList(ArrayList<RadioStationUnit> radios) {
        // radioId here counts the entries added to newArray rather than holding a station id.
        ArrayList<RadioStationUnit> newArray = new ArrayList<>();

        int radioId = 0;


        for (RadioStationUnit radio : radios) {
            try {

                if (radioId == 0) {
                    newArray.add(radio);
                    radioId++;
                } else {
                    // A blank is added before a station whenever the list size is a multiple of
                    // AD_BANNER_FREQ: with a value of 3, five stations give S1 S2 S3 blank S4 S5;
                    // a value of 0 makes the modulo throw, so each station after the first is
                    // dropped by the catch.
                    if (radioId % AD_BANNER_FREQ == 0) {
                        //EMPTY OBJECT UNIT
                        newArray.add(new RadioStationUnit());
                        //ADD THE REAL OBJECT
                        newArray.add(radio);
                        radioId = radioId + 2;
                    } else {
                        newArray.add(radio);
                        radioId++;
                    }
                }
                // With exactly AD_BANNER_FREQ stations, no later station would trigger a slot, so
                // one blank is appended after the last.
                if (radios.size() == AD_BANNER_FREQ && radioId == AD_BANNER_FREQ) {
                    newArray.add(new RadioStationUnit());
                    radioId++;
                }

            } catch (ArithmeticException e) {
                //
            }

        }
        MyApp.setRadiosWithBanners(newArray);
        return newArray;
    }

    //POSITION TO SCROLLVIEW WHEN A RADIO IS PICKED FROM THE OPTIONS MENU

    private void setScrollPosition(int newPos) {
        // The bubble shows the raw index here, unlike the float overload, which shows the index
        // plus one.
        bubbleText = String.valueOf(newPos);
        slider.setBubbleText(bubbleText);

        // On the first call only the title is set, from index 0; lastPosition then equals newPos,
        // so no scroll follows.
        if (lastPosition == -1) {
            lastPosition = newPos;
            changeActionBarTitle(0);
        }
        // Scrolls and retitles only when the index changes, so repeated values do nothing.
        if (lastPosition != newPos) {
            scrollViewRadio.smoothScrollToPosition(newPos);
            changeActionBarTitle(newPos);
            lastPosition = newPos;
        }
    }

    //POSITION TO SCROLLVIEW WHEN SLIDER VALUE IS CHANGING
    private void setScrollPosition(float pos) {

        int startingPoint = 0;
        int endPoing = ((radiosWithBanner.size() - 1) - startingPoint);

        // pos runs from 0 to 1 and is mapped onto radiosWithBanner indices, with the cast
        // truncating. With 11 items endPoing is 10, so pos 0.55 gives selectedPosition 5 and the
        // bubble shows 6. Only pos 1.0 reaches the last item.
        selectedPosition = (int) (pos * endPoing + startingPoint);
        bubbleText = String.valueOf(selectedPosition + 1);
        slider.setBubbleText(bubbleText);

        // Same first-call handling as the int overload: title from index 0 and no scroll.
        if (lastPosition == -1) {
            lastPosition = selectedPosition;
            changeActionBarTitle(0);
        }
        if (lastPosition != selectedPosition) {
            scrollViewRadio.smoothScrollToPosition(selectedPosition);
            changeActionBarTitle(selectedPosition);
            lastPosition = selectedPosition;
        }

    }

    /**
     * Only toggles the buttons through the static views, so no fragment reference is needed.
     */
    public static void onNotificationButtonStopPressed() {
        playStopToggle();
    }

    private void playAudio(String radioIpPort) {

        // SendingRadioIp to sharedPreferences in MyApp.
        if (radioIpPort == null) {
            // A null address falls back to the station MyApp reports as now playing.
            radioIpPort = MyApp.getNowPlaying().getRadioIpPort();
        }

        MyApp.setRadioIpToSharedPrederences(radioIpPort);

        //BOLD MENU
        staticRadioId = radiosWithBanner.get(selectedPosition).getRadioId();
        menuUtils.changeBoldMenuItemByRadioId(staticRadioId - 1);


        // The first play starts the service and then binds to it, passing the address as the
        // "radioip" extra; serviceBound stays false until the connection reports in, so a second
        // click before then starts and binds again.
        if (!serviceBound) {

            Intent playerIntent = new Intent(requireContext(), RadioStationPlayer.class);
            playerIntent.putExtra("radioip", radioIpPort);

            playerIntent.putExtra("radioip", radioIpPort);

            requireActivity().startService(playerIntent);
            requireActivity().bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {

            // Once bound, only the action is broadcast; the new address is just the one stored
            // through MyApp above.
            Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);

            requireActivity().sendBroadcast(broadcastIntent);

        }
    }

    private void popupInfo() {
        // A new PopupWindow replaces the field on each call, so later dismiss calls reach only the
        // latest one.
        popupWindow = new PopupWindow(context);


        // The loading popup is shown centred over the now-playing text only while main ads are
        // enabled.
        if (MyApp.isMainAdEnabled()) {

            try {
                popupWindow.setContentView(popupView);
                popupWindow.showAtLocation(textNowplayingRadioName, Gravity.CENTER, 0, 0);
            } catch (IllegalStateException ignored) {
            }
        }

    }

    private void showInterstitial(RadioStationsFragment rs, String radioToPlay) {
        // Shows the ad only if it is ready; otherwise the loading popup stays until another
        // callback dismisses it.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial("DefaultInterstitial");

            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    private void setInterstitialAdListener(RadioStationsFragment rs, String radioToPlay) {
        //INTERSTITIAL

        try {
            // The listener is set before the ad is loaded so that its ready callback can show it;
            // playback, when radioToPlay is given, starts after a load failure, a show failure or
            // the ad closing.
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {

                    showInterstitial(rs, radioToPlay);

                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {

                    // On load failure the popup is dismissed even for a stop click, while the
                    // close and show-failure paths dismiss it only when there is a station to
                    // play.
                    if (radioToPlay != null) {
                        //Play button click
                        rs.playAudio(radioToPlay);

                        playStopToggle();
                    }
                    try {
                        if (popupView != null) {
                            popupWindow.dismiss();
                        }
                    } catch (NullPointerException ignored) {
                    }
                }

                @Override
                public void onInterstitialAdOpened() {

                }

                @Override
                public void onInterstitialAdClosed() {

                    if (radioToPlay != null) {

                        //Play button click
                        rs.playAudio(radioToPlay);
                        playStopToggle();

                        if (popupView != null) {
                            popupWindow.dismiss();
                        }
                    }

                }

                @Override
                public void onInterstitialAdShowSucceeded() {

                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

                    if (radioToPlay != null) {
                        //Play button click
                        rs.playAudio(radioToPlay);
                        playStopToggle();

                        if (popupView != null) {
                            popupWindow.dismiss();
                        }
                    }

                }

                @Override
                public void onInterstitialAdClicked() {

                    // A click only dismisses the loading popup.
                    if (radioToPlay != null) {

                        // Playback starts when the ad is closed.
                        if (popupView != null) {
                            popupWindow.dismiss();
                        }

                    }

                }
            });
            IronSource.loadInterstitial();
        } catch (Exception e) {

            // If setting the listener or loading the ad throws, a pending play starts at once
            // without an ad.
            if (radioToPlay != null) {
                rs.playAudio(radioToPlay);
                playStopToggle();

                if (popupView != null) {
                    popupWindow.dismiss();
                }
            }
        }
    }

    private View share_menu;


    /**
     * Returns this fragment so the click lambdas can pass it to setInterstitialAdListener.
     */
    public RadioStationsFragment getInstance() {

        return this;
    }

    /**
     * Both adapter callbacks are empty, so tapping a card or changing a cover does nothing here.
     */
    @Override
    public void onRadioItemClick(int position) {

    }

    @Override
    public void onRadioCoverChange(ImageView cover) {

    }

    {
        //Binding this Client to the AudioPlayer Service

        this.serviceConnection = new ServiceConnection() {
            // The binder is cast to the player's LocalBinder; player is non-null only after this
            // runs.
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Bound to the player service: cast the IBinder and get the service instance
                RadioStationPlayer.LocalBinder binder = (RadioStationPlayer.LocalBinder) service;
                player = binder.getService();

                serviceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Android calls this when the service's process is lost, not on unbindService, so
                // onDestroyView's unbind leaves serviceBound true.
                serviceBound = false;
            }
        };
    }

}
