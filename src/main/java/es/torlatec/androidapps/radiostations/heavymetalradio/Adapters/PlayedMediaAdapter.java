/*
 * RecyclerView adapter that lists played songs as "artist - title", in red when marked favourite
 * and in white otherwise. Each bound row gets a long-press handler that flips the favourite flag
 * through a Realm write, shows a toast for the new state and recolours the row at once.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import es.torlatec.androidapps.radiostations.heavymetalradio.Models.PlayedMedia;
import es.torlatec.androidapps.radiostations.heavymetalradio.R;

import io.realm.Realm;

import java.util.ArrayList;

public class PlayedMediaAdapter extends RecyclerView.Adapter<PlayedMediaAdapter.PlayedMediaViewHolder> {
    Context context;
    int layout;
    /**
     * Every element must be a PlayedMedia, because onBindViewHolder casts it; any other type
     * throws ClassCastException.
     */
    ArrayList<Object> items;
    private int position;
    int VIEW_TYPE_SONG = 0;

    public PlayedMediaAdapter(Context context, int layout, ArrayList<Object> items) {
        this.context = context;
        this.layout = layout;
        this.items = items;
    }

    @NonNull
    @Override
    public PlayedMediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the parent's, and the toast in the long-press
        // handler then uses it.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new PlayedMediaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PlayedMediaViewHolder holder, int position) {
        holder.bind((PlayedMedia) items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PlayedMediaViewHolder extends RecyclerView.ViewHolder {
        TextView artistTitle;

        public PlayedMediaViewHolder(@NonNull View itemView) {
            super(itemView);
            artistTitle = itemView.findViewById(R.id.played_song_text);
        }

        public void bind(PlayedMedia playedMedia, int pos) {
            String artist = playedMedia.getArtist();
            String title = playedMedia.getTitle();
            artistTitle.setText(artist + " - " + title);
            artistTitle.setTextColor(playedMedia.isFavorite()? Color.RED : Color.WHITE);

            // The flag is flipped first, so the toast and the colour below read the new value; for
            // example, a red row turns white and shows the unmarked message.
            artistTitle.setOnLongClickListener(v -> {

                writeRealmIsFavorite(playedMedia, !playedMedia.isFavorite());
                Toast.makeText(context, playedMedia.isFavorite()?R.string.marked_fav : R.string.unmarked_fav, Toast.LENGTH_LONG).show();
                artistTitle.setTextColor(playedMedia.isFavorite()? Color.RED: Color.WHITE);
                // Returning false leaves the long click unconsumed.
                return false;
            });
        }




        /**
         * Opens the default Realm, makes the change between begin and commit, then closes the
         * instance.
         */
        private void writeRealmIsFavorite(PlayedMedia playedMedia, boolean favorite){
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            playedMedia.setFavorite(favorite);
            realm.commitTransaction();
            realm.close();
        }
    }
}
