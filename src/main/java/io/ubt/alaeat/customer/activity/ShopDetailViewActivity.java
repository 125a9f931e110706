/*
 * Shows one shop's name, address, phone, opening hours and, when the caller supplies it, distance.
 * onCreate marks the source page, fills the distance from the extra and requests the shop by id.
 * The answer comes back on the main thread in handleMessage, as code 38 with a Store or code 39 on
 * failure, and showShop fills the views.
 */
package io.ubt.alaeat.customer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alaeat.customer.android.mochinut.R;

import java.text.DateFormatSymbols;
import java.util.Locale;

import io.ubt.alaeat.customer.api.RemoteApi;
import io.ubt.alaeat.customer.platform.vo.ShopBusinessDayVo;
import io.ubt.alaeat.customer.platform.vo.Store;

/**
 * One shop's details, fetched by the "shopId" extra. The distance comes from the optional
 * "shopInfo" extra (a Store whose distance is in metres).
 */
public class ShopDetailViewActivity extends AppCompatActivity implements Handler.Callback {

    /**
     * The analytics source of calls made from this screen.
     */
    public static String sourcePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is static and is set on every create, so it holds whichever screen of this
        // kind was created last.
        sourcePage = "shop_detail";
        setContentView(R.layout.activity_shop_detail);
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        Store shopInfo = getIntent().getParcelableExtra("shopInfo");
        // When the extra or its distance is missing, the view keeps its layout text. Metres are
        // divided by 1609.344 per mile, and %,.2f adds grouping: 3218.688 m gives "2.00 mi" and
        // 1609344 m gives "1,000.00 mi".
        if (shopInfo != null && shopInfo.getDistance() != null) {
            ((TextView) findViewById(R.id.shopDistance)).setText(
                    String.format(Locale.US, "%,.2f mi", shopInfo.getDistance() / 1609.344));
        }
        // A missing extra sends id 0.
        RemoteApi.getInstance().getShopInfo(this, getIntent().getLongExtra("shopId", 0),
                new Handler(Looper.getMainLooper(), this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 38) {
            showShop((Store) msg.obj);
        } else if (msg.what == 39) {
            Toast.makeText(this, R.string.msg_network_fail, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * A null business-day list leaves the hours empty. Each day adds one line, and trim drops the
     * final newline.
     */
    private void showShop(Store shop) {
        ((TextView) findViewById(R.id.shopName)).setText(shop.getName());
        ((TextView) findViewById(R.id.shopAddress)).setText(shop.getAddress());
        ((TextView) findViewById(R.id.shopPhone)).setText(shop.getPhone());
        StringBuilder hours = new StringBuilder();
        if (shop.getShopBusinessDayList() != null) {
            // Calendar day names start at Sunday = 1, so weekDay 1 (Monday) maps to 2.
            String[] days = DateFormatSymbols.getInstance(Locale.US).getWeekdays();
            for (ShopBusinessDayVo day : shop.getShopBusinessDayList()) {
                // Example: weekDay 6 gives 6 % 7 + 1 = 7, which is "Saturday", and weekDay 7 gives
                // 0 + 1 = 1, which is "Sunday". Index 0 of getWeekdays is never read.
                hours.append(days[day.getWeekDay() % 7 + 1]).append(' ').append(day.getOpenTime())
                        .append(" - ").append(day.getCloseTime()).append('\n');
            }
        }
        ((TextView) findViewById(R.id.shopHours)).setText(hours.toString().trim());
    }
}
