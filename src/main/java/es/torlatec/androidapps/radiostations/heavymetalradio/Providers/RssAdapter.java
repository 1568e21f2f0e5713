/*
 * Feeds a RecyclerView from a caller-owned item list. The mode decides whether it shows item rows,
 * one empty-state row or one loading row, and the view types reuse the mode constants. The caller
 * changes what is shown by setting the mode and notifying. Because the list is read in place,
 * adding to it and then calling setModeAndNotify shows the new items. Tapping a row passes that
 * row's item to the listener.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Providers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import es.torlatec.androidapps.radiostations.heavymetalradio.R;

import java.util.ArrayList;

/**
 * News list. Mode 1 shows the items (or the empty state when there are none), mode 2 the empty
 * state and mode 3 a loading row. With hasMore a loading row follows the items.
 */
public class RssAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int MODE_LIST = 1;
    public static final int MODE_EMPTY = 2;
    public static final int MODE_LOADING = 3;

    private final ArrayList<RSSItem> items;
    private final OnItemRssClickListener listener;
    /**
     * Starts in loading mode, so a single spinner row shows before any data arrives.
     */
    private int mode = MODE_LOADING;
    private boolean hasMore;

    public RssAdapter(Context context, ArrayList<RSSItem> items, OnItemRssClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setModeAndNotify(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Nothing is notified here. The extra row appears or goes at the next setModeAndNotify or
     * other data change.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int getItemViewType(int position) {
        // List mode with no items falls back to the empty-state row.
        if (mode == MODE_LIST && items.isEmpty()) {
            return MODE_EMPTY;
        }
        // The position just past the last item exists only when hasMore added it. With 10 items
        // and hasMore, the count is 11 and position 10 is the loading row.
        if (mode == MODE_LIST && position == items.size()) {
            return MODE_LOADING;
        }
        return mode;
    }

    @Override
    public int getItemCount() {
        // Empty mode, loading mode, and list mode with no items all show exactly one row.
        if (mode == MODE_LIST && !items.isEmpty()) {
            return items.size() + (hasMore ? 1 : 0);
        }
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 1 gets the item layout, 2 the empty layout, and any other value the loading
        // layout.
        if (viewType == MODE_LIST) {
            return new ItemViewHolder(inflater.inflate(R.layout.rss_item, parent, false));
        }
        int layout = viewType == MODE_EMPTY ? R.layout.rss_empty : R.layout.rss_loading;
        // ViewHolder is abstract, so an empty anonymous subclass wraps the placeholder rows.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows have nothing to bind.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(items.get(position));
        }
    }

    public interface OnItemRssClickListener {
        void onClickListener(RSSItem item);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        ImageView thumb;

        ItemViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.rss_title);
            date = v.findViewById(R.id.rss_date);
            thumb = v.findViewById(R.id.rss_thumb);
        }

        void bind(final RSSItem item) {
            title.setText(item.getTitle());
            date.setText(item.getPubdate());
            // Holders are recycled, so a row without an image hides the previous one
            if (item.getThumburl() != null && !item.getThumburl().isEmpty()) {
                thumb.setVisibility(View.VISIBLE);
                Picasso.get().load(item.getThumburl()).into(thumb);
            } else {
                thumb.setVisibility(View.GONE);
            }
            // The listener is set again on each bind, so a recycled row reports the item it shows
            // now.
            itemView.setOnClickListener(v -> listener.onClickListener(item));
        }
    }
}
