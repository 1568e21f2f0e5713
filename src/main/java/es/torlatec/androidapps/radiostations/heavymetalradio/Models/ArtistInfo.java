/*
 * Artist record stored in Realm and keyed by mid, holding a name, synopsis text, favorite flag and
 * a list of linked AlbumInfo rows as top albums. The realmGet$ and realmSet$ pairs implement the
 * Realm proxy interface over the plain fields, and a managed proxy overrides them to use the
 * database.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Models;

import com.google.gson.annotations.Expose;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.es_torlatec_androidapps_radiostations_heavymetalradio_Models_ArtistInfoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ArtistInfo extends RealmObject
        implements es_torlatec_androidapps_radiostations_heavymetalradio_Models_ArtistInfoRealmProxyInterface {

    @Expose
    private boolean isFavorite;
    @PrimaryKey
    private String mid;
    @Expose
    private String name;
    @Expose
    private String sinopsi;
    /**
     * The accessors below return and accept this as a raw RealmList.
     */
    @Expose
    private RealmList<AlbumInfo> topAlbums;


    /**
     * When the instance is a managed proxy, this injects the Realm object context first.
     */
    public ArtistInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public boolean realmGet$isFavorite() {
        return isFavorite;
    }

    @Override
    public String realmGet$mid() {
        return mid;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$sinopsi() {
        return sinopsi;
    }

    @Override
    public RealmList realmGet$topAlbums() {
        return topAlbums;
    }

    @Override
    public void realmSet$isFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public void realmSet$mid(String mid) {
        this.mid = mid;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$sinopsi(String sinopsi) {
        this.sinopsi = sinopsi;
    }

    @Override
    public void realmSet$topAlbums(RealmList topAlbums) {
        this.topAlbums = topAlbums;
    }
}
