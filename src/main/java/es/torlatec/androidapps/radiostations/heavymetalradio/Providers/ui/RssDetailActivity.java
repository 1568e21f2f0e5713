/*
 * Shows one RSS item passed in through the intent, using the shared detail screen with an
 * RSS-specific layout inflated into its stub. It fills in the title, date and optional thumbnail,
 * then renders the item's HTML description in a WebView after WebHelper rewrites it. Link taps
 * inside the WebView are intercepted: image URLs do nothing, and all other URLs go to
 * startActionView. startActionView opens an external viewer only when some activity can handle the
 * link. onPause and onResume forward to the WebView so its work stops and restarts with the
 * activity.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Providers.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.DetailActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.Providers.RSSItem;
import es.torlatec.androidapps.radiostations.heavymetalradio.Providers.WebHelper;
import es.torlatec.androidapps.radiostations.heavymetalradio.R;

import org.jsoup.Jsoup;

import java.util.List;

public class RssDetailActivity extends DetailActivity {
    private RSSItem item;
    /**
     * Intent extra key under which RssFragment stores the Serializable RSSItem; onCreate reads it
     * back with getSerializableExtra.
     */
    public static final String EXTRA_RSSITEM = "postitem";
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // The views looked up below exist only after the stub is inflated with
        // activity_rss_detail, so inflation must come before any findViewById for image, title,
        // date or webview.
        ViewStub stub = findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.activity_rss_detail);
        stub.inflate();
        // thumb is a field inherited from DetailActivity, not declared in this class.
        thumb = findViewById(R.id.image);
        TextView title = findViewById(R.id.detailstitle);
        TextView pubdate = findViewById(R.id.detailspubdate);

        item = (RSSItem) getIntent().getSerializableExtra(EXTRA_RSSITEM);

        // The thumbnail is optional; failures to load it are ignored
        try {
            if (item.getThumburl() != null) {
                try {
                    Picasso.get().load(item.getThumburl()).into(thumb);
                } catch (IllegalArgumentException i) {
                }
            }
        } catch (NullPointerException n ) {
        }

        title.setText(item.getTitle());
        pubdate.setText(item.getPubdate());

        webView = findViewById(R.id.descriptionwebview);
        // Jsoup.parse wraps the description fragment in a full document, which WebHelper turns
        // into the HTML that is actually loaded.
        org.jsoup.nodes.Document htmlDocument = Jsoup.parse(item.getDescription());
        String betterText  = WebHelper.docToBetterHTML(htmlDocument, this);
        WebSettings ws = webView.getSettings();

        ws.setJavaScriptEnabled(true);
        // The item's link is used as the base URL, so relative links and images in the description
        // resolve against the article page; the empty last argument is the history URL.
        webView.loadDataWithBaseURL(item.getLink(), betterText, "text/html", "UTF-8","");
        // Alpha 1 out of 255 makes the background almost fully transparent, so the layout behind
        // the WebView shows through.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setDefaultFontSize(WebHelper.getWebViewFontSize(this));
        webView.setWebViewClient(new WebViewClient() {
            // Every branch returns true, so the WebView itself never leaves the description; for
            // example a tap on a .jpg link does nothing, while any other link is passed to
            // startActionView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Image links are swallowed; everything else opens externally
                if(url!=null && (url.endsWith(".png") || url.endsWith(".jpg") ||
                        url.endsWith(".jpeg"))) {
                    return true;

                }
                else if(url!=null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActionView(url);
                    return true;
                } else {
                    startActionView(url);
                    return true;
                }
            }
        });

        ImageView backArrow = findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The activity is started only when queryIntentActivities finds at least one handler for the
     * ACTION_VIEW intent, so a link with no handler is dropped instead of raising
     * ActivityNotFoundException.
     */
    public void startActionView(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = getPackageManager();

        List<ResolveInfo> activities = packageManager.queryIntentActivities(
                intent, 0);

        boolean isIntentSafe = activities.size() > 0;

        if ( isIntentSafe ) {
            startActivity(intent);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView stops its timers and media while the activity is hidden; onResume
        // restarts them.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
