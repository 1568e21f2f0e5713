/*
 * Declares an empty public class with no fields or methods.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.App.Ads;

public class AdBanner {}
