/*
 * Holds a song's lyrics and an id. setLyrics ignores null, and getLyrics returns the text "null"
 * while no lyrics are set.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Models;

public class LyricSong {

    int id;

    String lyrics;

    public void setLyrics(String lyrics) {
        if (lyrics != null)
            this.lyrics = lyrics;

    }

    public String getLyrics() {
        return (lyrics != null) ? lyrics : "null";
    }
}
