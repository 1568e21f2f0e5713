package es.torlatec.androidapps.radiostations.heavymetalradio.Activities;

import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the detail screens; subclasses set the layout and assign the header image to thumb.
 */
public class DetailActivity extends AppCompatActivity {

    protected ImageView thumb;
}
