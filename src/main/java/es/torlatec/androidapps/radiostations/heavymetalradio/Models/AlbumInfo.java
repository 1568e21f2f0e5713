/*
 * Album record stored in Realm and keyed by mib, with title, cover URL, synopsis text, song
 * titles, favorite flag and a band link whose type is itself AlbumInfo. The realmGet$ and
 * realmSet$ pairs implement the Realm proxy interface by reading and writing the plain fields. A
 * managed Realm proxy subclass overrides them to use the database instead.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Models;

import com.google.gson.annotations.Expose;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.es_torlatec_androidapps_radiostations_heavymetalradio_Models_AlbumInfoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class AlbumInfo extends RealmObject
        implements es_torlatec_androidapps_radiostations_heavymetalradio_Models_AlbumInfoRealmProxyInterface {

    @Expose
    private boolean isFavorite;
    @PrimaryKey
    private String mib;
    /**
     * Its type is AlbumInfo, so it links to another album row and not to an ArtistInfo.
     */
    @Expose
    private AlbumInfo band;
    @Expose
    private String title;
    @Expose
    private String coverUrl;
    @Expose
    private String sinopsi;
    /**
     * The accessors below return and accept this as a raw RealmList without its element type.
     */
    @Expose
    private RealmList<String> songs;


    /**
     * When the instance is a managed proxy, this injects the Realm object context before any field
     * is used.
     */
    public AlbumInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public AlbumInfo realmGet$band() {
        return band;
    }

    @Override
    public String realmGet$coverUrl() {
        return coverUrl;
    }

    @Override
    public boolean realmGet$isFavorite() {
        return isFavorite;
    }

    @Override
    public String realmGet$mib() {
        return mib;
    }

    @Override
    public String realmGet$sinopsi() {
        return sinopsi;
    }

    @Override
    public RealmList realmGet$songs() {
        return songs;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$band(AlbumInfo band) {
        this.band = band;
    }

    @Override
    public void realmSet$coverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public void realmSet$isFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public void realmSet$mib(String mib) {
        this.mib = mib;
    }

    @Override
    public void realmSet$sinopsi(String sinopsi) {
        this.sinopsi = sinopsi;
    }

    @Override
    public void realmSet$songs(RealmList songs) {
        this.songs = songs;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
