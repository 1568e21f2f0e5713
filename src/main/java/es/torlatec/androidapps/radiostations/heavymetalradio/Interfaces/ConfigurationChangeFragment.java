package es.torlatec.androidapps.radiostations.heavymetalradio.Interfaces;

/**
 * Marks a fragment that does not need to restore its state on a configuration change.
 */
public interface ConfigurationChangeFragment {

}
