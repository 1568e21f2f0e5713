/*
 * Sets up the process and holds state that the whole app shares. onCreate stores the application
 * context, starts the Firebase, Audience Network, OneSignal and Lfm libraries, resets the
 * in-memory ad counters and opens the preferences store. It then builds the station list,
 * configures Realm, forces night mode and, as its last step, raises the stored visit count. The
 * static getters and setters act as a global store for the rest of the app; those that touch
 * sharedPreferences work only after onCreate has assigned it. loadAllRadios queues one Handler
 * task per station, which fetches the station's playlist through M3UParser and swaps in the
 * address found there.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.App;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.ag.lfm.Lfm;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;
import com.getkeepsafe.relinker.MissingLibraryException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import es.torlatec.androidapps.radiostations.heavymetalradio.Models.RadioStationUnit;
import es.torlatec.androidapps.radiostations.heavymetalradio.Player.RadioStationManager;
import es.torlatec.androidapps.radiostations.heavymetalradio.R;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;

public class MyApp extends Application {
    static String fbQuote;

    static int triesToLoadBanner = 2;
    private static SharedPreferences sharedPreferences;
    /**
     * Created fresh in each onCreate and null before that.
     */
    private static RadioStationManager.NowPlaying nowPlaying;

    ////////////////////////////App Stats////////////////////////////
    private static boolean isPlaying;
    private static boolean IS_BANNER_ACTIVE;
    private static boolean AD_MAIN_INTER_ENABLED;
    private static boolean AD_SPLASH_INTER_ENABLED;
    /**
     * Holds the application context, so it lives as long as the process.
     */
    private static Context context;
    private static int visit;
    private static int playClickCount;
    /**
     * Kept as a string; isFullscreen treats only the exact value "true" as on.
     */
    private static String fullScreen = "false";
    private static ArrayList<RadioStationUnit> radios;
    private static ArrayList<RadioStationUnit> radiosWithBanners;
    private static int clicksEntreRSSInterstitialAd;
    private static String buttonThatShowAd;
    ///////////////////////////Ads Stats//////////////////////////////
    private static String adsProvideer;
    private static boolean isAdsFirstClickEnabled;
    private static String FAN_InterstitialId;
    private static String FAN_InterstitialId_Splash;
    private static String FAN_NativeBanner_Main_Id;
    private static boolean isComebackFromOtherApp;
    ///////////////////////////////////////////////////////////////////
    private static int adsFrequency = 1000; //FAN Ads
    private static int drawerHeaderRandomOffset = 101;
    private static Bundle extras;
    private static String imageNavigationName = "";
    private static int numberOfVisitsToShowRating;
    private static int clicksEntrePlayInterstitialAd;

    AppEventsLogger logger;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Realm realm;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, because the preferences lookup below and getAppContext read this static
        // field.
        context = getApplicationContext();
        ////obtenermos el objeto del analytics ya que la app ya empieza a rastrearse
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Initialize the Facebook Audience Network SDK
        AudienceNetworkAds.initialize(this);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        // These counters and flags live only in memory, so every new process starts them from
        // these values. The visit count, by contrast, is read from preferences.
        clicksEntrePlayInterstitialAd = 3;
        clicksEntreRSSInterstitialAd = 3;
        playClickCount = 0;
        isComebackFromOtherApp = false;
        AD_MAIN_INTER_ENABLED = false;
        // Every static method that reads or writes preferences depends on this assignment, so none
        // of them can run before onCreate gets here.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApp.context);
        // On a first install no numberOfVisit key exists, so the lookup falls back to the
        // in-memory visit field, which is 0 in a fresh process. The count is raised only at the
        // end of onCreate, so this branch sees 0 on the first launch and 1 or more afterwards.
        if (MyApp.getNumberOfVisits() == 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("InstructAddFavoriteShown", false);
            editor.apply();
        }
        // System Notifications
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();
        ///////////////////////LOAD RADIOS/////////////////////////////////////
        loadAllRadios();
        /////////////////////////////////////////////////////////
        ////////////////////Realm realm/////////////////////////
        try {
            // Realm.init() must precede setUpRealmConfig(). The default instance is opened and
            // closed once so the configuration is applied at start-up.
            Realm.init(getApplicationContext());
            setUpRealmConfig();
            this.realm = Realm.getDefaultInstance();
            realm.close();
        } catch (MissingLibraryException e) {
            // If the native library could not be loaded, the whole Realm setup is tried once more.
            // Any failure in that second pass ends the process with exit status 1.
            try {
                Realm.init(getApplicationContext());
                setUpRealmConfig();
                this.realm = Realm.getDefaultInstance();
                realm.close();
            } catch (Exception ee) {
                System.exit(1);
            }
        }
        ////////////////////////////////////////////////////////
        Lfm.initializeWithSecret(this);

        //Forzar el modo de noche en la app.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        // Playback state is reset for each process; nothing here restores it from preferences.
        isPlaying = false;
        nowPlaying = new RadioStationManager.NowPlaying();
        // Stores the launch time, in milliseconds, under the key BigBanTime.
        setLastBannerTime(System.currentTimeMillis());

        // Runs last, so the first-launch check above saw the count before this launch was added.
        addOneVisitMoreToUser();
    }

    //Guardamos el contador de visitas del user para mostrarle el pop up de rating, instrucciones layout updated, etc.
    public static void addOneVisitMoreToUser() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Reads the stored count, adds one and writes it back. For example, a stored 4 becomes 5
        // in both visit and numberOfVisit. apply writes in the background, but the same
        // SharedPreferences object returns the new value at once.
        MyApp.visit = sharedPreferences.getInt("numberOfVisit", 0) + 1;
        editor.putInt("numberOfVisit", MyApp.visit);
        editor.apply();
    }

    public static int getNumberOfVisits() {
        // Falls back to the in-memory visit field when nothing has been stored yet.
        return sharedPreferences.getInt("numberOfVisit", visit);

    }
    //Cada cuántas visitas se pregunta al usuario si quiere valorar la app
    public static void setNumberOfVisitsToShowRating(int visitsFrecuency) {
        MyApp.numberOfVisitsToShowRating = visitsFrecuency;
    }

    public static int getNumberOfVisitsToShowRating() {
        return MyApp.numberOfVisitsToShowRating;
    }

    //button that shows full-screen ad
    public static void setButtonThatShowsInterstitial(String button) {
        // A null button falls back to "play".
        if (button != null)
            MyApp.buttonThatShowAd = button;
        else
            MyApp.buttonThatShowAd = "play";
    }

    public static String getButtonThatShowsInterstitial() {
        return buttonThatShowAd;
    }

    public static void setFullscreen(String fullScreen) {
        MyApp.fullScreen = fullScreen;
    }

    public static Boolean isFullscreen() {
        // Only the exact, case-sensitive string true gives true; null, TRUE or any other value
        // gives false.
        if ("true".equals(MyApp.fullScreen)) {
            return true;
        } else
            return false;
    }

    public static RadioStationManager.NowPlaying getNowPlaying() {
        return nowPlaying;
    }

    public static boolean isIsPlaying() {
        return isPlaying;
    }

    public static void setIsPlaying(boolean newBoolean) {
        isPlaying = newBoolean;
    }

    /**
     * This setter and isComingbackFromOtherApp share one flag, which onCreate resets to false.
     */
    public static void setGoToOtherApp(boolean goToOtherApp) {
        MyApp.isComebackFromOtherApp = goToOtherApp;
    }

    public static boolean isComingbackFromOtherApp() {
        return isComebackFromOtherApp;
    }

    public static Context getAppContext() {
        return MyApp.context;
    }

    /**
     * Starts at 3 in each process, set by onCreate; a value set here lasts until the next process
     * start.
     */
    public static void setClicksEntrePlayInterstitialAd(int number) {
        MyApp.clicksEntrePlayInterstitialAd = number;
    }

    public static int getClicksEntrePlayInterstitialAd() {
        return MyApp.clicksEntrePlayInterstitialAd;
    }

    public static void setClicksEntreRSSInterstitialAd(int number) {
        MyApp.clicksEntreRSSInterstitialAd = number;
    }

    public static int getClicksEntreRSSInterstitialAd() {
        return MyApp.clicksEntreRSSInterstitialAd;
    }

    public static void setIsAdsFirstClickEnabled(boolean bool) {
        MyApp.isAdsFirstClickEnabled = bool;
    }

    public static boolean isIsAdsFirstClickEnabled() {
        return MyApp.isAdsFirstClickEnabled;
    }

    public static void addOneClickToUserActions() {
        // Kept in memory only; onCreate resets it to 0.
        playClickCount = playClickCount + 1;
    }

    public static void setNumberOfUserClicks(int clicks) {
        playClickCount = clicks;
    }

    public static int getNumberOfUserClicks() {
        return playClickCount;
    }

    /**
     * Rebuilds the station list from scratch on each call, replacing the static list, and
     * schedules an address lookup for every entry.
     */
    public void loadAllRadios() {
        radios = new ArrayList<RadioStationUnit>() {
            {

                add(new RadioStationUnit(R.drawable.metalzone, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=99503730", "http://46.4.48.7:8282/stream", "Metalzone Radio"));
                add(new RadioStationUnit(R.drawable.chronnixxagression, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=1541069", "http://192.95.18.39:5784", "ChroniX AGGRESSION"));
                add(new RadioStationUnit(R.drawable.themetalplague, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=1830083", "http://142.4.217.133:8386", "The Metal Plague"));
                add(new RadioStationUnit(R.drawable.metalexpress, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=1376628", "http://5.135.154.69:11590", "Metal Express Radio"));
                add(new RadioStationUnit(R.drawable.metalclassic, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=99469427", "http://204.187.100.18:2280", "Classic Metal Radio"));
                add(new RadioStationUnit(R.drawable.theloudest, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=1803604", "http://107.161.126.115:8000", "HeavyMetal Radio: The Loudest"));
                // This link points to a .pls playlist rather than .m3u. The parser only scans the
                // body text for a matching URL, so the format does not matter as long as a numeric
                // host with a port appears.
                add(new RadioStationUnit(R.drawable.decenialgothica, "http://sc15.shoutcaststreaming.us:2199/tunein/c8226.pls", "http://23.29.71.154:8226", "Decennial Gothica Radio"));
                add(new RadioStationUnit(R.drawable.metalcore, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=1693672", "http://192.95.18.39:5508", "ChroniX METALCORE"));
                add(new RadioStationUnit(R.drawable.handsofdoom, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=1227418", "http://158.69.114.190:8042", "Hand of Doom Radio"));
                add(new RadioStationUnit(R.drawable.messiah, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=1491383", "http://185.80.220.12:8010", "Metal Messiah Radio"));
                add(new RadioStationUnit(R.drawable.violentforcesradio, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=1806893", "http://167.114.210.232:8217", "Violent Forces Radio"));
                add(new RadioStationUnit(R.drawable.metalmaniacs, "http://yp.shoutcast.com/sbin/tunein-station.pls?id=1888285", "http://s5.voscast.com:9440", "Metal Maniacs"));
                add(new RadioStationUnit(R.drawable.hardradio, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=1171421", "http://144.217.29.205:80", "Hard Radio"));
                add(new RadioStationUnit(R.drawable.radiogerman, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=99497966", "http://194.97.151.135:80/heavy-metal", "ROCK ANTENNE"));
                add(new RadioStationUnit(R.drawable.grit, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=1518174", "http://167.114.11.79:6332/stream", "ChroniX: Grit"));
                add(new RadioStationUnit(R.drawable.mrmetalgod, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=1384767", "http://78.129.228.187:8080", "Mr. MetalGod Radio"));
                add(new RadioStationUnit(R.drawable.toptonic, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=826801", "http://listen.radionomy.com:80/TopTonicMetal", "Top Tonic Metal"));
                add(new RadioStationUnit(R.drawable.iporadio, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=213512", "http://136.0.17.139:8000/stream", "IpoRadio.com Live"));
                add(new RadioStationUnit(R.drawable.katsmetal, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=1909944", "http://144.217.195.24:8107/stream", "Kat's Metal Litter Box"));
                add(new RadioStationUnit(R.drawable.metalrockfm, "http://yp.shoutcast.com/sbin/tunein-station.m3u?id=99499186", "https://kathy.torontocast.com:2820", "MetalRock.FM"));


            }
        };
        // Ids run from 1 in list order: Metalzone Radio gets 1, and MetalRock.FM, the twentieth
        // entry, gets 20.
        int id = 1;
        for (RadioStationUnit radioStationUnit : radios
        ) {

            radioStationUnit.setRadioId(id);
            id = id + 1;

            // The Handler binds to the calling thread's looper, and each task runs after 10 ms.
            // Because the M3UParser constructor waits for its HTTP call, each task holds that
            // thread until its request finishes. Tasks on one looper run one at a time, so the
            // lookups proceed in list order.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    M3UParser m = new M3UParser(radioStationUnit.getShoutcastUri());

                    // Only a matched URL replaces the address. On failure or no match, the unit
                    // keeps the address it was built with, and any exception from the setter is
                    // dropped.
                    if (m.getStationUrl() != null) {
                        try {

                            radioStationUnit.setRadioIpPort(m.getStationUrl());
                        } catch (Exception e) {
                        }
                    }
                }
            }, 10);

        }
    }

    public static ArrayList<RadioStationUnit> getRadios() {
        // Null until loadAllRadios has run.
        return radios;
    }

    public static void setRadiosWithBanners(ArrayList<RadioStationUnit> radios) {
        radiosWithBanners = radios;
    }

    public static ArrayList<RadioStationUnit> getRadiosWithBanners() {
        // Null until setRadiosWithBanners is called.
        return radiosWithBanners;
    }

    public static void setRatingdDialogClicked(boolean clicked) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored under isRatingDialogShowed, the same key isStartRatingDialogClicked reads, with
        // false as its default.
        editor.putBoolean("isRatingDialogShowed", clicked);
        editor.apply();
    }

    public static boolean isStartRatingDialogClicked() {
        return sharedPreferences.getBoolean("isRatingDialogShowed", false);
    }

    public static void setRadioIpToSharedPrederences(String radioIP) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("RadioIpPort", radioIP);
        editor.apply();
    }

    /**
     * Starts at 2 in each new process because of the field initialiser.
     */
    public static void setTriesToLoadBanner(int tries) {
        MyApp.triesToLoadBanner = tries;
    }

    public static int getTriesToLoadBanner() {
        return MyApp.triesToLoadBanner;
    }

    public static String getRadioIpFromSharedPrederences() {
        // Returns an empty string when no address has been saved.
        return sharedPreferences.getString("RadioIpPort", "");
    }

    public static void setRadioPreviousPlayingSharedPrederences(String nombreEstacion) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("PreviousPlay", nombreEstacion);
        // commit writes synchronously on the calling thread, unlike the apply calls elsewhere in
        // this class, so the value is on disk when this method returns.
        editor.commit();

    }

    public static String getRadioPreviousPlayingSharedPrederences() {
        return sharedPreferences.getString("PreviousPlay", "");

    }

    public static void setRadioNowPlayingSharedPrederences(String nombreEstacion) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("NowPlaying", nombreEstacion);
        // Uses the same synchronous commit as the previous-station setter, so callers wait for the
        // write.
        editor.commit();

    }

    public static String getRadioNowPlayingSharedPrederences() {
        return sharedPreferences.getString("NowPlaying", "");

    }

    public void logSentFriendRequestEvent() {
        logger.logEvent("sentFriendRequest");
    }

    public static void setAdsProvider(String provider) {
        MyApp.adsProvideer = provider;
    }

    public static String getAdsProvider() {
        return MyApp.adsProvideer;
    }

    /**
     * adsFrequency starts at 1000 in each process until this setter overrides it.
     */
    public static void setAdsFrequency(int frecuency) {
        MyApp.adsFrequency = frecuency;

    }

    public static int getAdsFrequency() {
        return MyApp.adsFrequency;

    }


    public static void setFacebookQuote(String quote) {
        MyApp.fbQuote = quote;
    }

    public static void setFANInterstitial(String placementID) {
        // Null becomes an empty string, so after this call the getter does not return null. The
        // native banner and splash setters below follow the same rule.
        if (placementID != null)
            FAN_InterstitialId = placementID;
        else FAN_InterstitialId = "";
    }

    public static String getFANIntestitiaId() {
        return FAN_InterstitialId;
    }

    public static void setNativeBannerMainId(String placementId) {
        if (placementId != null)
            FAN_NativeBanner_Main_Id = placementId;
        else FAN_NativeBanner_Main_Id = "";
    }

    public static String getNativeBannerMainId() {
        return FAN_NativeBanner_Main_Id;
    }

    public static void setFANInterstitialSplash(String placementID) {
        if (placementID != null)
            FAN_InterstitialId_Splash = placementID;
        else FAN_InterstitialId_Splash = "";
    }

    public static String getFANIntestitiaSplash() {
        return FAN_InterstitialId_Splash;
    }


    public static boolean isMainAdEnabled() {
        return MyApp.AD_MAIN_INTER_ENABLED;
    }

    public static void setMainAdEnabled(boolean enabled) {
        MyApp.AD_MAIN_INTER_ENABLED = enabled;
    }

    public static boolean isBannerActive() {
        return MyApp.IS_BANNER_ACTIVE;
    }

    public static void setIsBannerActive(boolean show) {
        MyApp.IS_BANNER_ACTIVE = show;
    }

    public static void setSplashAdEnabled(boolean enabled) {
        MyApp.AD_SPLASH_INTER_ENABLED = enabled;
    }

    public static void setDrawerHeaderRandomOffset(int offset) {
        MyApp.drawerHeaderRandomOffset = offset;
    }

    public static int getDrawerHeaderRandomOffset() {
        return MyApp.drawerHeaderRandomOffset;

    }

    public static void setImageNavigationName(String imgName) {
        MyApp.imageNavigationName = imgName;
    }

    public static String getNavigationImage() {
        return MyApp.imageNavigationName;
    }

    public static boolean isDioOn() {
        // Starts false because imageNavigationName defaults to an empty string; it becomes true
        // only for exactly dio.
        return (MyApp.imageNavigationName.equals("dio"));
    }

    public static void setLastBannerTime(long lastTime) {
        // Written with apply, so the write finishes in the background.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("BigBanTime", lastTime);
        editor.apply();
    }

    public static String getFacebookQuote() {
        return fbQuote;
    }

    public static String getScreeenSize() {
        String s = "";
        // The mask keeps only the size bits of screenLayout. For example, size bits equal to
        // SCREENLAYOUT_SIZE_LARGE return "large", and any value outside the five listed constants
        // returns an empty string.
        switch (MyApp.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                s = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                s = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                s = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                s = "xlarge";
                break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                s = "undefined";
                break;
            default:
                s = "";
        }

        return s;
    }

    @Override
    public void onTerminate() {
        // Canceling all kind of notifications OnTerminate(), delegated to OS.
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has shown, before the next call kills the process.
        nMgr.cancelAll();
        //Close the App.
        android.os.Process.killProcess(android.os.Process.myPid());

        System.exit(1);
        super.onTerminate();
    }

    /**
     * Called from onCreate only after Realm.init. deleteRealmIfMigrationNeeded means a schema
     * change wipes the stored data instead of migrating it.
     */
    private void setUpRealmConfig() {
        //////////////////////////////////////////Realm configuration///////////////////////////////////////////////////
        RealmConfiguration config = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build();

        // Set it to be used as the default Realm instance for the app
        Realm.setDefaultConfiguration(config);
    }
}
