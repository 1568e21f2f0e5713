package es.torlatec.androidapps.radiostations.heavymetalradio.Interfaces;

/**
 * Implemented by fragments that declare the permissions they depend on.
 */
public interface PermissionsFragment {
  /**
   * Must return the permissions required by this fragment.
   */
  public String[] requiredPermissions();

}
