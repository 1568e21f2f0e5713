/*
 * An attachment holding a full-size url and an optional thumbnail url. The full url also serves as
 * its description.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Models;

/**
 * An image attachment. The thumbnail url may be null.
 */
public class MediaAttachment extends Attachment {

    private final String url;
    private final String thumbnailUrl;

    public MediaAttachment(String url, String thumbnailUrl) {
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public String getDescription() {
        return url;
    }
}
