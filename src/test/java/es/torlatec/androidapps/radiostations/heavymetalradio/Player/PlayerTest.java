/*
 * Robolectric tests that drive the radio player service from the main activity and check the
 * service's ExoPlayer and the play button after each event: notification actions, audio focus
 * changes, the noisy-audio broadcast and phone call states. The metadata tests start a loopback
 * server as the HTTP proxy. It answers Last.fm requests with the JSON in lastFm and any other
 * request with an ICY stream carrying title. The tests then check the song line, the now-playing
 * fields, the station covers and the songs stored in Realm. Each test starts with an empty Realm.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Player;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.MainActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.App.MyApp;
import es.torlatec.androidapps.radiostations.heavymetalradio.AppHost;
import es.torlatec.androidapps.radiostations.heavymetalradio.Fragments.RadioStationsFragment;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.PlayedMedia;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.RadioStationUnit;
import es.torlatec.androidapps.radiostations.heavymetalradio.R;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTransportControls;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The canned server's thread reads these while the test thread sets them, hence volatile. A
     * null title sends an empty metadata block, and lastFm is written with single quotes that
     * become double quotes when served.
     */
    private static volatile String title, lastFm = "{}";
    /**
     * Set by each test that opens the activity; song() reads its song line.
     */
    private MainActivity main;

    @Before
    public void noPlayedSongs() {
        // With 20 stations, a frequency of 1000 puts no ad slot among them, so adapter positions
        // and station indexes stay equal.
        MyApp.setAdsFrequency(1000);
        Realm realm = Realm.getDefaultInstance();
        // Clears every stored record so played() counts only the songs this test records.
        realm.executeTransaction(r -> r.deleteAll());
        realm.close();
    }

    @Test
    public void pollShowsTheSongItsAlbumOnTheCardAndRecordsIt() throws Exception {
        // Milliseconds to the next 30 s boundary: at 25,000 ms into a period, 5,000 are left,
        // under 10,000, so the test sleeps 5,200 ms and the 7 s run below stays within one song.
        long left = 30000 - System.currentTimeMillis() % 30000; // the stand-in's songs last 30 s
        if (left < 10000) Thread.sleep(left + 200);
        main = StationsTest.open();
        StationsTest.slide(main, 2);
        main.findViewById(R.id.player_button_play).performClick();
        // Enough time for the player to connect, poll the title and look up the album.
        AppHost.run(7000);

        String song = song();
        // Which of the two songs is on depends on the clock period the test started in.
        boolean slayer = song.equals("THE METAL PLAGUE | Slayer - Raining Blood");
        assertTrue(song, slayer || song.equals("THE METAL PLAGUE | Kreator - Phantom Antichrist"));
        String album = "http://img.lastfm.example/extralarge/" + (slayer ? "reign-in-blood" : "phantom-antichrist") + ".png";
        assertEquals(album, String.valueOf(MyApp.getRadios().get(2).getCoverUrl()));
        // Position 2 is the playing station's card, since no ad slots shift the list.
        View card = ((DiscreteScrollView) main.findViewById(R.id.picker_radios)).findViewHolderForAdapterPosition(2).itemView;
        // cover() gives Glide's target as a string; "model=<url>," in it shows Glide was asked for
        // the album image.
        assertTrue(StationsTest.cover(card).contains("model=" + album + ","));
        assertEquals(1, played().size());
        assertEquals(slayer ? "Raining Blood" : "Phantom Antichrist", played().get(0).getTitle());
        // Stops the stream and lets the service settle before the test ends.
        main.findViewById(R.id.player_button_stop).performClick();
        AppHost.run(300);
    }

    @Test
    public void notificationFocusLossAndNoiseControlThePlayer() throws Exception {
        main = StationsTest.open();
        View play = main.findViewById(R.id.player_button_play);
        StationsTest.slide(main, 2);
        play.performClick();
        AppHost.run(1500);
        // The running service; its exoPlayer is null whenever playback is stopped rather than
        // paused.
        RadioStationPlayer player = AppHost.service(RadioStationPlayer.class);

        // The first notification action toggles, so the same action pauses here and plays two
        // lines below.
        fire(player, StationsTest.notification().actions[0].actionIntent); // pause
        // Pausing from the notification releases the player instead of keeping a paused one.
        assertNull(player.exoPlayer);
        assertEquals(View.VISIBLE, play.getVisibility());
        fire(player, StationsTest.notification().actions[0].actionIntent); // play
        assertTrue(player.exoPlayer.getPlayWhenReady());
        assertEquals(View.GONE, play.getVisibility());

        // Robolectric's audio manager shadow keeps the last focus request, whose listener is the
        // service's.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(main.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT); // stopped until the focus is back
        assertNull(player.exoPlayer);
        assertEquals(View.VISIBLE, play.getVisibility());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.exoPlayer.getPlayWhenReady());
        assertEquals(View.GONE, play.getVisibility());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK); // plays on, lower
        // A duck keeps the player and sets its volume to 0.15.
        assertEquals(0.15f, player.exoPlayer.getVolume(), 0);
        assertEquals(View.GONE, play.getVisibility());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS); // before the ducked volume is back up
        assertNull(player.exoPlayer);
        assertEquals(View.VISIBLE, play.getVisibility());
        // Lets any work the duck scheduled run out while no player exists.
        AppHost.run(3600);

        play.performClick();
        AppHost.run(1500);
        // A stop built directly as a service intent, as any sender could send it; the service must
        // release the player and stop itself.
        fire(player, PendingIntent.getService(main, 4, new Intent(main, RadioStationPlayer.class).setAction(RadioStationPlayer.ACTION_STOP), 0));
        assertNull(player.exoPlayer);
        assertTrue(shadowOf(player).isStoppedBySelf());
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        AppHost.run(1500);
        // Becoming noisy pauses but keeps the player, unlike the focus losses above.
        AppHost.application().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.run(200);
        assertFalse(player.exoPlayer.getPlayWhenReady());
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        AppHost.run(1500);
        ShadowTelephonyManager phone = shadowOf(main.getSystemService(TelephonyManager.class));
        // Kept to check below that the call's end replaced this player and released it.
        ExoPlayer beforeCall = player.exoPlayer;
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.exoPlayer.getPlayWhenReady());
        assertEquals(View.VISIBLE, play.getVisibility());
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK); // answered
        assertEquals(View.VISIBLE, play.getVisibility());
        // The call ends, so playback resumes on a new player; the old one's inner player is
        // checked by reflection.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.exoPlayer.getPlayWhenReady());
        assertTrue("released", ReflectionHelpers.getField(ReflectionHelpers.getField(beforeCall, "player"), "playerReleased"));
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.player_button_stop).getVisibility());

        main.findViewById(R.id.player_button_stop).performClick(); // stopped: a focus gain plays nothing
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertNull(player.exoPlayer);

        // Taken before onDestroy so its state can be read afterwards; a released session has a
        // null mCallback.
        MediaSession session = ReflectionHelpers.getField(player, "mediaSession");
        player.onDestroy();
        assertNull("the media session is released", ReflectionHelpers.getField(session, "mCallback"));
    }

    @Test
    public void pollSplitsTheTitleCoversThePlayingStationAndRecordsSongsOnceUnlessFiltered() throws Exception {
        // FILTERED_W lists artists whose songs are not recorded; it is read while the activity
        // opens, then reset so later tests get the defaults.
        FirebaseRemoteConfig.getInstance().setServerValues(Collections.singletonMap("FILTERED_W", "Kreator,Megadeth"));
        try {
            main = StationsTest.open();
        } finally {
            FirebaseRemoteConfig.getInstance().setServerValues(new HashMap<>());
        }
        List<RadioStationUnit> radios = MyApp.getRadiosWithBanners();
        // An old cover on station 0 must be cleared when another station gets the album cover.
        radios.get(0).setCoverUrl("http://img.example/old.png");
        RadioStationManager.NowPlaying now = MyApp.getNowPlaying();
        // The try closes the server; the finally points AppHost back at its local internet.
        try (ServerSocket ignored = cannedInternet()) {
            // Three image sizes; the extralarge URL is the one expected as the cover.
            lastFm = "{'track':{'album':{'image':[{'#text':'http://img.example/s.png','size':'small'},"
                    + "{'#text':'http://img.example/l.png','size':'large'},{'#text':'http://img.example/xl.png','size':'extralarge'}]}}}";
            // Split on " - ": "Slayer" is the artist and "Raining Blood" the track, while the song
            // line keeps the full title, prefixed by the upper-cased icy-name.
            poll("Slayer - Raining Blood - Live");
            assertEquals("TEST FM | Slayer - Raining Blood - Live", song());
            assertEquals("Slayer", now.getArtist());
            assertEquals("Raining Blood", now.getTrack());
            // The poll names the PLAGUE station, so its cover drawable and its card at index 2 get
            // the album.
            assertEquals(R.drawable.themetalplague, now.getRadioCoverDrawable());
            PlayedMedia first = played().get(0);
            assertEquals("http://img.example/xl.png", String.valueOf(radios.get(2).getCoverUrl()));
            assertEquals("http://img.example/xl.png", now.getAlbumImageUrl());
            assertNull(radios.get(0).getCoverUrl());

            poll("Slayer - Raining Blood - Live");
            // Polling the same song again adds no record, so the first one is still first.
            assertSame("not recorded twice", first, played().get(0));
            poll("Station jingle"); // no " - ": no song, the last one stays
            assertEquals("TEST FM | Slayer - Raining Blood - Live", song());
            assertEquals("Raining Blood", now.getTrack());
            poll(null); // no title at all: the same
            assertEquals("TEST FM | Slayer - Raining Blood - Live", song());

            lastFm = "{'track':{'name':'Phantom Antichrist'}}"; // no album: no station keeps a cover
            poll("Kreator - Phantom Antichrist");
            // Kreator is in FILTERED_W, so the count stays at the one earlier song.
            assertEquals("filtered artist", 1, played().size());
            assertNull(radios.get(2).getCoverUrl());
        } finally {
            AppHost.useLocalInternet();
        }
    }

    /**
     * Every PlayedMedia stored, in the order Realm gives them.
     */
    private static List<PlayedMedia> played() {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.where(PlayedMedia.class).findAll();
        } finally {
            realm.close();
        }
    }

    /** One metadata poll of the player service, with the stream playing that title, and the Last.fm answer. */
    private static void poll(String streamTitle) {
        // The server thread sends this title on the next stream request.
        title = streamTitle;
        // The fragment's metadata call for the PLAGUE station starts the poll; 500 ms lets the
        // stream and Last.fm replies arrive and the views update.
        new RadioStationsFragment().setMetadataText(MyApp.getRadiosWithBanners(), StationsTest.PLAGUE);
        AppHost.run(500);
    }

    private String song() {
        return ((TextView) main.findViewById(R.id.text_song)).getText().toString();
    }

    /** Fires a notification action at the player, then does the media session service's part, which
     * Robolectric leaves out: hands the session's callback the command its controls got. */
    private static void fire(RadioStationPlayer player, PendingIntent action) throws Exception {
        // The action reaches the service, which acts on its media session controls.
        action.send();
        AppHost.run(200);
        MediaSession session = ReflectionHelpers.getField(player, "mediaSession");
        // Robolectric's transport controls shadow records the last command sent to the session.
        ShadowTransportControls controls = Shadow.extract(session.getController().getTransportControls());
        long command = controls.getLastPerformedAction();
        // PLAY maps to dispatchPlay, PAUSE to dispatchPause, and anything else to dispatchStop.
        String dispatch = command == PlaybackState.ACTION_PLAY ? "dispatchPlay"
                : command == PlaybackState.ACTION_PAUSE ? "dispatchPause" : "dispatchStop";
        // Calls the session's hidden dispatch method as the system would, so the service's session
        // callback runs.
        ReflectionHelpers.callInstanceMethod(session, dispatch, ReflectionHelpers.ClassParameter.from(
                MediaSessionManager.RemoteUserInfo.class, new MediaSessionManager.RemoteUserInfo("system", 0, 0)));
        // Time for the player to start or be released.
        AppHost.run(1500);
    }

    /** A proxy that answers Last.fm with lastFm and any other address as a stream "Test FM" playing title. */
    private static ServerSocket cannedInternet() throws IOException {
        // Port 0 takes any free port, bound on loopback with a backlog of 50.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // Closing the server makes accept throw; the catch swallows it and the loop ends on
            // isClosed.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
                    // A proxied request line carries the full URL, so "audioscrobbler" in it marks
                    // a Last.fm API call.
                    boolean lfm = in.readLine().contains("audioscrobbler");
                    // Skips the request headers up to the blank line that ends them.
                    while (!in.readLine().isEmpty()) {
                    }
                    String meta = title == null ? "" : "StreamTitle='" + title + "';";
                    // ICY metadata goes in 16-byte blocks: a 20-character meta gives (20 + 15) /
                    // 16 * 16 = 32 chars, sent after a length byte of 2; an empty meta gives
                    // length 0.
                    char[] block = new char[(meta.length() + 15) / 16 * 16];
                    meta.getChars(0, meta.length(), block, 0);
                    // With icy-metaint 1, one audio byte (the \0) precedes each metadata length
                    // byte and block; Last.fm gets a bare 200 with the JSON.
                    socket.getOutputStream().write((lfm ? "HTTP/1.0 200 OK\r\n\r\n" + lastFm.replace('\'', '"')
                            : "HTTP/1.0 200 OK\r\nicy-name: Test FM\r\nicy-metaint: 1\r\n\r\n\0" + (char) (block.length / 16)
                            + new String(block)).getBytes(ISO_8859_1));
                } catch (IOException | RuntimeException e) {
                    // closed, or a client that sent nothing
                }
            }
        });
        // A daemon thread does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        // Routes HTTP traffic that honours the proxy properties to this server's port.
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        return server;
    }
}
