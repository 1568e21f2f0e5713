package es.torlatec.androidapps.radiostations.heavymetalradio.Providers;

import java.util.ArrayList;

/**
 * The items of one feed, in document order.
 */
public class RSSFeed {
    private final ArrayList<RSSItem> list = new ArrayList<>();

    public void addItem(RSSItem item) {
        list.add(item);
    }

    public ArrayList<RSSItem> getList() {
        return list;
    }
}
