// Stand-in for the interface Realm generates for the AlbumInfo model's accessors.
package io.realm;

import es.torlatec.androidapps.radiostations.heavymetalradio.Models.AlbumInfo;

public interface es_torlatec_androidapps_radiostations_heavymetalradio_Models_AlbumInfoRealmProxyInterface {

    AlbumInfo realmGet$band();

    String realmGet$coverUrl();

    boolean realmGet$isFavorite();

    String realmGet$mib();

    String realmGet$sinopsi();

    RealmList realmGet$songs();

    String realmGet$title();

    void realmSet$band(AlbumInfo band);

    void realmSet$coverUrl(String coverUrl);

    void realmSet$isFavorite(boolean isFavorite);

    void realmSet$mib(String mib);

    void realmSet$sinopsi(String sinopsi);

    void realmSet$songs(RealmList songs);

    void realmSet$title(String title);
}
