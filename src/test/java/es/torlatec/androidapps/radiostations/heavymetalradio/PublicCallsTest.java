/*
 * Robolectric tests of code that reaches the network through AppHost.useLocalInternet: station
 * playlists read at startup, playlist parsing that yields no address, the image loader's
 * callbacks, and a Last.fm error reply. Two tests need no network: the Last.fm session parsing and
 * the lyrics setter. Network tests run the looper for fixed times so replies arrive before the
 * asserts.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ImageView;

import com.ag.lfm.LfmError;
import com.ag.lfm.LfmParameters;
import com.ag.lfm.LfmRequest;
import com.ag.lfm.Session;
import com.ag.lfm.api.LfmApi;

import es.torlatec.androidapps.radiostations.heavymetalradio.App.M3UParser;
import es.torlatec.androidapps.radiostations.heavymetalradio.App.MyApp;
import es.torlatec.androidapps.radiostations.heavymetalradio.Images.PicassoImageLoader;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.LyricSong;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.MediaAttachment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    @Test
    public void startReplacesStationAddressesFromTheirPlaylists() throws Exception {
        AppHost.useLocalInternet();
        // Startup reads each station's playlist; 1.5 s lets the replies come back.
        AppHost.run(1500);
        // The playlist's first ip:port address replaces the built-in one.
        assertEquals("http://46.4.48.7:8282", MyApp.getRadios().get(0).getRadioIpPort());
        // A playlist whose address has a host name gives none: the built-in one stays.
        assertEquals("http://s5.voscast.com:9440", MyApp.getRadios().get(11).getRadioIpPort());
    }

    @Test
    public void playlistWithoutAddressMissingOrUnreachableGivesNull() throws Exception {
        AppHost.useLocalInternet();
        // Each of these three playlist URLs must give null instead of an address.
        assertNull(new M3UParser("http://yp.shoutcast.com/sbin/tunein-station.pls?id=1888285").getStationUrl());
        assertNull(new M3UParser("http://yp.shoutcast.com/sbin/tunein-station.m3u?id=0").getStationUrl());
        assertNull(new M3UParser("https://yp.shoutcast.com/sbin/tunein-station.m3u?id=99503730").getStationUrl());
    }

    @Test
    public void imageLoaderLoadsTheImageOrItsThumbnailAndCallsBackOnSuccess() throws Exception {
        AppHost.useLocalInternet();
        List<String> loaded = new ArrayList<>();
        // Has an image but no thumbnail, so loading a thumbnail has to fall back to the image.
        PicassoImageLoader noThumbnail = new PicassoImageLoader(
                new MediaAttachment("http://img.lastfm.example/large/x.png", null));
        // Its image URL gives no image, while its thumbnail loads.
        PicassoImageLoader badImage = new PicassoImageLoader(
                new MediaAttachment("http://img.lastfm.example/none", "http://img.lastfm.example/small/x.png"));
        ImageView[] views = new ImageView[4];
        for (int i = 0; i < views.length; i++) views[i] = new ImageView(AppHost.application());
        // Each callback adds a label only on success, so "missing image" must never appear.
        noThumbnail.loadMedia(null, views[0], null, () -> loaded.add("image"));
        noThumbnail.loadThumbnail(AppHost.application(), views[1], () -> loaded.add("image as thumbnail"));
        badImage.loadThumbnail(AppHost.application(), views[2], () -> loaded.add("thumbnail"));
        badImage.loadMedia(null, views[3], null, () -> loaded.add("missing image"));
        AppHost.run(3000);
        // The TreeSet sorts and merges the labels, so the order the asynchronous loads finish does
        // not matter.
        assertEquals("[image, image as thumbnail, thumbnail]", new TreeSet<>(loaded).toString());
        assertNotNull(views[0].getDrawable());
        assertNotNull(views[2].getDrawable());
    }

    @Test
    public void lastFmAnswersAnUnknownTrackWithAnError() throws Exception {
        AppHost.useLocalInternet();
        LfmParameters parameters = new LfmParameters();
        parameters.put("artist", "Nobody");
        parameters.put("track", "Nothing");
        List<Integer> errors = new ArrayList<>();
        // A reply adds 0, an error adds its code, so the list shows what came back and how many
        // times.
        LfmApi.track().getInfo(parameters).executeWithListener(new LfmRequest.LfmRequestListener() {
            @Override
            public void onComplete(JSONObject response) {
                errors.add(0);
            }

            @Override
            public void onError(LfmError error) {
                errors.add(error.errorCode);
            }
        });
        AppHost.run(2000);
        // Exactly one call back, an error with code 6.
        assertEquals("[6]", errors.toString());
    }

    @Test
    public void sessionReadsKeyNameAndSubscriber() throws Exception {
        // The constructor stores the session's key, name and subscriber in static fields.
        new Session(new JSONObject("{\"session\":{\"name\":\"metalhead\",\"key\":\"k42\",\"subscriber\":\"1\"}}"));
        assertEquals("k42|metalhead|1", Session.sessionkey + "|" + Session.username + "|" + Session.subscriber);
    }

    @Test
    public void lyricSongKeepsTheLastNonNullLyrics() {
        LyricSong song = new LyricSong();
        song.setLyrics("first");
        song.setLyrics("second");
        // A null is ignored, so the last non-null lyrics stay.
        song.setLyrics(null);
        assertEquals("second", song.getLyrics());
    }
}
