/*
 * Picks the station whose address matches a given IP and port, reads the live stream's metadata
 * once through an FFmpeg retriever, and writes the station name, artist, track and a combined
 * label into the NowPlaying holder obtained from MyApp. All of this runs inside the constructor,
 * in a fixed order: find the station, read the stream, then release the retriever. The artist and
 * track then feed a Last.fm track.getInfo request. Its listener writes album cover URLs onto the
 * stations in the list and onto the same holder.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Player;

import android.content.Context;

import com.ag.lfm.LfmError;
import com.ag.lfm.LfmParameters;
import com.ag.lfm.LfmRequest;
import com.ag.lfm.api.LfmApi;

import es.torlatec.androidapps.radiostations.heavymetalradio.App.MyApp;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.RadioStationUnit;
import es.torlatec.androidapps.radiostations.heavymetalradio.R;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class RadioStationManager {
    private ArrayList<RadioStationUnit> radios;
    private RadioStationUnit nowPlayingRadio;
    private String radioAndSong;
    private FFmpegMediaMetadataRetriever mmr;
    private String radioIpPort;
    private Context context;

    /**
     * Mutable holder for the current station and song; the manager fills it and callers read it
     * through getPlaying(). Any field may still be null when no metadata was read.
     */
    public static class NowPlaying {
        private RadioStationUnit nowPlayingStation;
        private String album;
        private String artist;
        private String radioName;
        private String radioIpPort;
        private String streamTitle;
        private String track;
        private String albumImageUrl;
        private int radioCoverDrawable;
        private String radioAndSong;

        public NowPlaying(){}

        public NowPlaying(String radioName, String streamName){
            this.radioName = radioName;
            streamTitle = streamName;
        }

        /**
         * Null-safe name match, so two null names count as the same station.
         */
        public boolean isPlaying(String otherName){
            return Objects.equals(otherName, radioName);
        }

        public String getRadioName() {
            return radioName;
        }

        public String getRadioIpPort() {
            return radioIpPort;
        }

        public void setRadioIpPort(String radioIpPort) {
            this.radioIpPort = radioIpPort;
        }

        public void setRadioName(String radioName) {
            this.radioName = radioName;
        }

        public String getStreamTitle() {
            return streamTitle;
        }

        public void setStreamTitle(String streamTitle) {
            this.streamTitle = streamTitle;
        }

        public String getAlbumImageUrl() {
            return albumImageUrl;
        }

        public void setAlbumImageUrl(String albumImageUrl) {
            this.albumImageUrl = albumImageUrl;
        }

        public String getAlbum() {
            return album;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public int getRadioCoverDrawable() {
            return radioCoverDrawable;
        }

        public void setRadioCoverDrawable(int radioCoverDrawable) {
            this.radioCoverDrawable = radioCoverDrawable;
        }

        public RadioStationUnit getNowPlayingStation() {
            return nowPlayingStation;
        }

        public void setNowPlayingStation(RadioStationUnit nowPlayingStation) {
            this.nowPlayingStation = nowPlayingStation;
        }

        public String getRadioAndSong() {
            return radioAndSong;
        }

        public void setRadioAndSong(String radioAndSong) {
            this.radioAndSong = radioAndSong;
        }

        public String getArtist() {
            return artist;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public String getTrack() {
            return track;
        }

        public void setTrack(String track) {
            this.track = track;
        }
    }

    public RadioStationManager(){}

    /**
     * Obtained from MyApp rather than created here, so values written by the constructor and by
     * the Last.fm listener land in that shared holder.
     */
    private NowPlaying nowPlayingRadioMetadata;

    public RadioStationManager(ArrayList<RadioStationUnit> list, String initialRadioIpPort) {
        this.radios = list;
        this.radioIpPort = initialRadioIpPort;
        nowPlayingRadioMetadata = MyApp.getNowPlaying();
        nowPlayingRadioMetadata.setRadioIpPort(radioIpPort);
        // Retry creating the retriever if the native library fails to load
        try {
            mmr = new FFmpegMediaMetadataRetriever();
        }catch (UnsatisfiedLinkError e0){
            try {
                mmr = new FFmpegMediaMetadataRetriever();
            }catch (UnsatisfiedLinkError e1){
                try {
                    mmr = new FFmpegMediaMetadataRetriever();
                }catch (UnsatisfiedLinkError e2){
                    try {
                        mmr = new FFmpegMediaMetadataRetriever();
                    }catch (Exception e3){
                        e3.printStackTrace();
                    }
                }

            }

        }

        // Must run before setTrackMetaData, which reads whatever station this picked; if none
        // matched, getNowPlayingRadio hands it an empty unit.
        setNowPlayingRadio();

        setTrackMetaData(getNowPlayingRadio());
        // The retriever serves only the single read above; setTrackMetaData is private and called
        // only here, so nothing reads from it afterwards.
        mmr.release();
    }

    public NowPlaying getPlaying() {
        return nowPlayingRadioMetadata;
    }


    /**
     * Never returns null: with no matched station it builds a new empty unit on every call, so
     * changes made to that unit are not kept.
     */
    public RadioStationUnit getNowPlayingRadio() {
        if (nowPlayingRadio != null)
            return nowPlayingRadio;
        else
            return new RadioStationUnit();
    }

    public String getNowPlayingRadioAndSong() {
        return radioAndSong;
    }

    /**
     * Scans every station without stopping, so if several match the IP and port the last one in
     * the list wins. With no match, the previous choice (initially null) stays. Null addresses are
     * skipped before matchRadioIp is called.
     */
    public void setNowPlayingRadio() {
        for (RadioStationUnit r: radios) {
            if (r.getRadioIpPort() != null && r.matchRadioIp(radioIpPort))
                nowPlayingRadio = r;
        }
    }

    /**
     * Called once from the constructor, while the retriever is still open.
     */
    private void setTrackMetaData(RadioStationUnit nowPlayingRadio) {
        String radioName;
        String streamTitle;
        try {
            try {
                // On any failure to open the stream, the label falls back to the app name and the
                // rest of the holder keeps its old values.
                mmr.setDataSource(nowPlayingRadio.getRadioIpPort());

            } catch (Exception e) {
                e.printStackTrace();
                radioAndSong = MyApp.getAppContext().getString(R.string.app_name);
                nowPlayingRadioMetadata.setRadioAndSong(radioAndSong);
                return;
            }
            // A key the stream does not send comes back null; the outer catch of
            // NullPointerException then absorbs the failure in split or toUpperCase.
            radioName = mmr.getMetadata().getAll().get("icy-name");
            streamTitle = mmr.getMetadata().getAll().get("StreamTitle");
            // "Metallica - One" gives ["Metallica", "One"]. A title without " - " gives one part,
            // so parts.get(1) throws and the holder is left unchanged, as it is when the stream
            // sends no name or no title.
            ArrayList<String> parts = splitString(streamTitle);

            try {
                String artist = parts.get(0);
                String track = parts.get(1);

                // For name "rock fm" and title "Metallica - One" this gives "ROCK FM | Metallica -
                // One". The lookup starts before the holder gets the new station, so if its
                // listener runs first it compares against the station the holder held before.
                radioAndSong = radioName.toUpperCase() +  " | " + streamTitle;
                setLastFmMetadata(artist, track);

                nowPlayingRadioMetadata.setNowPlayingStation(nowPlayingRadio);
                nowPlayingRadioMetadata.setRadioName(radioName);
                nowPlayingRadioMetadata.setStreamTitle(streamTitle);

                nowPlayingRadioMetadata.setRadioCoverDrawable(nowPlayingRadio.getCoverResource());
                nowPlayingRadioMetadata.setArtist(artist);
                nowPlayingRadioMetadata.setTrack(track);
                nowPlayingRadioMetadata.setRadioAndSong(radioAndSong);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e){
            e.printStackTrace();
        }

    }

    /**
     * Sends the pair to Last.fm's track.getInfo and, on success, walks the album's image list to
     * set cover URLs.
     */
    private void setLastFmMetadata(String artist, String track) {
        LfmParameters parameters = new LfmParameters();
        parameters.put("artist", artist);
        parameters.put("track", track);

        LfmApi.track().getInfo(parameters).executeWithListener(new LfmRequest.LfmRequestListener() {
            @Override
            public void onComplete(JSONObject track) {
                JSONArray images;
                try {
                    // A missing track, album or image key throws JSONException, handled below by
                    // clearing every station's cover URL.
                    images = track.getJSONObject("track").getJSONObject("album").getJSONArray("image");

                    if (images.length() > 0) {
                        for (int y = 0; y < images.length(); y++){
                            // Each entry is re-parsed from its string form into its own JSONObject
                            // before its size is read.
                            JSONObject image = new JSONObject(images.get(y).toString());
                            String size = image.getString("size");
                            // contains("large") alone also matches "extralarge", while sizes such
                            // as small or medium take the else branch. Entries are handled in
                            // array order and each can overwrite the holder's image URL, so the
                            // last entry decides it: a non-large entry after a large one resets it
                            // to "radioDrawable".
                            if (size.contains("extralarge") || size.contains("large")) {
                                for (RadioStationUnit r : radios) {
                                    // With no station recorded in the holder, every station gets
                                    // the URL; otherwise only the matching station does and the
                                    // rest are cleared to an empty string.
                                    if (nowPlayingRadioMetadata.getNowPlayingStation() == null || r.equals(nowPlayingRadioMetadata.getNowPlayingStation())) {
                                        r.setCoverUrl(image.getString("#text"));
                                        if (!nowPlayingRadioMetadata.getAlbumImageUrl().equals(image.getString("#text")))
                                            nowPlayingRadioMetadata.setAlbumImageUrl(image.getString("#text"));
                                    } else {
                                        r.setCoverUrl("");
                                    }
                                }
                            } else {
                                // Stores the marker string "radioDrawable" in place of a URL; it
                                // is also used when the image list is empty.
                                nowPlayingRadioMetadata.setAlbumImageUrl("radioDrawable");
                            }
                        }
                    }
                    else
                        nowPlayingRadioMetadata.setAlbumImageUrl("radioDrawable");

                } catch (JSONException e) {
                    for (RadioStationUnit r : radios) {
                        r.setCoverUrl("");
                    }
                    e.printStackTrace();
                }
            }

            // Request failures are dropped, so the holder keeps its previous album image URL.
            @Override
            public void onError(LfmError error) {

            }
        });
    }

    /**
     * Splits on " - " and trims each piece, so "Metallica - One - Live" gives three parts, of
     * which the caller uses only the first two. String.split drops trailing empty pieces, so
     * "Metallica - " gives one part and a title of just " - " gives none; both make the caller's
     * get throw.
     */
    private ArrayList<String> splitString(String phrase) {
        ArrayList<String> partsArray = new ArrayList<>();
        String[] parts = phrase.split(" - ");
        String part;
        for (String p: parts) {
            part = p.trim();
            partsArray.add(part);
        }
        return partsArray.size() > 0 ? partsArray : new ArrayList<>();
    }
}
