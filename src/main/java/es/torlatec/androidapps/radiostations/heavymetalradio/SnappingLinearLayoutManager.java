/*
 * A LinearLayoutManager whose smoothScrollToPosition stops with the target item against the start
 * edge (top or left), instead of scrolling only as far as needed to bring it into view.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smooth scroll stops with the target item at the start.
 */
public class SnappingLinearLayoutManager extends LinearLayoutManager {

    public SnappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Both snap preferences are overridden, so the start edge is used whichever orientation
        // the manager was built with.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        // A new scroller is made on each call, and it is given the position to aim for.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
