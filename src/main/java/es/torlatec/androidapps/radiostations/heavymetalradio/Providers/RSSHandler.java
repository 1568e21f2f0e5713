package es.torlatec.androidapps.radiostations.heavymetalradio.Providers;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds an RSSFeed from an RSS 2.0 document, one RSSItem per item element. The image is the
 * first media:thumbnail, image media:content or image enclosure of the item. The parser is not
 * namespace aware, so elements are matched by their qualified name.
 */
public class RSSHandler extends DefaultHandler {
    private final RSSFeed feed = new RSSFeed();
    private final StringBuilder text = new StringBuilder();
    private RSSItem item;

    public RSSFeed getFeed() {
        return feed;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if (qName.equals("item")) {
            item = new RSSItem();
        } else if (item != null && item.getThumburl() == null) {
            String type = attributes.getValue("type");
            boolean image = type != null ? type.startsWith("image/") : "image".equals(attributes.getValue("medium"));
            if (qName.equals("media:thumbnail") || image && (qName.equals("media:content") || qName.equals("enclosure"))) {
                item.setThumburl(attributes.getValue("url"));
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (item == null) {
            return;
        }
        String value = text.toString().trim();
        switch (qName) {
            case "title":
                item.setTitle(value);
                break;
            case "link":
                item.setLink(value);
                break;
            case "description":
                item.setDescription(value);
                break;
            case "pubDate":
                item.setPubdate(value);
                break;
            case "item":
                feed.addItem(item);
                item = null;
                break;
        }
    }
}
