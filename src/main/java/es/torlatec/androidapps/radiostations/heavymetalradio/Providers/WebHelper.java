package es.torlatec.androidapps.radiostations.heavymetalradio.Providers;

import android.content.Context;

import org.jsoup.nodes.Document;

/**
 * Turns a news description into a page for the detail WebView.
 */
public class WebHelper {

    /**
     * The whole page: light text on the transparent dark background, and images, frames and
     * videos no wider than the screen.
     */
    public static String docToBetterHTML(Document doc, Context context) {
        doc.head().append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{color:#EEEEEE;background-color:transparent;word-wrap:break-word;}"
                + "a{color:#FF5252;}img,iframe,video{max-width:100%;height:auto;}</style>");
        return doc.outerHtml();
    }

    /**
     * Default font size of the description, in CSS pixels.
     */
    public static int getWebViewFontSize(Context context) {
        return 16;
    }
}
