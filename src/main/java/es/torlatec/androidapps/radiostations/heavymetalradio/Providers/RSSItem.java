/*
 * A mutable holder for one feed entry. Its fields are filled one setter at a time as RSSHandler
 * reaches each element.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Providers;

import java.io.Serializable;

/**
 * One news entry of a feed. Serializable because it travels in the detail intent.
 */
public class RSSItem implements Serializable {
    private String title;
    private String link;
    /**
     * The description starts empty rather than null, so an item with no description element still
     * gives a string. The other fields stay null until they are set.
     */
    private String description = "";
    private String pubdate;
    /**
     * RSSHandler only sets this while it is null, so the first image element of an item wins and
     * later ones are ignored.
     */
    private String thumburl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }
}
