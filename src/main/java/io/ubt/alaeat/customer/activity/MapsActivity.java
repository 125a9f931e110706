/*
 * Shows the organisation's shops as map markers and in a ShopListView sheet, both fed by one
 * RemoteApi request. onCreate asks for the shop list and passes a main-looper Handler whose
 * callback is this activity, so the answer arrives in handleMessage as code 7 with the list or
 * code 8 on failure. From then on the sheet drives the map: selecting a shop moves the camera, and
 * its detail button stores the shop in AppSession and opens ShopDetailViewActivity. The map
 * fragment is looked up on each use and reached only through getMapAsync, so map work waits until
 * the map is ready.
 */
package io.ubt.alaeat.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alaeat.customer.android.mochinut.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import io.ubt.alaeat.customer.api.RemoteApi;
import io.ubt.alaeat.customer.component.fragment.ShopListView;
import io.ubt.alaeat.customer.platform.vo.ShopVo;
import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.util.DensityUtils2;

/**
 * The organisation's shops in a bottom-sheet list over a map. Only the markers and the camera move
 * need the map itself; the list works without Play services.
 */
public class MapsActivity extends FragmentActivity implements Handler.Callback, ShopListView.ShopListListener {

    private ShopListView shopListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        shopListView = findViewById(R.id.shopListView);
        shopListView.setListener(this);
        // The Handler is bound to the main looper, so handleMessage runs on the UI thread and may
        // touch the views and the map fragment directly.
        RemoteApi.getInstance().getShopVoList(this, new Handler(Looper.getMainLooper(), this));
    }

    /**
     * 7 carries the shops: a marker each on the map, titled with its name, and the sheet, sized once
     * the view has its size, expanding to a third of the way down and collapsing to 160dp.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        if (msg.what == 7) {
            List<ShopVo> shops = (List<ShopVo>) msg.obj;
            SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // getMapAsync runs its callback on the main thread once the map is ready, so the
            // markers may be added after the sheet is already filled.
            map.getMapAsync(googleMap -> {
                for (ShopVo shop : shops) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(shop.getLatitude(), shop.getLongitude())).title(shop.getName()));
                }
            });
            // post defers sizing until the view has been laid out; before that, getHeight and
            // getWidth are 0. For example, a height of 1800 px puts the expanded top at 600.
            shopListView.post(() -> {
                int height = shopListView.getHeight();
                shopListView.show(0, height / 3, shopListView.getWidth(), height, DensityUtils2.dp2px(this, 160));
                shopListView.bindShops(shops);
            });
        } else if (msg.what == 8) {
            Toast.makeText(this, R.string.msg_network_fail, Toast.LENGTH_SHORT).show();
        }
        // Every message counts as handled, including codes other than 7 and 8, which are simply
        // ignored.
        return true;
    }

    @Override
    public void onShopSelected(ShopVo shop) {
        SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Zoom 15 is applied on every selection, whatever the current zoom.
        map.getMapAsync(googleMap -> googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(shop.getLatitude(), shop.getLongitude()), 15)));
    }

    @Override
    public void onShopDetailClick(ShopVo shop) {
        // The shop goes into the session as well as its id into the extra, so the next screen can
        // use either.
        AppSession.getInstance().setShop(shop);
        Intent intent = new Intent(this, ShopDetailViewActivity.class);
        intent.putExtra("shopId", shop.getId());
        startActivity(intent);
    }

    /**
     * No reaction to the sheet's state is needed here.
     */
    @Override
    public void onCollapsed() {
    }

    /**
     * Nothing is done on expanding either.
     */
    @Override
    public void onExpanded() {
    }
}
