/*
 * Names the three states a player can report: playing, paused and stopped.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Player;

public enum PlayBackStatus {
    PLAYING ,PAUSED, STOPPED;
}
