/*
 * Routes a tapped push notification to a screen chosen by its businessType extra. Most types open
 * ABaseActivity with a local asset page URL, a title and a JSON params string, while cloud notices
 * forward their link fields to MainActivity. When the type is absent or unknown, a required extra
 * is empty, or a cloud notice has link type 0, onCreate falls through to opening MainActivity. The
 * activity also opens MainActivity whenever it restarts or finishes, and it pins font scale to the
 * default.
 */
package io.ubt.alaeat.customer.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 来自火箭推推的推送消息
 */
public class FirebaseNotificationActivity extends AppCompatActivity {
    /**
     * Holds the latest intent from onNewIntent. Once set, getIntent returns it instead of the
     * launch intent.
     */
    private Intent pendingIntent;

    @Override
    public void finish(){
        super.finish();
        openMainActivity();
    }

    @Override
    public Intent getIntent() {
        // A null intent in onNewIntent is ignored, so once set this never switches back to the
        // launch intent.
        return pendingIntent != null ? pendingIntent : super.getIntent();
    }

    @Override
    public Resources getResources() {
        // Resets the configuration to defaults whenever font scale is not 1, so text ignores the
        // system font size setting.
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.fontScale != 1) {
            getResources();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads through the overridden getIntent. On first creation pendingIntent is still null,
        // so this returns the launch intent.
        Intent intent = this.getIntent();
        String businessType = intent.getStringExtra("businessType");
        if (businessType != null) {
            switch (businessType) {
                // Each handled case returns after starting its screen. A break, caused by a
                // missing orderId or api, link type 0, or an unknown type, reaches
                // openMainActivity instead.
                case "ORDER": // 订单详情
                    String orderId = intent.getStringExtra("orderId");
                    if (TextUtils.isEmpty(orderId)) break;
                    openOrderDetail(orderId);
                    return;
                case "REVIEW": { // 我的评论
                    // Opens the review list page with left button type 1 and no default
                    // background.
                    Intent reviewIntent = new Intent(FirebaseNotificationActivity.this, ABaseActivity.class);
                    reviewIntent.putExtra("defaultBgResId", 0);
                    reviewIntent.putExtra("url", "file:///android_asset/page/view/mine-review-list.html");
                    reviewIntent.putExtra("leftBtnType", 1);
                    reviewIntent.putExtra("animOutIndex", 0);
                    reviewIntent.putExtra("title", "Review List");
                    FirebaseNotificationActivity.this.startActivity(reviewIntent);
                    return;
                }
                case "POINT": { // 我的积分
                    Intent pointsIntent = new Intent(FirebaseNotificationActivity.this, ABaseActivity.class);
                    pointsIntent.putExtra("url", "file:///android_asset/page/view/mine-points-new.html");
                    pointsIntent.putExtra("animOutIndex", 0);
                    // The double-brace initializer makes an anonymous JSONObject subclass. Its
                    // toJSONString gives {"showType":"Points"}, which is passed to the page as
                    // params.
                    JSON params = new JSONObject() {
                        {
                            put("showType", "Points");
                        }
                    };
                    String paramsStr = params.toJSONString();
                    pointsIntent.putExtra("params", paramsStr);
                    FirebaseNotificationActivity.this.startActivity(pointsIntent);
                    return;
                }
                case "REFERRAL": {
                    String api = intent.getStringExtra("api");
                    if (TextUtils.isEmpty(api)) break;
                    openPointsHistory(api);
                    return;
                }
                case "POINTS_REDEEM_REWARD": { // Rewards
                    // Same points page as POINT, but with showType set to Rewards.
                    Intent pointsIntent = new Intent(FirebaseNotificationActivity.this, ABaseActivity.class);
                    pointsIntent.putExtra("url", "file:///android_asset/page/view/mine-points-new.html");
                    pointsIntent.putExtra("animOutIndex", 0);
                    JSON params = new JSONObject() {
                        {
                            put("showType", "Rewards");
                        }
                    };
                    String paramsStr = params.toJSONString();
                    pointsIntent.putExtra("params", paramsStr);
                    FirebaseNotificationActivity.this.startActivity(pointsIntent);
                    return;
                }
                case "COUPONS": { // 我的优惠券
                    Intent couIntent = new Intent(FirebaseNotificationActivity.this, ABaseActivity.class);
                    couIntent.putExtra("defaultBgResId", 0);
                    couIntent.putExtra("url", "file:///android_asset/page/view/promotion-list.html");
                    couIntent.putExtra("leftBtnType", 1);
                    couIntent.putExtra("animOutIndex", 0);
                    couIntent.putExtra("title", "Promotions");
                    // Params are a fixed JSON literal with isShowUseNow set to false.
                    couIntent.putExtra("params", "{\"isShowUseNow\":false}");
                    FirebaseNotificationActivity.this.startActivity(couIntent);
                    return;
                }
                case "CLOUD_NOTICE": {
                    String linkType = intent.getStringExtra("linkType");
                    // A link type of "0" falls through to the main screen. Any other value,
                    // including null, is forwarded to MainActivity with the cloud_push marker, the
                    // link URL and the H5 page id.
                    if ("0".equals(linkType))
                        break; // 导航到首页
                    String linkUrl = intent.getStringExtra("linkUrl");
                    String linkH5PageId = intent.getStringExtra("linkH5PageId");
                    Intent cloudIntent = new Intent(this, MainActivity.class);
                    cloudIntent.putExtra("cloud_push", "cloud_push");
                    cloudIntent.putExtra("linkType", linkType);
                    cloudIntent.putExtra("linkUrl", linkUrl);
                    cloudIntent.putExtra("linkH5PageId", linkH5PageId);
                    cloudIntent.putExtra("name", " ");
                    startActivity(cloudIntent);
                    return;
                }
                default:
                    break;
            }
        }
        openMainActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            pendingIntent = intent;
        }
    }

    @Override
    protected void onRestart() {
        // Returning to this activity from another screen opens MainActivity again.
        super.onRestart();
        openMainActivity();
    }

    private void openOrderDetail(String orderId) {
        Intent intent = new Intent(FirebaseNotificationActivity.this, ABaseActivity.class);
        intent.putExtra("defaultBgResId", 0);
        intent.putExtra("url", "file:///android_asset/page/view/order-detail.html");
        intent.putExtra("leftBtnType", 1);
        intent.putExtra("animOutIndex", 0);
        // For example, orderId 123 becomes params {"orderId":"123"}, since the id is stored as a
        // string.
        intent.putExtra("params", new JSONObject() {{
            put("orderId", orderId);
        }}.toJSONString());
        intent.putExtra("title", "Order Details");
        FirebaseNotificationActivity.this.startActivity(intent);
    }


    private void openPointsHistory(String api) {
        Intent intent = new Intent(FirebaseNotificationActivity.this, ABaseActivity.class);
        intent.putExtra("defaultBgResId", 0);
        intent.putExtra("url", "file:///android_asset/page/view/mine-points-new.html");
        intent.putExtra("leftBtnType", 1);
        intent.putExtra("animOutIndex", 0);
        intent.putExtra("title", "Points History");
        // The api extra is passed to the points page under the key noticeApi.
        intent.putExtra("params", new JSONObject() {{
            put("noticeApi", api);
        }}.toJSONString());
        FirebaseNotificationActivity.this.startActivity(intent);
    }

    private void openMainActivity() {
        startActivity(new Intent(FirebaseNotificationActivity.this, MainActivity.class));
    }
}
