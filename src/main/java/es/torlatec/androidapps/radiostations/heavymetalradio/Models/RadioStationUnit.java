/*
 * In-memory description of one radio station: id, cover drawable resource, optional cover image
 * Uri, Shoutcast stream address, host-and-port text, name, current song and a playing flag. Both
 * filled constructors start with isPlaying false. The four-argument constructor leaves radioId at
 * 0, and the no-argument one leaves every field at its default. matchRadioIp finds a station by
 * part of its host-and-port text.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Models;

import android.net.Uri;

public class RadioStationUnit {

    private int coverResource;
    private String shoutcastUri;
    private String radioStationName;
    /**
     * Set from outside through the setter, and null until then.
     */
    private String songAtPresentMoment;
    private boolean isPlaying;
    private String radioIpPort;
    private int radioId;
    private Uri coverUrl;

    public RadioStationUnit() {}

    public RadioStationUnit(int radioId, int coverResource, String shoutcastUri, String radioIpPort,
                            String radioStationName) {
        this.radioId = radioId;
        this.coverResource = coverResource;
        this.shoutcastUri = shoutcastUri;
        this.radioIpPort = radioIpPort;
        this.radioStationName = radioStationName;
        this.isPlaying = false;
    }

    public RadioStationUnit(int coverResource, String shoutcastUri, String radioIpPort, String radioStationName) {
        this.coverResource = coverResource;
        this.shoutcastUri = shoutcastUri;
        this.radioIpPort = radioIpPort;
        this.radioStationName = radioStationName;
        this.isPlaying = false;
    }

    public int getRadioId() {
        return this.radioId;
    }

    public void setRadioId(int radioId) {
        this.radioId = radioId;
    }

    public int getCoverResource() {
        return coverResource;
    }

    public void setCoverResource(int coverResource) {
        this.coverResource = coverResource;
    }

    public Uri getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        // Null or empty text clears the cover to null. Any other string is passed to Uri.parse, so
        // a non-empty value always gives a Uri.
        if (coverUrl != null && !coverUrl.isEmpty()) this.coverUrl = Uri.parse(coverUrl);
        else this.coverUrl = null;
    }

    public String getShoutcastUri() {
        return shoutcastUri;
    }

    public void setShoutcastUri(String shoutcastUri) {
        this.shoutcastUri = shoutcastUri;
    }

    public String getRadioStationName() {
        return radioStationName;
    }

    public void setRadioStationName(String radioStationName) {
        this.radioStationName = radioStationName;
    }

    public String getSongAtPresentMoment() {
        return songAtPresentMoment;
    }

    public void setSongAtPresentMoment(String songAtPresentMoment) {
        this.songAtPresentMoment = songAtPresentMoment;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getRadioIpPort() {
        return radioIpPort;
    }

    public void setRadioIpPort(String radioIpPort) {
        this.radioIpPort = radioIpPort;
    }

    /**
     * Does a substring match: a radioIpPort ending in ":8000" matches the text "8000" and also
     * "800". It throws NullPointerException when radioIpPort or text is null.
     */
    public boolean matchRadioIp(String text) {
        return getRadioIpPort().contains(text);
    }
}
