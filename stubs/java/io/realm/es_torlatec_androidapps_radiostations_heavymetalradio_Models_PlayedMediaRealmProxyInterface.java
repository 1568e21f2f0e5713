// Stand-in for the interface Realm generates for the PlayedMedia model's accessors.
package io.realm;

import java.util.Date;

public interface es_torlatec_androidapps_radiostations_heavymetalradio_Models_PlayedMediaRealmProxyInterface {

    String realmGet$album();

    String realmGet$artist();

    String realmGet$artistTitle();

    int realmGet$counter();

    String realmGet$coverUrl();

    Date realmGet$date();

    boolean realmGet$isFavorite();

    boolean realmGet$isSaved();

    String realmGet$mid();

    String realmGet$title();

    void realmSet$album(String album);

    void realmSet$artist(String artist);

    void realmSet$artistTitle(String artistTitle);

    void realmSet$counter(int counter);

    void realmSet$coverUrl(String coverUrl);

    void realmSet$date(Date date);

    void realmSet$isFavorite(boolean isFavorite);

    void realmSet$isSaved(boolean isSaved);

    void realmSet$mid(String mid);

    void realmSet$title(String title);
}
