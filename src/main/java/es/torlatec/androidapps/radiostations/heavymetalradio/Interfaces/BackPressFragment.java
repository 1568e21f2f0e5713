package es.torlatec.androidapps.radiostations.heavymetalradio.Interfaces;

/**
 * Implemented by fragments that want a chance to consume a back press.
 */
public interface BackPressFragment {

 /**
   * Intercepts a back press. Return true, if the function consumed the back press.
   */
  boolean handleBackPress();

}
