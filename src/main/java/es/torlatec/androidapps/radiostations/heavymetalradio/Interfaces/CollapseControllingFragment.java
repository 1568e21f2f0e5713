package es.torlatec.androidapps.radiostations.heavymetalradio.Interfaces;

/**
 * Fragment-side switches that control toolbar collapsing and toolbar elevation behaviour.
 */
public interface CollapseControllingFragment {


  /**
   * Should return true, if the fragment implements a collapsing toolbar.
   *
   * This is for cases where it either does not have one, or the collapse is controlled manually
   * by the fragment on certain events.
   */
  boolean supportsCollapse();

  /**
   * Should return true, if the elevation of the toolbar is supposed to be dynamic.
   *
   * In this case, the fragment needs to set it on the toolbar itself.
   */
  boolean dynamicToolbarElevation();

}
