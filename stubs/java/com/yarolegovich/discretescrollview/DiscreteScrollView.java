// Stand-in for the DiscreteScrollView library: a horizontal RecyclerView that settles with one card centred.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final List<ScrollStateChangeListener<ViewHolder>> listeners = new ArrayList<>();
    private ScaleTransformer itemTransformer;
    private int transitionTimeMillis = 150;
    private int flingThreshold;
    private int currentItem;
    private boolean scrolling;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout uses a plain horizontal LinearLayoutManager with a LinearSnapHelper, not the
        // library's own layout manager, so card offsets, side padding, centring and the current
        // item are all worked out in this class.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<ViewHolder> listener) {
        listeners.add(listener);
    }

    /**
     * Accepts only a ScaleTransformer, where the library takes any DiscreteScrollItemTransformer.
     */
    public void setItemTransformer(ScaleTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformer();
    }

    // Time a move of one card takes.
    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    // Fling speed, in pixels per second, from which a fling moves on one card.
    public void setSlideOnFlingThreshold(int threshold) {
        flingThreshold = threshold;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void smoothScrollToPosition(final int position) {
        View centre = snapHelper.findSnapView(getLayoutManager());
        if (centre == null || (getChildAdapterPosition(centre) == position && isSettled(centre))) {
            // Nothing laid out or nothing to move: report the end once the caller has returned.
            if (centre == null) {
                scrollToPosition(position);
            }
            post(() -> notifyScrollEnd(findViewHolderForAdapterPosition(position), position));
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                View child = getChildAt(0);
                int cardWidth = child != null && child.getWidth() > 0 ? child.getWidth() : Math.max(1, getWidth());
                return Math.max(1, (int) ((long) transitionTimeMillis * Math.abs(dx) / cardWidth));
            }
        };
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Slower flings return false, so the scroll stops and the snap helper centres the nearest card.
        if (Math.abs(velocityX) < flingThreshold || getAdapter() == null) {
            return false;
        }
        int target = currentItem + (velocityX > 0 ? 1 : -1);
        smoothScrollToPosition(Math.max(0, Math.min(getAdapter().getItemCount() - 1, target)));
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Side padding as wide as the space beside one card lets the first and last cards reach the centre.
        if (getChildCount() > 0) {
            final int padding = Math.max(0, (getWidth() - getChildAt(0).getWidth()) / 2);
            if (padding != getPaddingLeft()) {
                post(() -> {
                    setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
                    scrollToPosition(currentItem);
                });
            }
        }
        applyItemTransformer();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyItemTransformer();
        View centre = snapHelper.findSnapView(getLayoutManager());
        if (centre == null || listeners.isEmpty()) {
            return;
        }
        ViewHolder currentHolder = findViewHolderForAdapterPosition(currentItem);
        float scrollPosition = 0f;
        if (currentHolder != null) {
            scrollPosition = Math.max(-1f, Math.min(1f, -offsetFromCentre(currentHolder.itemView)));
        }
        int newPosition = getChildAdapterPosition(centre);
        for (ScrollStateChangeListener<ViewHolder> listener : listeners) {
            listener.onScroll(scrollPosition, currentItem, newPosition, currentHolder, getChildViewHolder(centre));
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (!scrolling && state != SCROLL_STATE_IDLE) {
            scrolling = true;
            ViewHolder holder = findViewHolderForAdapterPosition(currentItem);
            for (ScrollStateChangeListener<ViewHolder> listener : listeners) {
                listener.onScrollStart(holder, currentItem);
            }
        } else if (state == SCROLL_STATE_IDLE) {
            View centre = snapHelper.findSnapView(getLayoutManager());
            // When the card is off centre the snap helper moves it next, and the end is told after that.
            if (centre != null && isSettled(centre)) {
                notifyScrollEnd(getChildViewHolder(centre), getChildAdapterPosition(centre));
            }
        }
    }

    private void notifyScrollEnd(ViewHolder holder, int position) {
        currentItem = position;
        scrolling = false;
        for (ScrollStateChangeListener<ViewHolder> listener : listeners) {
            listener.onScrollEnd(holder, position);
        }
    }

    private boolean isSettled(View view) {
        int[] distance = snapHelper.calculateDistanceToFinalSnap(getLayoutManager(), view);
        return distance[0] == 0;
    }

    // Distance of a card's centre from the middle of the view, in card widths.
    private float offsetFromCentre(View child) {
        float middle = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        return (child.getLeft() + child.getWidth() / 2f - middle) / Math.max(1, child.getWidth());
    }

    private void applyItemTransformer() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemTransformer.transformItem(child, offsetFromCentre(child));
        }
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {

        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newHolder);
    }
}
