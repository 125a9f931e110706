/*
 * Binds Store rows for the store finder. Rows are reused, so every field, the background and all
 * four click listeners are set on each bind. The distance prefers metres and falls back to the
 * server's miles. Each tap goes to the single StoreItemListener together with the store, and that
 * listener must be set before any row is tapped.
 */
package io.ubt.alaeat.customer.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alaeat.customer.android.mochinut.R;

import java.util.List;
import java.util.Locale;

import io.ubt.alaeat.customer.platform.vo.Store;

/**
 * Store rows of the store finder: name, address, distance, closed mark and favourite heart; the
 * row selects the store, "Choose" picks it, "Detail" opens its details. The selected row is
 * highlighted.
 */
public class StoreListAdapter extends ArrayAdapter<Store> {
    private final int layoutRes;
    private StoreItemListener listener;

    public StoreListAdapter(Context context, int layoutRes, List<Store> stores) {
        super(context, layoutRes, stores);
        this.layoutRes = layoutRes;
    }

    public void setListener(StoreItemListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        Store store = getItem(position);

        ((TextView) view.findViewById(R.id.storeItemName)).setText(store.getName());
        ((TextView) view.findViewById(R.id.storeItemAddress)).setText(store.getAddress());
        // distance is in metres; a delivery store brings its miles from the server instead
        String distance = "";
        // Example: 804.672 m gives "0.50 miles". A store with neither value shows an empty
        // distance.
        if (store.getDistance() != null) {
            distance = String.format(Locale.US, "%.2f miles", store.getDistance() / 1609.344);
        } else if (store.getMiles() != null) {
            // Server miles are shown as they arrive, with no rounding.
            distance = store.getMiles() + " miles";
        }
        ((TextView) view.findViewById(R.id.storeItemDistance)).setText(distance);
        // The mark is set both ways, so a recycled row never keeps another store's state.
        view.findViewById(R.id.storeItemClosed).setVisibility(store.isClosed() ? View.VISIBLE : View.GONE);
        TextView favorite = view.findViewById(R.id.storeItemFavorite);
        // A filled heart means favourite and an outline heart means not.
        favorite.setText(store.isFavorite() ? "\u2665" : "\u2661");
        // The selected row gets a fixed light orange, and any other row is reset to white, because
        // recycled rows keep their old colour otherwise.
        view.setBackgroundColor(store.isSelected() ? 0xFFFFF3E0 : ContextCompat.getColor(getContext(), R.color.white));

        // Each listener captures this bind's store, replacing the one from the row's previous use.
        favorite.setOnClickListener(v -> listener.onFavoriteClick(store));
        view.findViewById(R.id.storeItemChoose).setOnClickListener(v -> listener.onStoreChosen(store));
        view.findViewById(R.id.storeItemDetail).setOnClickListener(v -> listener.onStoreDetailClick(store));
        // A tap on the row outside its buttons selects the store.
        view.setOnClickListener(v -> listener.onStoreSelected(store));
        return view;
    }

    public interface StoreItemListener {
        void onFavoriteClick(Store store);

        void onStoreSelected(Store store);

        void onStoreChosen(Store store);

        void onStoreDetailClick(Store store);
    }
}
