/*
 * Declares no members, so it holds no state and does nothing.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio;

public class ViewModeUtils {
}
