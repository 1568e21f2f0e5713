package es.torlatec.androidapps.radiostations.heavymetalradio;

import com.squareup.picasso.PicassoProvider;

import es.torlatec.androidapps.radiostations.heavymetalradio.App.MyApp;

import org.robolectric.Robolectric;

/**
 * MyApp as the tests run it. Android creates the manifest's providers before onCreate, which
 * Robolectric leaves to the test; and Robolectric calls onTerminate after each test, which would end the JVM.
 */
public class TestApp extends MyApp {
    @Override
    public void onCreate() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
    }
}
