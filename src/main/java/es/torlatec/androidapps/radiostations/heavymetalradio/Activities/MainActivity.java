/*
 * Runs the main screen: a toolbar with a navigation drawer, a three-page ViewPager kept in step
 * with a TabLayout, and a Facebook Audience Network interstitial shown after a set number of
 * selections of the first tab. onCreate binds the views, picks the drawer header image and, when
 * MyApp enables main ads, starts Remote Config and the first ad load; it then builds the pages,
 * tabs and drawer menu handlers. State is shared through MyApp static accessors such as the radio
 * list, play status, visit counts and rating flag. The static count field is also shared, so it
 * outlives a single activity instance. The back button opens a confirmation dialog, and answering
 * yes clears notifications and ends the whole process.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Activities;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import es.torlatec.androidapps.radiostations.heavymetalradio.Adapters.PageAdapter;
import es.torlatec.androidapps.radiostations.heavymetalradio.App.Ads.AdvertisingHelper;
import es.torlatec.androidapps.radiostations.heavymetalradio.App.MyApp;
import es.torlatec.androidapps.radiostations.heavymetalradio.Fragments.PlayedMediaFragment;
import es.torlatec.androidapps.radiostations.heavymetalradio.Fragments.RadioStationsFragment;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.RadioStationUnit;
import es.torlatec.androidapps.radiostations.heavymetalradio.Providers.ui.RssFragment;
import es.torlatec.androidapps.radiostations.heavymetalradio.R;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    // <editor-fold defaultstate="collapsed" desc="Properties">
    private final String TAG = "MAIN ACTIVITY";
    private final String BELLEZA = "belleza";
    private final String DIO ="dio";

    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.navview)
    NavigationView mNavigationView;
    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    AdvertisingHelper advertisingHelper;
    ArrayList<RadioStationUnit> radiostations;
    RadioStationsFragment radioStationsFragment;
    PlayedMediaFragment playedFragment;

    AlertDialog.Builder dialog;

    /**
     * Updated only by the drawer listener installed in showDrawer, so it stays false until
     * showDrawer has run once, and the first toggle always opens the drawer.
     */
    private boolean mSlideState; // false: closed, true: open
    /**
     * Static, so every instance in the process shares it and it survives activity recreation; it
     * counts selections of tab 0 since the last interstitial attempt and starts at 1.
     */
    private static int count = 1;
    /**
     * Stays 0 until the Remote Config callback sets it. While it is 0 or 1, the check in
     * onTabSelected passes on every selection of tab 0.
     */
    private int adShowFreq;
    private InterstitialAd FANinterstitialAd;
    private boolean shouldLoadAd;
    /**
     * Retry budget for interstitial load errors other than NO_FILL; it starts at 3 and is reset to
     * 2 each time an ad is shown.
     */
    private int triesToLoadInterstitial = 3;
    private InterstitialAdListener interstitialAdListener;

    // RATE APP
    ReviewManager manager;

    // </editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        radiostations = MyApp.getRadios();
        mSlideState = false;

        // Create an instance of ReviewManager
        manager = ReviewManagerFactory.create(this);

        // Must follow setContentView and come before any use of the @BindView fields;
        // setDrawerImageSource and clickHomeMenu below read mNavigationView and mToolbar, which
        // are null until this runs.
        ButterKnife.bind(this);

        setDrawerImageSource();

        mDrawerLayout.closeDrawers();

        clickHomeMenu();

        // Ads

        if(MyApp.isMainAdEnabled()) {
            // The Remote Config call is asynchronous, so adShowFreq is filled in later. The ad
            // request starts now so that an ad can be ready by the first selection of tab 0.
            onRemoteConfig();
            requestFANInterstitialAd();
            MyApp.setNumberOfUserClicks(0);
        }


        //Fragments

        radioStationsFragment = new RadioStationsFragment().getInstance();
        RssFragment rssFragment = new RssFragment().getInstance();
        playedFragment = new PlayedMediaFragment().getInstance();
        mPager.offsetLeftAndRight(2);
        setTabLayout();
        mPager.setSaveFromParentEnabled(false);
        PageAdapter adapter = new PageAdapter(getSupportFragmentManager());
        // Adding order fixes the page positions: 0 played media, 1 radio stations, 2 RSS. The tab
        // icons in setTabLayout and the position branches in onPageSelected rely on this order.
        adapter.addFragment(playedFragment);
        adapter.addFragment(radioStationsFragment);
        adapter.addFragment(rssFragment);
        mPager.setAdapter(adapter);
        // Moves the tab selection when the user swipes; the tab listener in setTabLayout does the
        // reverse. Because of this, a swipe that selects tab 0 also goes through the ad counting.
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
                tabLayout));
        // Opens on the radio stations page, the middle of the three.
        mPager.setCurrentItem(1);

        advertisingHelper = new AdvertisingHelper();

        clickHomeMenu();

        // Keeps the rate group hidden until the visit count reaches the threshold. For example,
        // with a threshold of 5, a user on visit 4 does not see it.
        if(MyApp.getNumberOfVisits() < MyApp.getNumberOfVisitsToShowRating()){
            mNavigationView.getMenu().setGroupVisible(R.id.rate_app_menu,false);
        }

        // Returning false tells NavigationView not to show the tapped item as selected; the drawer
        // is not closed here.
        mNavigationView.setNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {

                case R.id.share_rate_app:
                    shareRateThisApp();
                    break;
                case R.id.share_email:
                    shareByEmail();
                    break;
                case R.id.share_twitter:
                    shareByTwitter();
                    break;
                case R.id.share_facebook:
                    shareByFacebook();
                    break;
                case R.id.share_others:
                    shareByOthers();
                    break;

            }
            return false;
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the toolbar shows only the navigation icon
        // set in clickHomeMenu.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            try {
                // Any exception from opening the drawer is swallowed, for example when there is no
                // drawer at the START edge.
                mDrawerLayout.openDrawer(Gravity.START);
            } catch (Exception e) {

            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Toggles the drawer from mSlideState, then installs a new listener on every call.
     * setDrawerListener replaces the previous one, so only the latest listener keeps mSlideState
     * in sync; the open and close callbacks arrive after this installation.
     */
    private void showDrawer() {
        // Hides and shows the drawer
        try {
            if (!mSlideState) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            } else {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        } catch (IllegalArgumentException e) {

        }
        DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View arg0, float arg1) {

            }

            @Override
            public void onDrawerOpened(View arg0) {
                mSlideState = true;
            }

            @Override
            public void onDrawerClosed(View arg0) {
                mSlideState = false;
            }

            @Override
            public void onDrawerStateChanged(int arg0) {
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerListener);
    }
    private void clickHomeMenu() {
        mToolbar.setNavigationIcon(R.drawable.ic_menu_32dp);
        mToolbar.setNavigationOnClickListener(v -> showDrawer());
    }
    @Override
    public void onBackPressed() {

        // Both branches ask the same question. Once visits reach the threshold and the rating has
        // not been clicked yet, a neutral button that opens the store page is added. Pressing back
        // only shows the dialog; the screen is left only through yes.
        if(MyApp.getNumberOfVisits() >= MyApp.getNumberOfVisitsToShowRating() && !MyApp.isStartRatingDialogClicked()) {

            dialog = new AlertDialog.Builder(this).setMessage(MyApp.getAppContext().getResources().getString(R.string.rateus_question)).setPositiveButton(MyApp.getAppContext().getResources().getString(R.string.yes),
                    (dialogInterface, i) -> {

                        // Clears every notification of the app before ending its own process, so
                        // no playback notification stays behind.
                        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (nMgr != null) {
                            nMgr.cancelAll();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);

                        super.onBackPressed();
                    }).setNegativeButton(MyApp.getAppContext().getResources().getString(R.string.no), null).setNeutralButton(MyApp.getAppContext().getResources().getString(R.string.rate_app),
                    (dialogInterface, i) -> {

                        shareRateThisApp();

                    });
        }else{
            dialog = new AlertDialog.Builder(this).setMessage(MyApp.getAppContext().getResources().getString(R.string.rateus_question)).setPositiveButton(MyApp.getAppContext().getResources().getString(R.string.yes),
                    (dialogInterface, i) -> {

                        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (nMgr != null) {
                            nMgr.cancelAll();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);

                        super.onBackPressed();
                    }).setNegativeButton(MyApp.getAppContext().getResources().getString(R.string.no), null);

        }
        // Shows whichever builder the branch above stored in the dialog field.
        dialog.show();
    }
    private int randomNumber(){
        Random random= new Random();
        // nextInt(101) returns a value from 0 to 100 inclusive.
        return random.nextInt(101);
    }
    private void setDrawerImageSource() {

        // The outer catch swallows failures such as a missing header view or image, leaving the
        // layout's default background.
        try {
            ImageView drawerImage =  mNavigationView.getHeaderView(0).findViewById(R.id.imgHeader);

            // An offset below 101 switches to random mode, where the belleza image wins for draws
            // below the offset. For example, offset 30 gives it 30 of the 101 outcomes (draws
            // 0..29), and offset 0 always gives cuernosdios. An offset of 101 or more uses the
            // isDioOn flag instead.
            if( MyApp.getDrawerHeaderRandomOffset() < 101){

                if(randomNumber() < MyApp.getDrawerHeaderRandomOffset()) {
                    //Belleza
                    drawerImage.setBackground(ContextCompat.getDrawable(this,R.drawable.belleza));
                }else {
                    //Dio
                    drawerImage.setBackground(ContextCompat.getDrawable(this,R.drawable.cuernosdios));
                }


            }else {

                try{
                    if (MyApp.isDioOn()) {
                        //Dio
                        drawerImage.setBackground(ContextCompat.getDrawable(this,R.drawable.cuernosdios));
                    } else {
                        //Belleza
                        drawerImage.setBackground(ContextCompat.getDrawable(this,R.drawable.belleza));
                    }
                }catch (NullPointerException npe){

                }

            }
        } catch (Exception e) {
        }

    }
    private void setTabLayout() {
        // The tab order must match the adapter order in onCreate, because a tab's position is used
        // directly as the pager index.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.played_songs));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.radiotab));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.rsstab));

        tabLayout.setTabTextColors(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Shows an interstitial every adShowFreq selections of the played media tab
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                mPager.setCurrentItem(index, true);



                if (index == 0) {

                        // The same as count >= adShowFreq; the greater-than part still fires when
                        // Remote Config lowers the frequency below the current count. With
                        // adShowFreq 3, count goes 1 to 2, then 2 to 3, and the third selection
                        // shows the ad and resets count to 1.
                        if(count == adShowFreq || count > adShowFreq){
                            // When no ad has loaded yet, showFANInterstitial does nothing, but
                            // count is still reset to 1 and a new ad is requested.
                            showFANInterstitial();
                            requestFANInterstitialAd();
                            count = 1;
                        }else {
                            count++;
                        }



                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {

                    // Each page passes its own negative code: position 0 passes -3, position 1
                    // passes -1, position 2 passes -2. Position 0 also tells the played-media
                    // fragment it was swiped to.
                    radioStationsFragment.changeActionBarTitle(-3);
                    playedFragment.onSwipeFragment();

                }
                if (position == 1) {

                    radioStationsFragment.changeActionBarTitle(-1);
                }
                if (position == 2) {

                    radioStationsFragment.changeActionBarTitle(-2);
                }
            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
                // Runs on every scroll frame while position 1 is the leftmost visible page. That
                // covers both settling on the radio page and dragging between it and the RSS page,
                // so the call can repeat many times per gesture.
                if (pos == 1) {
                    radioStationsFragment.boldOnAirRadioIfNeeded();

                }
            }
        });
    }
    @Override
    protected void onStop(){
        // An IllegalStateException from the framework's onStop is swallowed, and the activity is
        // finished instead of crashing.
        try {
            super.onStop();
        }catch (IllegalStateException e){
            this.finish();
        }

    }
    private void shareByEmail() {



        String gpLink = MyApp.getAppContext().getResources().getString(R.string.installDeeplink);
        String emailAddress = MyApp.getAppContext().getResources().getString(R.string.app_name);
        String emailSubject = MyApp.getAppContext().getResources().getString(R.string.app_name);
        String emailBody = MyApp.getAppContext().getResources().getString(R.string.promotionalMessage);
        StringBuilder message = null;
        // While playing, the body becomes the promotional text, the listening phrase, then "
        // Artist - Track", a newline and the install link. Otherwise it is the promotional text, a
        // newline and the link.
        if (MyApp.isIsPlaying()) {

            message = new StringBuilder(emailBody);
            message.append(MyApp.getAppContext().getResources()
                    .getString(R.string.imlistening));
            message.append(" ").append(MyApp.getNowPlaying().getArtist()).append(" - ").append(MyApp.getNowPlaying().getTrack())
                    .append("\n").append(gpLink);

        } else {
            message = new StringBuilder(emailBody);
            message.append("\n").append(gpLink);
        }

        AdvertisingHelper.sendPromotonialEmailIntent(this, "", emailAddress, emailSubject, message.toString());

    }
    private void shareByTwitter() {

        AdvertisingHelper.sendPromotionalTweetIntent(this, this.getString(R.string.facebookQuote));

    }
    private void shareByFacebook() {

        AdvertisingHelper.sendPromotonialFacebookIntent(this, this.getString(R.string.installDeeplink));
    }
    private void shareByOthers(){
        String tweet = this.getString(R.string.facebookQuote);

        String gpLink = MyApp.getAppContext().getResources().getString(R.string.installDeeplink);
        StringBuilder message = null;

        // Same shape as in shareByEmail, but the text starts from the facebookQuote string, and
        // the not-playing branch appends the link with no newline.
        if (MyApp.isIsPlaying()) {

            message = new StringBuilder(tweet);
            message.append(MyApp.getAppContext().getResources()
                    .getString(R.string.imlistening));
            message.append(" ").append(MyApp.getNowPlaying().getArtist()).append(" - ").append(MyApp.getNowPlaying().getTrack())
                    .append("\n").append(gpLink);

        } else {
            message = new StringBuilder(tweet);
            message.append(gpLink);
        }

        String title = getResources().getText(R.string.send_to).toString();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, message.toString());
        intent.setType("text/plain");

            Intent share = Intent.createChooser(intent, title);


        startActivity(share);
        // Records in MyApp that the user was sent to another app, right after the chooser is
        // launched.
        MyApp.setGoToOtherApp(true);

    }
    private void shareRateThisApp() {
        // The market: URI targets the Play Store app. If no activity handles it, the catch opens
        // the GP_Link web address instead. The rating flag is set before each launch, so the next
        // back press no longer offers the rate button.
        final Uri uri = Uri.parse("market://details?id=" + getPackageName());
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store in its own document task that is not kept in this task's
        // history.
        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        try {
            MyApp.setRatingdDialogClicked(true);
            startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
            MyApp.setRatingdDialogClicked(true);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyApp.getAppContext().getResources().getString(R.string.GP_Link))));
        }

    }
    private void countdownStopRadio(final int seconds) {
        // Ends the process after the given delay; for example, 90 seconds posts the exit 90000 ms
        // later. new Handler() ties the task to the calling thread's Looper, so the caller must be
        // on a thread with one, such as the main thread.
        new Handler().postDelayed(
                () -> {
                    NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nMgr != null) nMgr.cancelAll();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }, seconds * 1000);
    }
    @Override
    public void onPause(){
        try {
            super.onPause();
        } catch (IllegalStateException e){
            this.finish();
        }
    }
    @Override
    protected void onDestroy() {

        // Destroying this activity clears notifications and then ends the whole process, and any
        // playback in it.
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nMgr != null) {
            nMgr.cancelAll();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
        this.finish();
        super.onDestroy();

    }
    private void onRemoteConfig(){
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        mFirebaseRemoteConfig
                .fetch()
                .continueWithTask(fetch -> mFirebaseRemoteConfig.activate())
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // activate completes before the read, so a freshly fetched frequency takes
                        // effect immediately. It also runs when the fetch fails, leaving whatever
                        // values were activated before.
                        adShowFreq = (int) mFirebaseRemoteConfig.getLong("FREQ_INTER_PLAYEDMEDIA");
                    }
                });


    }
    // <editor-fold defaultstate="collapsed" desc="BEGIN FAN Ads">
    //FAN INTERSTITIALS
    private void requestFANInterstitialAd(){
        try {
            // The listener is built once and reused, while each call below builds a new
            // InterstitialAd that replaces the field. Any exception is swallowed: if it is thrown
            // before the assignment, the old instance stays; if it is thrown after, an unloaded
            // one stays.
            interstitialFANAdListener();
            FANinterstitialAd = new InterstitialAd(this, MyApp.getFANIntestitiaId());

            InterstitialAd.InterstitialLoadAdConfig loadAdConfig =
                    FANinterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener)
                            .build();

            FANinterstitialAd.loadAd(loadAdConfig);
        }catch (Exception e){
        }

    }
    private void interstitialFANAdListener() {
        try {
            if (interstitialAdListener == null) {
                // Every ad instance shares this one listener, so its callbacks act on
                // FANinterstitialAd, the latest instance, and not necessarily on the ad passed in.
                interstitialAdListener = new InterstitialAdListener() {

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Requests the next ad as soon as this one is on screen, replacing the
                        // field while the shown ad is still displayed.
                        requestFANInterstitialAd();
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                        // Retries only errors other than NO_FILL, as long as tries remain;
                        // starting from 3, that allows three retries. Each retry calls loadAd()
                        // without a config on the current instance.
                        if (!adError.equals(AdError.NO_FILL) && triesToLoadInterstitial>0) {
                            shouldLoadAd = true;
                            FANinterstitialAd.loadAd();
                            triesToLoadInterstitial--;
                        }

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            if (shouldLoadAd) {
                                shouldLoadAd = false;
                            }
                        }catch (Exception e){
                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        requestFANInterstitialAd();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
            }
        }catch (Exception e){
        }


    }
    private void showFANInterstitial() {
        // Shows only a loaded ad. After showing, the retry budget is reset to 2 for the next load.
        if (FANinterstitialAd != null && FANinterstitialAd.isAdLoaded()) {
            FANinterstitialAd.show();
            shouldLoadAd = true;
            triesToLoadInterstitial = 2;
        }
    }
    // </editor-fold>


}
