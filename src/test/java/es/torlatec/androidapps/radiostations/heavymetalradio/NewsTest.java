/*
 * Tests of the news page: MainActivity opened on its third tab against AppHost's local internet,
 * pull-to-refresh, switching the feed language from the toolbar menu, opening an item's detail
 * screen, and parsing a feed with missing fields through RSSHandler directly. openNews opens the
 * page and waits for the feed to load. text reads a row's rss_title, or for a row without one,
 * such as the no-internet message, the row's text through AppRun.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.MainActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.Providers.RSSHandler;
import es.torlatec.androidapps.radiostations.heavymetalradio.Providers.RSSItem;
import es.torlatec.androidapps.radiostations.heavymetalradio.Providers.ui.RssDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * First item title of the English feed served on the local internet, compared against after
     * each load.
     */
    private static final String FESTIVAL = "Festival adds three bands to the summer bill";

    @Test
    public void newsListsTheLanguageFeedReloadsAndSwitches() throws Exception {
        AppHost.useLocalInternet();
        MainActivity main = openNews();
        RecyclerView list = main.findViewById(R.id.list);
        assertEquals(FESTIVAL, text(list, 0));

        // A finished pull: the spinner turns and the refresh listener is told.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        // The refresh listener is read from the private mListener field, so a refresh can be fired
        // without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppHost.run(2000);
        // After the reload the spinner is off and the same English feed is listed again.
        assertFalse(swipe.isRefreshing());
        assertEquals(FESTIVAL, text(list, 0));

        // Toolbar menu items pick the feed language; the Spanish feed has its own first title.
        shadowOf(main).clickMenuItem(R.id.menu_es_news);
        AppHost.run(2000);
        assertEquals("El festival suma tres bandas al cartel de verano", text(list, 0));
        shadowOf(main).clickMenuItem(R.id.menu_de_news); // no German feed on the local internet
        AppHost.run(2000);
        // A feed that cannot load leaves a single row holding the no-internet message.
        assertEquals(1, list.getChildCount());
        assertEquals(main.getString(R.string.nointernetmsg), text(list, 0));
    }

    @Test
    public void newsItemOpensItsDetail() throws Exception {
        AppHost.useLocalInternet();
        RecyclerView list = openNews().findViewById(R.id.list);
        // Tapping a row starts RssDetailActivity, which AppHost.follow then opens.
        list.getChildAt(0).performClick();
        RssDetailActivity detail = AppHost.follow(RssDetailActivity.class);
        AppHost.run(1500);
        assertEquals(FESTIVAL, ((TextView) detail.findViewById(R.id.detailstitle)).getText().toString());
        assertEquals("Mon, 06 May 2024 09:00:00 +0000", ((TextView) detail.findViewById(R.id.detailspubdate)).getText().toString());
        assertNotNull(((ImageView) detail.findViewById(R.id.image)).getDrawable());
        ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.descriptionwebview));
        // The description is loaded with the item's link as its base URL, so relative links in it
        // resolve against the article page.
        assertEquals("http://eng.rssfeed.example/news/1", web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("The open air festival confirmed three more"));

        Uri page = Uri.parse("https://bands.example/news");
        // Registers a handler for the page's ACTION_VIEW intent so that intent can resolve.
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), new ResolveInfo());
        // Image URLs are consumed (true) and start nothing, while the page link is consumed and
        // starts an ACTION_VIEW with that URI.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null, "http://img.example/band.jpg"));
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null, page.toString()));
        assertEquals(page, shadowOf(detail).getNextStartedActivity().getData());

        detail.findViewById(R.id.back_arrow).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void feedWithMissingFieldsParses() throws Exception {
        // The first item has only a title; the second has everything but a title, plus an audio
        // enclosure and a media:content image, and its description is escaped markup.
        String rss = "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Channel</title>"
                + "<item><title>Bare</title></item>"
                + "<item><enclosure url=\"http://x/a.mp3\" type=\"audio/mpeg\"/><media:content url=\"http://x/b.png\" medium=\"image\"/>"
                + "<link>http://x/2</link><pubDate>Tue</pubDate><description>&lt;b&gt;Bold&lt;/b&gt;</description></item></channel></rss>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        RSSHandler handler = new RSSHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(rss)));
        List<RSSItem> items = handler.getFeed().getList();

        assertEquals(2, items.size());
        RSSItem bare = items.get(0);
        assertEquals("Bare", bare.getTitle());
        // Absent fields come back as null for pubdate and thumburl, and as an empty string for the
        // description.
        assertNull(bare.getPubdate());
        assertNull(bare.getThumburl());
        assertEquals("", bare.getDescription());
        assertNull(items.get(1).getTitle());
        // The thumbnail comes from media:content, not from the audio enclosure.
        assertEquals("http://x/b.png", items.get(1).getThumburl());
        // The SAX parser decodes the entities, so the description holds the markup itself.
        assertEquals("<b>Bold</b>", items.get(1).getDescription());
    }

    private static MainActivity openNews() {
        MainActivity main = AppHost.open(MainActivity.class, new Intent(AppHost.application(), MainActivity.class));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        AppHost.run(2000);
        return main;
    }

    private static String text(RecyclerView list, int row) {
        TextView title = list.getChildAt(row).findViewById(R.id.rss_title);
        // Rows without rss_title, such as the no-internet message, fall back to AppRun.text for
        // their text.
        return title != null ? title.getText().toString() : AppRun.text(list.getChildAt(row));
    }
}
