/*
 * Drives the whole app under Robolectric. It launches the splash screen, follows it to the main
 * activity, taps play and lets things run for a set time. It then prints the toolbar, the tabs,
 * the current song, the played-songs and news rows, and saves a picture of the screen. Each wait
 * goes through AppHost.run, which advances the main looper and gives background threads real time.
 * The results are printed and never asserted.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.MainActivity;
import es.torlatec.androidapps.radiostations.heavymetalradio.Activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the app as Android would, on the local internet stand-in,
 * presses play, runs for -Drun.seconds and prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void run() throws Exception {
        // Read from the run.seconds system property, with a default of 20; -Drun.seconds=5 gives
        // playback 5000 ms.
        long seconds = Long.getLong("run.seconds", 20);
        // Must come before the launch, so the app's first requests already go through the local
        // proxy.
        AppHost.useLocalInternet();
        Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Gives the splash screen time to start MainActivity. follow throws if it was not started.
        AppHost.run(1000);
        MainActivity main = AppHost.follow(MainActivity.class);
        AppHost.run(1000);
        main.findViewById(R.id.player_button_play).performClick();
        AppHost.run(seconds * 1000);
        ViewPager pager = main.findViewById(R.id.pager);
        TabLayout tabs = main.findViewById(R.id.tabs);
        System.out.println("toolbar:     " + text(main.findViewById(R.id.toolbar_title)));
        System.out.println("tabs:        " + tabs.getTabCount() + ", selected " + tabs.getSelectedTabPosition());
        System.out.println("now playing: " + text(main.findViewById(R.id.text_song)));
        // Page 0 holds the played songs and page 2 the news. The news page gets 3000 ms to fetch
        // and parse its feed.
        for (int page : new int[]{0, 2}) {
            pager.setCurrentItem(page);
            AppHost.run(page == 2 ? 3000 : 500);
            // The list may not be inflated yet, so the loop checks for null and prints no rows in
            // that case.
            RecyclerView list = main.findViewById(page == 0 ? R.id.played_media_recycler : R.id.list);
            System.out.println(page == 0 ? "played songs:" : "news:");
            for (int i = 0; list != null && i < list.getChildCount(); i++)
                System.out.println("  " + text(list.getChildAt(i)));
        }
        // Page 1 is the one left on screen for the picture.
        pager.setCurrentItem(1);
        AppHost.run(500);
        // Drawing can fail where native graphics are not available. Catching Throwable also covers
        // errors such as a missing native library, and the text output above is already printed.
        try {
            View screen = main.getWindow().getDecorView();
            // Sized to the decor view. If the view has not been measured, the call throws inside
            // this try.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // Cross-fades start at their first frame: draw one, let them run, then draw the picture.
            screen.draw(new Canvas(bitmap));
            AppHost.run(500);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory.
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen:      target/screen.png");
        } catch (Throwable e) {
            System.out.println("screen:      not drawn here (" + e + ")");
        }
    }

    /** The texts of a view and its children, joined. */
    static String text(View view) {
        // A TextView gives its text, a group joins its children's texts with spaces, and any other
        // view gives an empty string.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            s.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
        return s.toString().trim();
    }
}
