/*
 * Streams one internet radio station from a long-lived Android service and keeps a media session,
 * a playback notification and MyApp's playing flag in step with it. Each start command reads the
 * stream address from preferences and asks for audio focus. It then builds the media session and
 * the ExoPlayer once per service instance, enters the foreground and runs any action in the
 * intent. Notification buttons send intents back here, which become transport-control calls whose
 * session callbacks release, rebuild or stop the player. Focus changes, unplugged headphones,
 * phone calls and new-station broadcasts all act on the same player, static address and resume
 * flags.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Player;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import es.torlatec.androidapps.radiostations.heavymetalradio.App.MyApp;
import es.torlatec.androidapps.radiostations.heavymetalradio.Fragments.RadioStationsFragment;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.RadioStationUnit;
import es.torlatec.androidapps.radiostations.heavymetalradio.NetworkHandler;
import es.torlatec.androidapps.radiostations.heavymetalradio.NotificationHandler;
import es.torlatec.androidapps.radiostations.heavymetalradio.R;

import java.util.ArrayList;

/**
 * Started for playback and also bound through LocalBinder; it is both the audio focus listener and
 * a metadata output, though onMetadata only logs.
 */
public class RadioStationPlayer extends Service implements
        AudioManager.OnAudioFocusChangeListener,
        MetadataOutput {

    private final String CHANNEL_LOW_NAME = "LOW CHANNEL";
    /**
     * Intent actions carried by the notification's PendingIntents; playbackAction sets them, and
     * handleIncomingActions matches them, ignoring case, when the intent comes back through
     * onStartCommand.
     */
    public static final String ACTION_PLAY = "com.example.androidapps.radiostations.heavymetalradio.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.example.androidapps.radiostations.heavymetalradio.ACTION_PAUSE";
    public static final String ACTION_PREVIOUS = "com.example.androidapps.radiostations.heavymetalradio.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "com.example.androidapps.radiostations.heavymetalradio.ACTION_NEXT";
    public static final String ACTION_STOP = "com.example.androidapps.radiostations.heavymetalradio.ACTION_STOP";
    private final IBinder iBinder = new LocalBinder();
    private NotificationHandler notificationHandler;
    private MediaSessionManager mediaSessionManager;
    private MediaSession mediaSession;
    private MediaController.TransportControls transportControls;
    /**
     * Id of the playback notification; the foreground notification uses id 2, so notify calls here
     * never replace the foreground one.
     */
    private static final int NOTIFICATION_ID = 1;
    private NotificationManager manager;
    private AudioManager audioManager;
    /**
     * Stream address read by the player, the timer and the notification lookups; static, so it
     * outlives a destroyed instance. onStartCommand, the new-station receiver and onPlayFromUri
     * write it, and it must be set before initMediaPlayer parses it.
     */
    private static String radioip;
    private ArrayList<RadioStationUnit> radios;
    PlayerNotificationManager playerNotificationManager;
    SimpleExoPlayer exoPlayer;
    ProgressiveMediaSource mediaSource;
    DefaultRenderersFactory renderersFactory;
    DefaultExtractorsFactory extractorsFactory;
    DefaultBandwidthMeter bandwidthMeter;
    AdaptiveTrackSelection.Factory trackSelectionFactory;
    TrackSelector trackSelector;
    DefaultLoadControl loadControl;
    private PowerManager.WakeLock mWakeLock;
    Handler mainHandler;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * True only while a call has stopped playback that was running, so returning to idle restarts
     * the radio only in that case.
     */
    private boolean ongoingCall = false;
    AlarmManager alarmManager;
    CountDownTimer timer;
    NetworkHandler net;
    /**
     * Set by a transient focus loss when the radio was playing; cleared by stopMedia, pause and
     * the next focus gain.
     */
    boolean resumeOnFocusGain;
    private String radioName;
    /**
     * Last decoded cover; buildNotification does not reset it, so when no station matches, the
     * notification keeps the previous cover.
     */
    private Bitmap largeIcon = null;
    String album;
    String artist;
    String title;

    @Override
    public void onCreate() {
        super.onCreate();

        // If the station list can't be loaded, radios stays null and getMetadata passes null on
        // each tick.
        try {
            radios = MyApp.getRadiosWithBanners();
        } catch (Exception ignored) {
        }
        net = new NetworkHandler(this.getBaseContext());
        // The metadata timer starts here, before any player exists, so it ticks even while nothing
        // plays; play and pause later restart and cancel it.
        startTimer();
        // The notification manager must exist before buildNotification runs in onStartCommand, or
        // its notify call fails and is swallowed.
        createNotificationManager();
        callStateListener();
        // Both receivers are registered here and unregistered in onDestroy; unregistering a
        // receiver that was never registered throws, so the two calls belong together.
        registerBecomingNoisyReceiver();
        register_playNewAudio();
    }

    /**
     * Builds a fresh player on each call and starts it through play. Precondition: radioip is set,
     * since a null address makes Uri.parse throw before any player is built; onStartCommand
     * catches that.
     */
    private void initMediaPlayer() {
        Uri uri = Uri.parse(radioip);
        renderersFactory = new DefaultRenderersFactory(getApplicationContext());
        bandwidthMeter = new DefaultBandwidthMeter.Builder(getApplicationContext()).build();
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(getApplicationContext(), trackSelectionFactory);
        loadControl = new DefaultLoadControl();
        exoPlayer = new SimpleExoPlayer.Builder(getApplicationContext()).setTrackSelector(trackSelector)
                .setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(),
                "Exoplayer");
        extractorsFactory = new DefaultExtractorsFactory();
        mainHandler = new Handler();
        // A progressive source reads the address as one continuous stream rather than as segments
        // or a playlist.
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(uri));
        // Preparing here means play only has to set playWhenReady for audio to start once enough
        // data has buffered.
        exoPlayer.prepare(mediaSource);
        play();
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Log.d("METADATA:", metadata.toString());
    }

    private void startTimer() {
        // Ticks every 6000 ms, ten times a minute; the total length is so large that onFinish is
        // never reached in practice.
        timer = new CountDownTimer(999999999999999999L, 6000) {
            public void onTick(long millisUntilFinished) {
                // Errors from a tick are printed instead of thrown, since an exception escaping
                // onTick would reach the main thread, where onCreate built the timer, and end the
                // app.
                try {
                    try {
                        getMetadata();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            public void onFinish() {
            }
        }.start();
    }

    public void getMetadata() {
        // A new fragment object is made on every tick and handed the station list and current
        // address; no instance is kept between ticks.
        RadioStationsFragment radioStationsFragment = new RadioStationsFragment();
        radioStationsFragment.setMetadataText(radios, radioip);
    }

    /**
     * Same steps as stopMedia. ExoPlayer's stop drops the loaded media, so this player can't
     * simply resume; the play paths here build a new one.
     */
    private void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            try {
                // timer is null only after onDestroy, so the NullPointerException is ignored
                // there.
                timer.cancel();
            } catch (NullPointerException ignored) {
            }
            MyApp.setIsPlaying(false);
            // Clearing the resume flag keeps a later focus gain from restarting playback.
            resumeOnFocusGain = false;
        }
    }

    /**
     * Posts the playing notification before starting audio; with no player it changes nothing but
     * still records radioip as the now-playing address.
     */
    public void play() {
        if (exoPlayer != null) {
            buildNotification(PlayBackStatus.PLAYING);
            exoPlayer.setPlayWhenReady(true);
            try {
                // start on an existing timer restarts its countdown; after onDestroy the timer is
                // null and a new one is made instead.
                timer.start();
            } catch (NullPointerException ignored) {
                startTimer();
            }
            MyApp.setIsPlaying(true);
        }
        MyApp.getNowPlaying().setRadioIpPort(radioip);
    }

    public void stopMedia() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            try {
                timer.cancel();
            } catch (NullPointerException ignored) {
            }
            MyApp.setIsPlaying(false);
            resumeOnFocusGain = false;
        }
    }

    /**
     * Every step sits in one try, so with no player the first call throws, the rest is skipped,
     * and the playing flag and track selector keep their values. The fields are nulled so later
     * checks see no player.
     */
    public void release() {
        try {
            exoPlayer.stop();
            exoPlayer.release();
            try {
                timer.cancel();
            } catch (NullPointerException ignored) {
            }

            exoPlayer = null;
            trackSelector = null;
            MyApp.setIsPlaying(false);
        } catch (Exception ignored) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients receive the LocalBinder and call the public methods, such as play and
        // stopMedia, on this same instance.
        return iBinder;
    }

    @Override
    public int onStartCommand(Intent intentService, int flags, int startId) {
        // If reading the address throws, stopSelf is only requested; the method goes on, and
        // initMediaPlayer below can then fail on a missing address.
        try {
            radioip = MyApp.getRadioIpFromSharedPrederences();
        } catch (NullPointerException e) {
            stopSelf();
        }

        // Without focus the service stops and shows a paused notification; START_NOT_STICKY keeps
        // the system from recreating it after it is killed.
        if (!requestAudioFocus()) {
            stopSelf();
            buildNotification(PlayBackStatus.PAUSED);
            return START_NOT_STICKY;
        }
        // mediaSessionManager is set only by initMediaSession, so this block runs once per service
        // instance; later start commands skip to the foreground step and the action.
        if (mediaSessionManager == null) {
            try {
                initMediaSession();
                // The session comes first because play, called at the end of initMediaPlayer,
                // posts a notification that reads the session token, and buildNotification skips
                // posting without a session.
                initMediaPlayer();
            } catch (Exception e) {
                stopSelf();
            }
            buildNotification(PlayBackStatus.PLAYING);
        }
        // Runs on every start command; calling startForeground again with id 2 replaces the same
        // notification.
        startMyOwnForeground();

        // Runs after setup, so transportControls exists when a notification action arrives.
        handleIncomingActions(intentService);
        return START_NOT_STICKY;
    }

    private void startMyOwnForeground() {
        // radioName holds the station chosen by the last buildNotification, or null if none has
        // run yet.
        Notification.Builder builder = notificationHandler.createNotification(radioName, CHANNEL_LOW_NAME, false);
        Notification notification = builder
                .setOngoing(false).setContentTitle(getString(R.string.soundinbackground))
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Only a transient loss while playing sets this flag, so a gain after a permanent
                // loss, a pause or a start that never played does nothing.
                if (resumeOnFocusGain) {
                    if (exoPlayer == null) {
                        // The transient loss released the player, so a new one is built here, and
                        // initMediaPlayer starts it.
                        initMediaPlayer();
                    }
                    buildNotification(PlayBackStatus.PLAYING);
                    RadioStationsFragment.onNotificationButtonStopPressed();
                    resumeOnFocusGain = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // stopMedia clears resumeOnFocusGain, so a later gain won't restart after this
                // permanent loss.
                stopMedia();
                release();
                exoPlayer = null;
                buildNotification(PlayBackStatus.STOPPED);
                RadioStationsFragment.onNotificationButtonStopPressed();
                break;
            // Transient loss: playback stops, and resumes on the next gain if it was playing.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                try {
                    // The playing flag is read before stopMedia sets it false, and the resume flag
                    // is written after stopMedia clears it; in any other order it would always end
                    // up false.
                    boolean wasPlaying = MyApp.isIsPlaying();
                    stopMedia();
                    release();
                    resumeOnFocusGain = wasPlaying;
                    buildNotification(PlayBackStatus.STOPPED);
                    RadioStationsFragment.onNotificationButtonStopPressed();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
            // Ducking drops the volume to 0.15, then restores it to 0.5 at 2.9 s, 0.8 at 3.2 s and
            // 1.0 at 3.5 s, while the stream goes on playing. The runnables read exoPlayer when
            // they run, not when they are posted, and skip it once it has been released.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                try {
                    try {
                        // With no player this throws, so no restores are posted, and the
                        // notification is still rebuilt as playing.
                        exoPlayer.setVolume(0.15f);

                        new Handler().postDelayed(() -> { if (exoPlayer != null) exoPlayer.setVolume(0.5f); }, 2900);
                        new Handler().postDelayed(() -> { if (exoPlayer != null) exoPlayer.setVolume(0.8f); }, 3200);
                        new Handler().postDelayed(() -> { if (exoPlayer != null) exoPlayer.setVolume(1.0f); }, 3500);

                    } catch (NullPointerException ignored) {
                    }
                    buildNotification(PlayBackStatus.PLAYING);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private boolean requestAudioFocus() {
        // Asks for full, lasting focus on the music stream through the listener-based call, and
        // stores audioManager, which removeAudioFocus needs.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN));
    }

    private boolean removeAudioFocus() {
        // Returns false without calling the system when focus was never requested, since
        // audioManager is still null then.
        return (audioManager != null) && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * ACTION_AUDIO_BECOMING_NOISY arrives when audio is about to move from headphones to the
     * speaker; playback stops but the player object is kept until a later play rebuilds it.
     */
    private final BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopMedia();
            buildNotification(PlayBackStatus.STOPPED);
            RadioStationsFragment.onNotificationButtonStopPressed();
        }
    };

    private void registerBecomingNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }

    /**
     * Handles the new-station broadcast: the address is re-read from preferences, the old player
     * released and a new one built, which starts playing.
     */
    private final BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            radioip = MyApp.getRadioIpFromSharedPrederences();
            try {
                buildNotification(PlayBackStatus.STOPPED);
                release();
            } catch (IllegalStateException ignored) {
            }
            initMediaPlayer();
            // Focus is requested after the new player has already started, and the result is not
            // checked.
            requestAudioFocus();
            playbackAction(1);
        }

        @Override
        public IBinder peekService(Context myContext, Intent service) {
            return super.peekService(myContext, service);
        }
    };

    /**
     * A ringing or answered call stops playback while the radio plays. When the phone returns to
     * idle after such a call, the stopped player is released and a new one is built and starts
     * playing.
     */
    private void callStateListener() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        // Answering a ringing call comes here a second time, with the radio
                        // already stopped.
                        if (MyApp.isIsPlaying()) {
                            stopMedia();
                            RadioStationsFragment.onNotificationButtonStopPressed();
                            ongoingCall = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (ongoingCall) {
                            ongoingCall = false;
                            release();
                            initMediaPlayer();
                            RadioStationsFragment.onNotificationButtonStopPressed();
                        }
                        break;
                }
            }
        };
        try {
            // If the call-state subscription is refused with a SecurityException, the service runs
            // on without stopping for calls.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void register_playNewAudio() {
        // Fires only for the fragment's new-station action string.
        IntentFilter filter = new IntentFilter(RadioStationsFragment.Broadcast_PLAY_NEW_AUDIO);
        registerReceiver(playNewAudio, filter);
    }


    /**
     * Hands the service object itself to clients bound in the same process, so they call its
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public RadioStationPlayer getService() {
            return RadioStationPlayer.this;
        }
    }

    private void initMediaSession() throws RemoteException {
        // mediaSessionManager doubles as the already-built flag here and in onStartCommand, so a
        // second call does nothing.
        if (mediaSessionManager != null) return;
        mediaSessionManager = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
        mediaSession = new MediaSession(getBaseContext(), "AudioPlayer");
        // These controls drive this session's own callback below, so handleIncomingActions reaches
        // onPlay, onPause and onStop through them.
        transportControls = mediaSession.getController().getTransportControls();
        mediaSession.setActive(true);
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Metadata is set before the callback is attached, from the radioip read in
        // onStartCommand.
        updateMetaData();
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                // Play always starts from a new player on the current address, since a paused
                // player has been stopped and can't simply resume.
                release();
                initMediaPlayer();
                buildNotification(PlayBackStatus.PLAYING);
                RadioStationsFragment.onNotificationButtonStopPressed();

            }

            @Override
            public void onPause() {
                super.onPause();
                // The player object stays in place here; handleIncomingActions also calls release
                // for a pause that came from the notification.
                pause();
                buildNotification(PlayBackStatus.PAUSED);
                RadioStationsFragment.onNotificationButtonStopPressed();
            }

            @Override
            public void onStop() {
                super.onStop();
                // All notifications are cancelled, then the stopped one is posted again; onDestroy
                // cancels everything once more.
                removeNotification();
                buildNotification(PlayBackStatus.STOPPED);
                RadioStationsFragment.onNotificationButtonStopPressed();
                stopMedia();
                release();
                // stopSelf leads to onDestroy, which unregisters the receivers and drops focus and
                // the session.
                stopSelf();
            }

            @Override
            public void onSeekTo(long position) {
                super.onSeekTo(position);
            }

            @Override
            public void onPlayFromUri(Uri uri, Bundle extras) {
                super.onPlayFromUri(uri, extras);
                // The given address replaces the shared static one, so later metadata and
                // notification lookups use it too; no notification is rebuilt here.
                radioip = uri.toString();
                release();
                initMediaPlayer();
            }
        });
    }

    private void updateMetaData() {
        // Finds the station whose address matches radioip and puts its cover, name, album and
        // track into the session metadata; with no match or a null list, no metadata is set.
        ArrayList<RadioStationUnit> radios = MyApp.getRadiosWithBanners();
        if (radios != null) {
            for (RadioStationUnit radio : radios) {
                if (radio.getRadioIpPort() != null) {
                    if (radio.matchRadioIp(radioip)) {
                        if (MyApp.getNowPlaying().getAlbumImageUrl() != null) {
                            try {
                                if (!MyApp.getNowPlaying().getAlbumImageUrl().equals("radioDrawable")) {
                                    Glide.with(getBaseContext())
                                            .asBitmap()
                                            .load(MyApp.getNowPlaying().getAlbumImageUrl())
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .submit();
                                } else {
                                    BitmapFactory.decodeResource(getResources(), radio.getCoverResource());
                                }
                            } catch (OutOfMemoryError ignored) {
                            }
                        } else {
                            try {
                                BitmapFactory.decodeResource(getResources(), radio.getCoverResource());
                            } catch (OutOfMemoryError ignored) {
                            }
                        }
                    Bitmap image = BitmapFactory.decodeResource(this.getResources(), radio.getCoverResource());

                        // The station name goes under the artist key, and the now-playing album
                        // and track under album and title; if more than one station matches, the
                        // last one's metadata stays.
                        mediaSession.setMetadata(new MediaMetadata.Builder()
                                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, image)
                                .putString(MediaMetadata.METADATA_KEY_ARTIST, radio.getRadioStationName())
                                .putString(MediaMetadata.METADATA_KEY_ALBUM, MyApp.getNowPlaying().getAlbum())
                                .putString(MediaMetadata.METADATA_KEY_TITLE, MyApp.getNowPlaying().getTrack())
                                .build());
                    } else {
                        try {
                            BitmapFactory.decodeResource(getResources(), radio.getCoverResource());
                        } catch (OutOfMemoryError ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the status to one button: PLAYING shows a pause icon with request 1 (ACTION_PAUSE),
     * PAUSED and STOPPED show a play icon with request 0 (ACTION_PLAY), and any other status shows
     * a pause icon with no action.
     */
    public void buildNotification(PlayBackStatus playbackStatus) {
        // Any RuntimeException, such as a null station list or no media session yet, is swallowed
        // and leaves the shown notification as it was.
        try {
            int notificationAction = android.R.drawable.ic_media_play;
            PendingIntent play_pauseAction = null;

            if (playbackStatus == PlayBackStatus.PLAYING) {
                notificationAction = android.R.drawable.ic_media_pause;
                play_pauseAction = playbackAction(1);
            } else if (playbackStatus == PlayBackStatus.PAUSED) {
                play_pauseAction = playbackAction(0);
            } else if (playbackStatus == PlayBackStatus.STOPPED) {
                play_pauseAction = playbackAction(0);
            } else {
                notificationAction = android.R.drawable.ic_media_pause;
            }

            ArrayList<RadioStationUnit> radios = MyApp.getRadiosWithBanners();
            // Name, artist and album are reset on each call; artist and album stay empty, so the
            // content text and info lines are blank.
            radioName = "";
            artist = "";
            album = "";
            // A notification is posted under id 1 for every station with an address, each
            // replacing the last, and radioName keeps the match once found. With stations A, B and
            // C where B matches, A posts an empty title, B and C post B's name, and B's is what
            // stays.
            for (RadioStationUnit radio : radios) {
                if (radio.getRadioIpPort() != null) {
                    if (radio.matchRadioIp(radioip)) {
                        try {
                            largeIcon = BitmapFactory.decodeResource(getResources(), radio.getCoverResource());
                        } catch (OutOfMemoryError ignored) {
                        }
                        radioName = radio.getRadioStationName();
                    }
                    Notification.Builder notificationBuilder = notificationHandler.createNotification(radioName, "", false);
                    // Only action 0, the single play or pause button, shows in the compact view.
                    Notification.Builder notification = notificationBuilder
                            .setShowWhen(false)
                            .setStyle(new Notification.MediaStyle()
                                    .setMediaSession(mediaSession.getSessionToken())
                                    .setShowActionsInCompactView(0))
                            .setLargeIcon(largeIcon)
                            .setSmallIcon(android.R.drawable.stat_sys_headset)
                            .setContentTitle(radioName)
                            .addAction(notificationAction, "stop", play_pauseAction)
                            .setContentText(artist)
                            .setContentInfo(album)
                            .setOngoing(false);
                    // Sound is cleared so reposting on every state change, and for every station
                    // in the loop, stays silent.
                    notification.setSound(null, null);
                    try {
                        manager.notify(NOTIFICATION_ID, notification.build());
                    } catch (OutOfMemoryError ignored) {
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

    private void createNotificationManager() {
        // Must run before any buildNotification or removeNotification, since both use manager;
        // onCreate does it before registering the receivers that call them.
        notificationHandler = new NotificationHandler(getBaseContext());
        manager = notificationHandler.getManager();
    }

    public void removeNotification() {
        // Cancels every notification the app has posted through this manager.
        manager.cancelAll();
    }

    private PendingIntent playbackAction(int actionNumber) {
        // Each intent targets this service, so a tap arrives in onStartCommand and then in
        // handleIncomingActions.
        Intent playbackAction = new Intent(getBaseContext(), RadioStationPlayer.class);
        switch (actionNumber) {
            case 0:
                playbackAction.setAction(ACTION_PLAY);
                // The action number is also the request code, so each action keeps its own
                // PendingIntent.
                return PendingIntent.getService(getBaseContext(), actionNumber, playbackAction, 0);
            case 1:
                playbackAction.setAction(ACTION_PAUSE);
                return PendingIntent.getService(getBaseContext(), actionNumber, playbackAction, 0);
            case 2:
                playbackAction.setAction(ACTION_NEXT);
                return PendingIntent.getService(getBaseContext(), actionNumber, playbackAction, 0);
            case 3:
                playbackAction.setAction(ACTION_PREVIOUS);
                return PendingIntent.getService(getBaseContext(), actionNumber, playbackAction, 0);
            case 4:
                playbackAction.setAction(ACTION_STOP);
                return PendingIntent.getService(getBaseContext(), actionNumber, playbackAction, 0);
            default:
                break;
        }
        // Numbers outside 0 to 4 return null, which gives a button that does nothing.
        return null;
    }

    private void handleIncomingActions(Intent playbackAction) {
        // Intents without an action, such as a plain start, only set up playback and then return
        // here.
        if (playbackAction == null || playbackAction.getAction() == null) return;
        String actionString = playbackAction.getAction();
        if (actionString.equalsIgnoreCase(ACTION_PLAY)) {
            buildNotification(PlayBackStatus.PLAYING);
            // The notification is updated first, then the session's onPlay releases and rebuilds
            // the player.
            transportControls.play();
        } else if (actionString.equalsIgnoreCase(ACTION_PAUSE)) {
            buildNotification(PlayBackStatus.PAUSED);
            transportControls.pause();
            // Releasing drops the stopped player, so the next play builds a new one from radioip.
            release();
        } else if (actionString.equalsIgnoreCase(ACTION_NEXT)) {

        } else if (actionString.equalsIgnoreCase(ACTION_PREVIOUS)) {

        } else if (actionString.equalsIgnoreCase(ACTION_STOP)) {
            buildNotification(PlayBackStatus.STOPPED);
            // The session's onStop tears down playback and stops the service.
            transportControls.stop();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown undoes onCreate and onStartCommand: player, call listener, notifications, both
        // receivers, focus and session.
        release();
        stopSelf();
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        removeNotification();
        unregisterReceiver(becomingNoisyReceiver);
        unregisterReceiver(playNewAudio);
        removeAudioFocus();
        if (mediaSession != null) mediaSession.release();
        // timer is set to null, so a bound client calling play after this gets a new timer through
        // the NullPointerException path.
        timer.cancel();
        timer = null;
        // Passing true also removes the foreground notification posted under id 2.
        stopForeground(true);
        super.onDestroy();
    }
}
