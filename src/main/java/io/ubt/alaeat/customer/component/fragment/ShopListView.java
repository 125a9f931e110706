/*
 * Hosts a draggable bottom sheet that lists shops and reports selection, collapse and expand to
 * one listener. show must run first: it builds the sheet and inflates the list content, and
 * bindShops then fills that content's ListView, so bindShops before show hits a null contentView.
 * The state field tracks whether the sheet is collapsed or expanded; collapse and expand keep it
 * in step with the sheet and notify the listener, and the sheet's drag callbacks route through
 * them.
 */
package io.ubt.alaeat.customer.component.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alaeat.customer.android.mochinut.R;

import io.ubt.alaeat.customer.core.adapter.ShopListAdapter;
import io.ubt.alaeat.customer.platform.vo.ShopVo;

import java.util.List;

public class ShopListView extends RelativeLayout implements BottomSheetView.BottomSheetListener, AdapterView.OnItemClickListener, ShopListAdapter.ShopAdapterListener {

    private static String TAG = "ShopListView";

    private static int STATE_COLLAPSED = 0;
    private static int STATE_EXPANDED = 1;

    /**
     * Holds STATE_COLLAPSED or STATE_EXPANDED; onDragUpCancel reads it to snap the sheet back to
     * its pre-drag position.
     */
    private int state;
    private Context context;
    private View contentView;
    BottomSheetView bottomSheet;
    private ShopListListener listener;
    private List<ShopVo> shopList;

    public ShopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    /**
     * The sheet grows from minBottomSheetTop up to the full view height, its top moving between
     * top and top + viewHeight - minBottomSheetTop. Example: top 100, bottom 900,
     * minBottomSheetTop 200 give viewHeight 800, a max top of 700 and an initial 200-high sheet
     * spanning 700 to 900. If the area is shorter, say 150, viewHeight is raised to 200 and the
     * max top equals top, so the sheet reaches past the given bottom.
     */
    private void createBottomSheet(int left, int top, int right, int bottom, int minBottomSheetTop) {
        contentView = LayoutInflater.from(context).inflate(R.layout.view_shop_list_content, null);
        bottomSheet = new BottomSheetView(context);

        // A clickable view consumes its touches, so they do not pass to views behind the sheet.
        bottomSheet.setClickable(true);

        int viewWidth = right - left;
        int viewHeight = bottom - top;
        if (viewHeight < minBottomSheetTop) {
            viewHeight = minBottomSheetTop;
        }

        bottomSheet.setMaxHeight(viewHeight);
        bottomSheet.setMinHeight(minBottomSheetTop);
        bottomSheet.setMinTop(top);
        bottomSheet.setMaxTop(top + viewHeight - minBottomSheetTop);
        bottomSheet.setListener(this);

        LayoutParams bottomSheetParams = new LayoutParams(viewWidth, minBottomSheetTop);
        bottomSheetParams.setMargins(left, top + viewHeight - minBottomSheetTop, 0, 0);
        bottomSheet.setLayoutParams(bottomSheetParams);

        bottomSheet.addView(contentView);

        // Each call to show adds another sheet to this layout, and the fields then point at the
        // newest one.
        this.addView(bottomSheet);
    }

    @Override
    public void onDragUpCancel(BottomSheetView bottomSheet) {
        Log.d(TAG, "dragUpCancel " + state);

        // Both branches notify the listener again even though the state itself does not change.
        if (state == STATE_COLLAPSED) {
            collapse();
        } else {
            expand();
        }
    }

    @Override
    public void onDragStateChanged(BottomSheetView bottomSheet, Boolean isExpanded) {

        if (isExpanded) {
            expand();
            state = STATE_EXPANDED;
        } else {
            collapse();
            state = STATE_COLLAPSED;
        }
    }

    @Override
    public void onItemDetailClick(ShopVo shop) {
        Log.d(TAG, "onItemDetailClick " + shop.getName());

        if (listener != null) {
            listener.onShopDetailClick(shop);
        }
    }

    public void show(int left, int top, int right, int bottom, int minBottomSheetTop) {
        state = STATE_COLLAPSED;
        createBottomSheet(left, top, right, bottom, minBottomSheetTop);
    }

    /**
     * A null list keeps the previous shopList, which the adapter and the click handlers then use.
     */
    public void bindShops(List<ShopVo> shops) {
        if (shops != null) {
            this.shopList = shops;
        }

        // A new adapter is built on every call, given the same list object that the click handlers
        // below read by position.
        ShopListAdapter shopListAdapter = new ShopListAdapter(context, R.layout.view_shop_list_item, shopList);
        shopListAdapter.setListener(this);
        ListView listView = contentView.findViewById(R.id.listView);
        listView.setAdapter(shopListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            //collapse the layout when a shop from list is selected.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopVo shopVo = shopList.get(position);
                Log.d(TAG, "onItemClick:");

                collapse();
                if (listener != null) {
                    listener.onShopSelected(shopVo);
                }
            }
        });

        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            //collapse the layout when a shop from list is selected.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ShopVo shopVo = shopList.get(position);
                Log.d(TAG, "setOnItemSelectedListener:");

                collapse();
                if (listener != null) {
                    listener.onShopSelected(shopVo);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "onNothingSelected:");
                ShopVo selectedShop = (ShopVo) parent.getSelectedItem();
            }
        });
    }

    /**
     * collapse and expand are the only places that call onCollapsed and onExpanded, and both
     * require show to have created bottomSheet.
     */
    public void collapse() {
        state = STATE_COLLAPSED;

        bottomSheet.collapse();
        if (listener != null) {
            listener.onCollapsed();
        }
    }

    public void expand() {
        state = STATE_EXPANDED;

        bottomSheet.expand();
        if (listener != null) {
            listener.onExpanded();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the list's selected item instead of the item at position, unlike the click handler
        // set in bindShops.
        ShopVo shopVo = (ShopVo) parent.getSelectedItem();
        Log.d(TAG, "onItemClick:");


        collapse();
        if (listener != null) {
            listener.onShopSelected(shopVo);
        }
    }

    public void setListener(ShopListListener listener) {
        this.listener = listener;
    }

    /**
     * Host callbacks, each invoked only when a listener is set; onShopDetailClick is forwarded
     * from the adapter through onItemDetailClick.
     */
    public interface ShopListListener {
        void onShopSelected(ShopVo shop);

        void onCollapsed();

        void onExpanded();

        void onShopDetailClick(ShopVo shop);

    }
}
