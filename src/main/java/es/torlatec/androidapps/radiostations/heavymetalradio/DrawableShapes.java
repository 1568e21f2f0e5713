package es.torlatec.androidapps.radiostations.heavymetalradio;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class DrawableShapes {

    private final Context context;
    private final RecyclerView recyclerView;

    public DrawableShapes(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * Draws the theme's list divider as a horizontal line under each row of a vertical list.
     */
    public void addHorizontalDecorationToRecyclerView() {
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }
}
