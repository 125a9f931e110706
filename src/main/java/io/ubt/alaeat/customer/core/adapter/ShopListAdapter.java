/*
 * Binds ShopVo rows, reusing recycled views and re-wiring each row's Detail button to the shop now
 * at that position.
 */
package io.ubt.alaeat.customer.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alaeat.customer.android.mochinut.R;

import java.util.List;

import io.ubt.alaeat.customer.platform.vo.ShopVo;

/**
 * Shop rows of the map screen's sheet: name, address and a "Detail" button. Row clicks are the
 * list's own item clicks.
 */
public class ShopListAdapter extends ArrayAdapter<ShopVo> {
    private final int layoutRes;
    private ShopAdapterListener listener;

    public ShopListAdapter(Context context, int layoutRes, List<ShopVo> shops) {
        super(context, layoutRes, shops);
        this.layoutRes = layoutRes;
    }

    public void setListener(ShopAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, since every field below is overwritten.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        ShopVo shop = getItem(position);
        ((TextView) view.findViewById(R.id.shopItemName)).setText(shop.getName());
        ((TextView) view.findViewById(R.id.shopItemAddress)).setText(shop.getAddress());
        // The listener is bound on each bind, so a recycled row never refers to its old shop; a
        // listener must be set before a Detail tap.
        view.findViewById(R.id.shopItemDetail).setOnClickListener(v -> listener.onItemDetailClick(shop));
        return view;
    }

    public interface ShopAdapterListener {
        void onItemDetailClick(ShopVo shop);
    }
}
