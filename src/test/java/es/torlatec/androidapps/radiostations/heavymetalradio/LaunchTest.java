package es.torlatec.androidapps.radiostations.heavymetalradio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.MainActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.SplashScreenActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.App.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchCountsTheVisitLoadsStationsAndMovesOnToMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        AppHost.run(500);
        assertEquals(1, MyApp.getNumberOfVisits());
        assertEquals(20, MyApp.getRadios().size());
        assertEquals("fan", MyApp.getAdsProvider());
        MainActivity main = AppHost.follow(MainActivity.class);
        AppHost.run(500);
    }
}
