// Stand-in for the interface Realm generates for the ArtistInfo model's accessors.
package io.realm;

public interface es_torlatec_androidapps_radiostations_heavymetalradio_Models_ArtistInfoRealmProxyInterface {

    boolean realmGet$isFavorite();

    String realmGet$mid();

    String realmGet$name();

    String realmGet$sinopsi();

    RealmList realmGet$topAlbums();

    void realmSet$isFavorite(boolean isFavorite);

    void realmSet$mid(String mid);

    void realmSet$name(String name);

    void realmSet$sinopsi(String sinopsi);

    void realmSet$topAlbums(RealmList topAlbums);
}
