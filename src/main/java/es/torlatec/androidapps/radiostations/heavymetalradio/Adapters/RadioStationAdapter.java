package es.torlatec.androidapps.radiostations.heavymetalradio.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import es.torlatec.androidapps.radiostations.heavymetalradio.App.Ads.AdBanner;
import es.torlatec.androidapps.radiostations.heavymetalradio.App.MyApp;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.RadioStationUnit;
import es.torlatec.androidapps.radiostations.heavymetalradio.R;

import java.util.ArrayList;

/**
 * Station grid. Empty RadioStationUnit placeholders are inserted at regular intervals to reserve
 * banner slots.
 */
public class RadioStationAdapter extends RecyclerView.Adapter<RadioStationAdapter.ViewHolder> {


    /**
     * Read once, when the adapter is built. It is used as a modulus, so 0 would throw
     * ArithmeticException. The splash screen turns a fetched 0 into 1.
     */
    private final int BANNER_AD_FREQ = MyApp.getAdsFrequency();
    int triesToLoadBanner = 2;
    private static final int POSTER_ITEM_VIEW_TYPE = 0;
    private static final int BANNER_AD_VIEW_TYPE = 1;
    private final ArrayList<RadioStationUnit> radios; // Lista de objetos con informacion acerca de cada emisora
    private final OnRadioStationClickListener radioListener;
    private final OnRadioStationCoverChange radioCoverChange;
    private final int layout; // Layout del ViewHolder
    // Propiedades para publicidad
    private final String adsProvideer;
    private final int MAX_BANNER_CLICK = 4;
    private final int MAX_BANNER_CLICK_TIME = 720000; // 12 minutos pasado en mili segundos
    private Context context;
    private AdBanner adBanner;
    private LinearLayout layoutBanner;
    private int pos;
    private LayoutInflater inflater;
    boolean noneAds = false;

    /**
     * Adapter without a banner. noneAds makes onBindViewHolder skip the view-type check.
     */
    public RadioStationAdapter(int layout, ArrayList<RadioStationUnit> radios, OnRadioStationClickListener listener, OnRadioStationCoverChange coverChange) { // ArrayList con la info necesaria

        this.layout = layout;
        this.radios = addEmptyObjectsToArrayList(radios);
        radioListener = listener;
        radioCoverChange = coverChange;
        adsProvideer = MyApp.getAdsProvider();
        noneAds = true;

    }

    public RadioStationAdapter(int layout, ArrayList<RadioStationUnit> radios, AdBanner adBanner, OnRadioStationClickListener listener, OnRadioStationCoverChange coverChange) { // ArrayList con la info necesaria

        this.layout = layout;
        this.adBanner = adBanner;
        this.radios = addEmptyObjectsToArrayList(radios);
        radioListener = listener;
        radioCoverChange = coverChange;
        adsProvideer = MyApp.getAdsProvider();

    }

    // Inserta un elemento vacio (hueco para banner) cada BANNER_AD_FREQ elementos
    private ArrayList<RadioStationUnit> addEmptyObjectsToArrayList(ArrayList<RadioStationUnit> items) {
        // Example with frequency 3 and stations A to F: A,B,C,_,D,E,_,F. The placeholders land at
        // indices 3 and 6, the same positions getItemViewType reports as banner slots.
        ArrayList<RadioStationUnit> newItems = new ArrayList<>();
        int count = 0;
        for (RadioStationUnit item : items) {
            if (count != 0) {
                if (count % BANNER_AD_FREQ == 0) {
                    newItems.add(new RadioStationUnit());
                    newItems.add(item);
                    count++;
                    count++;
                } else {
                    newItems.add(item);
                    count++;
                }
            } else {
                newItems.add(item);
                count++;
            }
            // When the list holds exactly BANNER_AD_FREQ stations, a trailing placeholder is added
            // after the last one, for example A,B,C becomes A,B,C,_ with frequency 3.
            if (items.size() == BANNER_AD_FREQ) {
                if (count == BANNER_AD_FREQ) {
                    newItems.add(new RadioStationUnit());
                    count++;
                }
            }
        }
        return newItems;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        switch (viewType) {
            case POSTER_ITEM_VIEW_TYPE:
                View v = LayoutInflater.from(context).inflate(layout, parent, false);
                return new ViewHolder(v);
        }
        View v = LayoutInflater.from(context).inflate(layout, parent, false);
        return new ViewHolder(v);
    }

    public int getItemPostion() {
        return pos;
    }

    /**
     * Returns the item at pos, which is the position bound most recently, not necessarily the one
     * clicked.
     */
    public RadioStationUnit getItem() {
        return radios.get(pos);
    }

    private void setItemPosition(int position) {
        pos = position;
    }

    // Asigna la cantidad de elementos a motrar en el RecyclerView
    @Override
    public int getItemCount() {
        return radios == null ? 0 : radios.size();
    }

    // personaliza el view holder con nueva info (una emisora)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Without a banner every position, placeholders included, is bound as a station. With one,
        // a placeholder shows the banner instead of a poster.
        if (noneAds) {
            holder.bind(radios.get(position), position);
            setItemPosition(position);
        } else {
            if (getItemViewType(position) == POSTER_ITEM_VIEW_TYPE) {
                holder.bind(radios.get(position), position);
                setItemPosition(position);
            } else {
                holder.poster.setVisibility(View.GONE);
                holder.banner.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is always a station. Other multiples of BANNER_AD_FREQ are banner slots. Both
        // view types inflate the same layout in onCreateViewHolder.
        if (position == 0) {
            return POSTER_ITEM_VIEW_TYPE;
        } else if (position % BANNER_AD_FREQ == 0) {
            return BANNER_AD_VIEW_TYPE;
        }
        return POSTER_ITEM_VIEW_TYPE;
    }

    // Listener para cuando se ponsa sobre una emisora en el RecyclerView
    public interface OnRadioStationClickListener {
        void onRadioItemClick(int position); // Posicion de la emisora en el RV
    }

    public interface OnRadioStationCoverChange {
        void onRadioCoverChange(ImageView imageView); // ImageView de la portada de la emisora
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        // Estas variables se emcuentran configuradas en el layout dependiendo del radio_item por defecto.
        public ImageView poster; // id =  image_radio_poster
        public String radioName, shoutCastUri;
        public LinearLayout banner;

        public ViewHolder(View v) {

            super(v);
            poster = v.findViewById(R.id.image_radio_poster); // Imagen de la emisora
            banner = v.findViewById(R.id.layout_radio_banner);
        }

        /**
         * The banner is hidden and the poster shown on every bind because holders are recycled
         * between positions. A cover URL takes priority over the bundled resource. Any exception,
         * including a missing banner view, is caught and ignored, and the row is left as it was.
         */
        public void bind(RadioStationUnit item, int position) {

            try {
                if (poster != null) {
                    poster.setVisibility(View.VISIBLE);
                }
                banner.setVisibility(View.GONE);
                // recoge el nombre a traves del getter (RadioStationUnit)
                radioName = item.getRadioStationName();
                // recoge el uri de shoutCast a traves del getter (RadioStationUnit)
                shoutCastUri = item.getShoutcastUri();

                DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
                // Se le asigna la imagen de la emisora al ImageView.
                if (item.getCoverUrl() != null) {
                    Glide.with(context)
                            .load(item.getCoverUrl())
                            .transition(DrawableTransitionOptions.withCrossFade(factory))

                            .fitCenter()
                            .into(poster);

                } else {
                    Glide.with(context)
                            .asDrawable()
                            .load(item.getCoverResource())
                            .transition(DrawableTransitionOptions.withCrossFade(factory))

                            .fitCenter()
                            .into(poster);
                }

                // Listener para una pulsacion sobre la emisora del RecyclerView
                poster.setOnClickListener(v -> radioListener.onRadioItemClick(position));
            } catch (Exception e) {
            }
        }


    }
}
