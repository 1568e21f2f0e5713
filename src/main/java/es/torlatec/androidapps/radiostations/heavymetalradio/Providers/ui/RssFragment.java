/*
 * Lists the items of an RSS feed chosen by the device language or the options menu, and opens a
 * tapped item in RssDetailActivity, sometimes behind an IronSource interstitial. onActivityCreated
 * picks the feed URL from feedsUrls using the this_lang string and calls refreshItems.
 * refreshItems clears the list, puts the adapter in loading mode and starts an RssTask, which
 * downloads and SAX-parses the feed in the background and fills the shared postsList in
 * onPostExecute. Taps go through onClickListener, where the app-wide click count decides whether a
 * loading popup and interstitial come before the detail screen. The url field is shared by the
 * menu, refreshItems and the task, so it must be set before refreshItems runs.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Providers.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.MainActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.App.MyApp;
import es.torlatec.androidapps.radiostations.heavymetalradio.Providers.RSSFeed;
import es.torlatec.androidapps.radiostations.heavymetalradio.Providers.RSSHandler;
import es.torlatec.androidapps.radiostations.heavymetalradio.Providers.RSSItem;
import es.torlatec.androidapps.radiostations.heavymetalradio.Providers.RssAdapter;
import es.torlatec.androidapps.radiostations.heavymetalradio.R;
import es.torlatec.androidapps.radiostations.heavymetalradio.ViewModeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RssFragment extends Fragment implements RssAdapter.OnItemRssClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Written by RssTask on the background thread and read in onPostExecute; refreshItems resets
     * it to null so that a failed download ends in empty mode rather than showing the previous
     * feed.
     */
    private RSSFeed rssFeed = null;

    private RssAdapter listAdapter;
    /**
     * The same list instance is handed to RssAdapter, so clearing or filling it here changes what
     * the adapter shows once it is notified.
     */
    private ArrayList<RSSItem> postsList;
    private ArrayList<String> rssFeedsUrlList;

    private PopupWindow popupWindow;
    private View popupView;
    private ViewModeUtils viewModeUtils;
    private RelativeLayout rootLayout;

    private String url;

    private Activity mAct;

    private Toolbar mToolbar;

    /**
     * Maps a language code from the this_lang string resource to a feed URL; makeFeedsUrlArray
     * fills it before onActivityCreated looks it up.
     */
    Map<String, String> feedsUrls = new HashMap<String, String>();

    private InterstitialAd FANinterstitialAd;
    private static int triesToLoadInter = 3;

    private int itemsClickCount;
    private int clicksParaMostrarInter;
    private boolean shouldLoadAd;
    /**
     * Number of clicks between RSS interstitials, read from MyApp in onCreateView and used as the
     * modulus in showInterstitialIfNeeded; a zero value throws ArithmeticException there, which
     * that method catches and turns into no ad.
     */
    private int clicksParaMostrarRSSInter;
    private int playClickCount;
    private boolean showAdRss;



    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_list_refresh, container, false);

        // Ad settings are read once per view creation, so changes in MyApp while the fragment is
        // showing take effect only on the next onCreateView.
        clicksParaMostrarRSSInter = MyApp.getClicksEntreRSSInterstitialAd();
        showAdRss = MyApp.isMainAdEnabled();

        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        RecyclerView listView = rootLayout.findViewById(R.id.list);

        // adapter for the listview
        rssFeedsUrlList = new ArrayList<>();
        postsList = new ArrayList<>();
        listAdapter = new RssAdapter(getContext(), postsList, RssFragment.this);
        // The adapter starts in loading mode, so the list shows its loading state until the first
        // RssTask finishes.
        listAdapter.setModeAndNotify(RssAdapter.MODE_LOADING);

        listView.setAdapter(listAdapter);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        setToolbarMargin();
        swipeRefreshLayout = rootLayout.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
        //Preparing the popupwindow
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.popup_loading, null);
        // The host is cast to MainActivity, and its toolbar is set as the support action bar so
        // that the menu from onCreateOptionsMenu attaches to it.
        MainActivity main = (MainActivity) getActivity();
        mToolbar = main.findViewById(R.id.toolbar);
        main.setSupportActionBar(mToolbar);
    }

    /**
     * When ads are enabled, every tap is added to MyApp's click total whether or not an ad was
     * shown. The item then opens either at once or later from the interstitial listener.
     */
    public void onClickListener(final RSSItem item) {
        if (showAdRss) {

            if (showInterstitialIfNeeded()) {
                // The listener is registered before setInterstitialAdListener calls
                // loadInterstitial, so the ready and failed callbacks for this load reach this
                // item.
                setInterstitialAdListener(item);
                popupInfo();

            } else {
                goToNextActivity(item);

            }
            MyApp.addOneClickToUserActions();
        } else {
            goToNextActivity(item);
        }
    }

    private void goToNextActivity(RSSItem item) {
        Intent intent = new Intent(getContext(), RssDetailActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra(RssDetailActivity.EXTRA_RSSITEM, item);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Example with an interval of 3: count 0 shows an ad only if first-click ads are enabled,
     * count 1 never does, and count 2 does (2 % 3 == 2); counts 3 and 4 do not, and count 5 does.
     */
    private boolean showInterstitialIfNeeded() {
        if (showAdRss) {
            playClickCount = MyApp.getNumberOfUserClicks();
            try {
                if (playClickCount == 0 && MyApp.isIsAdsFirstClickEnabled()) {
                    //si es el 1er click y se quiere mostrar ad en el primer click
                    return true;
                } else if (playClickCount == 1) {
                    return false;
                }
                return playClickCount % clicksParaMostrarRSSInter == clicksParaMostrarRSSInter - 1;
            } catch (Exception e) {
            }
        }
        return false;

    }

    /**
     * The popup is shown centred over the swipe layout while the interstitial loads, and only when
     * main ads are enabled. An IllegalStateException from showing it is ignored, so the ad flow
     * continues without the popup.
     */
    private void popupInfo() { // Poner layout con UI guay en popupwindow
        popupWindow = new PopupWindow(getContext());
        if (MyApp.isMainAdEnabled()) {
            try {
                popupWindow.setContentView(popupView); // Le añadimos la vista guay del popup
                popupWindow.showAtLocation(swipeRefreshLayout, Gravity.CENTER, 0, 0); // Alignment center
            } catch (IllegalStateException e) {/*No hacer nada*/}
        }
    }

    private void showInterstitial() {
        // The ad is shown only when IronSource reports it ready, and the loading popup is
        // dismissed after the show call.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial("DefaultInterstitial");
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    private void setInterstitialAdListener(final RSSItem item) {
        try {
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override

                public void onInterstitialAdReady() {
                    showInterstitial();
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    // When loading fails, the popup is removed and the item opens directly, so the
                    // tap is not lost.
                    goToNextActivity(item);
                }

                @Override
                public void onInterstitialAdOpened() {

                }

                @Override

                public void onInterstitialAdClosed() {

                    // When the ad is closed, the item opens; a failed show also leads to
                    // goToNextActivity.
                    goToNextActivity(item);

                }

                @Override

                public void onInterstitialAdShowSucceeded() {

                }

                @Override

                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                    goToNextActivity(item);
                }

                @Override

                public void onInterstitialAdClicked() {
                    // The item opens when the ad is closed.
                }
            });

            IronSource.loadInterstitial();

        } catch (Exception e) {
            // Any exception while registering the listener or loading the ad falls back to opening
            // the item directly.
            goToNextActivity(item);
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each language item replaces url. Any other menu id leaves url unchanged, and the
        // refreshItems call below still reloads the current feed.
        switch (menuItem.getItemId()) {
            case R.id.menu_de_news: {
                url = "http://de.rssfeed.example/rss";
                break;
            }
            case R.id.menu_en_news: {
                url = "http://eng.rssfeed.example/rss";
                break;
            }
            case R.id.menu_es_news: {
                url = "http://es.rssfeed.example/rss";
                break;
            }
            case R.id.menu_fr_news:{
                url = "http://fr.rssfeed.example/rss";
                break;
            }
            case R.id.menu_pt_news:{
                url = "http://pt.rssfeed.example/rss";
                break;
            }
            case R.id.menu_ru_news: {
                url = "http://ru.rssfeed.example/rss";
                break;
            }
        }
        refreshItems();
        return super.onOptionsItemSelected(menuItem);
    }



    @Override

    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        mAct = this.getActivity();
        makeFeedsUrlArray();
        String thisLang = getString(R.string.this_lang);

        try {
            // The language code looks up the feed URL; for example "de" gives the de feed. A code
            // not in the map returns null, and the Spanish feed is used instead.
            url = feedsUrls.get(thisLang);
            if (url == null) {
                url = "http://es.rssfeed.example/rss"; //Default is Spanish
            }
        } catch (NullPointerException e) {
            url = "http://eng.rssfeed.example/rss";
        }

        refreshItems();
    }

    private void makeFeedsUrlArray() {
        feedsUrls.put("es", "http://es.rssfeed.example/rss");
        feedsUrls.put("en", "http://eng.rssfeed.example/rss");
        feedsUrls.put("de", "http://de.rssfeed.example/rss");
        feedsUrls.put("pt", "http://pt.rssfeed.example/rss");
        feedsUrls.put("fr", "http://fr.rssfeed.example/rss");
        feedsUrls.put("ru", "http://ru.rssfeed.example/rss");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.language_menu, menu);
        // Items in group id 0, the default group for items with no group set, are hidden and
        // disabled in this fragment's menu.
        menu.setGroupVisible(0, false);
        menu.setGroupEnabled(0, false);
    }


    /**
     * The list is cleared before the task starts, so it stays empty while loading; each call
     * starts its own new RssTask.
     */
    private void refreshItems() {
        rssFeed = null;
        postsList.clear();
        listAdapter.setModeAndNotify(RssAdapter.MODE_LOADING);
        new RssTask().execute();
    }

    public void setToolbarMargin() {

    }


    //RSS TASK
    private class RssTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // This reads the fragment's url field when the task runs, so a menu change made
                // before this point decides which feed this task fetches.
                URL url_ = new URL(url);
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Do not resolve external entities from the downloaded feed
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = factory.newSAXParser();

                XMLReader xmlreader = parser.getXMLReader();
                RSSHandler theRssHandler = new RSSHandler();

                xmlreader.setContentHandler(theRssHandler);

                // try-with-resources closes the network stream whether parsing succeeds or throws.
                try (InputStream stream = url_.openStream()) {
                    xmlreader.parse(new InputSource(stream));
                }
                // This line is reached only after a complete parse; after any caught exception
                // rssFeed stays null, and onPostExecute treats that as failure.
                rssFeed = theRssHandler.getFeed();


            } catch (ParserConfigurationException pce) {

            } catch (IOException ioe) {

            } catch (SAXException sae) {

            }

            return null;

        }

        @Override

        protected void onPostExecute(Void result) {

            if (rssFeed != null) {

                // A feed that parses but has no items leaves postsList as refreshItems cleared it,
                // and still switches to list mode with no rows.
                if (rssFeed.getList().size() > 0) {

                    // A refresh started while another ran makes two tasks; the last one's feed
                    // replaces the list.
                    postsList.clear();
                    postsList.addAll(rssFeed.getList());
                }

                // The whole feed arrives in one load, so the adapter is told there are no more
                // pages.
                listAdapter.setHasMore(false);
                listAdapter.setModeAndNotify(RssAdapter.MODE_LIST);

                swipeRefreshLayout.setRefreshing(false);

            } else {

                if (url.startsWith("http")) {

                } else {

                }


                // A null feed, from a download or parse failure, switches the adapter to its empty
                // mode.
                listAdapter.setModeAndNotify(RssAdapter.MODE_EMPTY);

                // The pull-to-refresh indicator is stopped in both branches so it never keeps
                // spinning after a load.
                swipeRefreshLayout.setRefreshing(false);

            }

            super.onPostExecute(result);

        }
    }

    public RssFragment getInstance() {
        return this;
    }
}
