/*
 * Realm record of a track that has been played, keyed by artist and title joined together. It
 * keeps a play counter, the last play date, saved and favorite flags, album, cover URL and mid.
 * The public getters and setters go through the realmGet$ and realmSet$ methods instead of the
 * fields, so on a managed Realm proxy they read and write the database. For unmanaged objects
 * those methods simply use the plain fields. Only the two-argument constructor sets the key and
 * the starting count.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Models;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.es_torlatec_androidapps_radiostations_heavymetalradio_Models_PlayedMediaRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class PlayedMedia extends RealmObject
        implements es_torlatec_androidapps_radiostations_heavymetalradio_Models_PlayedMediaRealmProxyInterface {

    @Required
    private String artist;
    @Required
    private String title;
    /**
     * The primary key is the artist followed by the title with no separator between them.
     */
    @PrimaryKey
    private String artistTitle;
    @Expose private String coverUrl;
    @Expose private String album;
    @Expose private String mid;
    @Expose private boolean isSaved;
    @Expose private boolean isFavorite;
    @Expose private int counter;
    // Fecha de la ultima reproduccion.
    @Expose private Date date;


    public String getMid() {
        return realmGet$mid();
    }

    public void setMid(String mid) {
        realmSet$mid(mid);
    }

    public PlayedMedia() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets the count to 1 and builds the key: artist "AB" with title "CD" gives the key "ABCD".
     */
    public PlayedMedia(String artist, String title) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$artist(artist);
        realmSet$title(title);
        realmSet$counter(1);
        realmSet$artistTitle(artist + title);
    }

    public String getArtist() {
        return realmGet$artist();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getAlbum() {
        return realmGet$album();
    }

    public String getCoverUrl() {
        return realmGet$coverUrl();
    }

    public boolean isSaved() {
        return realmGet$isSaved();
    }

    public void setSaved(boolean saved) {
        realmSet$isSaved(saved);
    }

    public int getCounter() {
        return realmGet$counter();
    }

    /**
     * Reads the count and writes it back one higher, so 3 becomes 4. On a managed object this must
     * run inside a Realm write transaction.
     */
    public void addCounter() {
        realmSet$counter(realmGet$counter() + 1);
    }

    /**
     * Changes only the artist field; the artistTitle key keeps the value it was given at
     * construction. setTitle below works the same way.
     */
    public void setArtist(String artist) {
        realmSet$artist(artist);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setDate(Date date) {
        realmSet$date(date);
    }

    public boolean isFavorite() {
        return realmGet$isFavorite();
    }

    public void setFavorite(boolean favorite) {
        realmSet$isFavorite(favorite);
    }

    @Override
    public String realmGet$album() {
        return album;
    }

    @Override
    public String realmGet$artist() {
        return artist;
    }

    @Override
    public String realmGet$artistTitle() {
        return artistTitle;
    }

    @Override
    public int realmGet$counter() {
        return counter;
    }

    @Override
    public String realmGet$coverUrl() {
        return coverUrl;
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public boolean realmGet$isFavorite() {
        return isFavorite;
    }

    @Override
    public boolean realmGet$isSaved() {
        return isSaved;
    }

    @Override
    public String realmGet$mid() {
        return mid;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$album(String album) {
        this.album = album;
    }

    @Override
    public void realmSet$artist(String artist) {
        this.artist = artist;
    }

    @Override
    public void realmSet$artistTitle(String artistTitle) {
        this.artistTitle = artistTitle;
    }

    @Override
    public void realmSet$counter(int counter) {
        this.counter = counter;
    }

    @Override
    public void realmSet$coverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$isFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public void realmSet$isSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }

    @Override
    public void realmSet$mid(String mid) {
        this.mid = mid;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
