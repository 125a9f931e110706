/*
 * Holds process-wide session state in one lazily created singleton that screens read and write:
 * the current activity and URL, login options, cached JSON configs, cart and order flags, the
 * chosen, previous and nearest stores, and the searched place. Several setters write the same
 * field under different names, and some getters return fixed values instead of stored state.
 */
package io.ubt.alaeat.customer.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import io.ubt.alaeat.customer.platform.vo.PlaceVo;
import io.ubt.alaeat.customer.platform.vo.ShopVo;
import io.ubt.alaeat.customer.platform.vo.Store;

/**
 * AppSession 进程内的会话状态（当前页面、门店选择、位置、配置等）
 */
public class AppSession {
    private static AppSession instance;

    private Context context;
    private boolean launched;
    private Activity currentActivity;
    private String currentUrl;
    private String exitReason;
    private int googleServiceAvailable;
    private JSONObject pointsConfig;
    private JSONObject channelSetting;
    private Object needReloadPost;
    private Object shopListClosed;
    private boolean orderPending;
    private String cartShopId = "";
    private String avatarCallback;
    private boolean turntableOpen;
    private Store selectedStore;
    private Store previousShop;
    private boolean shopChanged;
    private boolean selectedShopCleared;
    private Store nearestStore;
    private Store lastViewedStore;
    private ShopVo shop;
    private boolean farStoreSelected;
    private boolean deliveryMode;
    private PlaceVo place;
    private boolean locationUpdated;

    private AppSession() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls return
     * that instance.
     */
    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLaunched(boolean launched) {
        this.launched = launched;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void setExitReason(String exitReason) {
        this.exitReason = exitReason;
    }

    /**
     * 1 表示Google Play服务可用
     */
    public void setGoogleServiceAvailable(int googleServiceAvailable) {
        this.googleServiceAvailable = googleServiceAvailable;
    }

    public boolean isGoogleLoginSupported() {
        // Only the exact value 1 counts. Any other status, including the default 0 before
        // setGoogleServiceAvailable runs, means unsupported.
        return googleServiceAvailable == 1;
    }

    /**
     * Fixed at true with no backing field; isInstagramLoginEnabled below works the same way.
     */
    public boolean isFacebookLoginEnabled() {
        return true;
    }

    public boolean isInstagramLoginEnabled() {
        return true;
    }

    public JSONObject getPointsConfig() {
        return pointsConfig;
    }

    public void setPointsConfig(JSONObject pointsConfig) {
        this.pointsConfig = pointsConfig;
    }

    public JSONObject getChannelSetting() {
        return channelSetting;
    }

    public void setChannelSetting(JSONObject channelSetting) {
        this.channelSetting = channelSetting;
    }

    /**
     * Always 1, and getOrderStatus below is always 0; neither reads a field.
     */
    public int getPageState() {
        return 1;
    }

    public Object getNeedReloadPost() {
        return needReloadPost;
    }

    public void setNeedReloadPost(Object needReloadPost) {
        this.needReloadPost = needReloadPost;
    }

    public Object getShopListClosed() {
        return shopListClosed;
    }

    public void setShopListClosed(Object shopListClosed) {
        this.shopListClosed = shopListClosed;
    }

    public int getOrderStatus() {
        return 0;
    }

    public boolean isOrderPending() {
        return orderPending;
    }

    public void setOrderPending(boolean orderPending) {
        this.orderPending = orderPending;
    }

    /**
     * 购物车所属门店id，没有时为""
     */
    public String getCartShopId() {
        return cartShopId;
    }

    public void setCartShopId(String cartShopId) {
        // Maps null to "" so that the field, which starts as "", never holds null.
        this.cartShopId = cartShopId == null ? "" : cartShopId;
    }

    /**
     * 头像上传完成后回调的JS方法名
     */
    public void setAvatar(String callback) {
        this.avatarCallback = callback;
    }

    public String getAvatarCallback() {
        return avatarCallback;
    }

    // 转盘页是否已打开（以下四个方法设置同一个标志）
    public void setTurntableOpen(boolean open) {
        this.turntableOpen = open;
    }

    public void setTurntableOpened(boolean open) {
        this.turntableOpen = open;
    }

    public void setTurntableOpening(boolean open) {
        this.turntableOpen = open;
    }

    public void setFromTurntable(boolean open) {
        this.turntableOpen = open;
    }

    public boolean isTurntableReady() {
        // Reads the one flag that all four setters above write, so the last of those calls wins.
        return turntableOpen;
    }

    /**
     * 选择门店，保留之前的门店；门店id变化时标记需要清空购物车
     */
    public void setSelectedStore(Store store) {
        // Saves the old store before replacing it so that getPreviousShop can return it after a
        // switch.
        previousShop = selectedStore;
        selectedStore = store;
        // Only raises shopChanged and never lowers it, so the flag stays true until
        // setShopChanged(false). For example, selecting store A and then B raises it, selecting A
        // and then A again leaves it as it was, and passing null saves the old store without
        // raising it.
        if (store != null && (previousShop == null || !TextUtils.equals(store.getId(), previousShop.getId()))) {
            shopChanged = true;
        }
    }

    public Store getSelectedStore() {
        return selectedStore;
    }

    /**
     * Returns the same field as getSelectedStore.
     */
    public Store getSelectedShop() {
        return selectedStore;
    }

    public Store getPreviousShop() {
        return previousShop;
    }

    /**
     * Returns the flag that setSelectedStore raises; the flag is lowered only through
     * setShopChanged.
     */
    public boolean shouldClearCart() {
        return shopChanged;
    }

    public void setShopChanged(boolean shopChanged) {
        this.shopChanged = shopChanged;
    }

    public void setSelectedShopFlag(boolean cleared) {
        this.selectedShopCleared = cleared;
    }

    public boolean isSelectedShopCleared() {
        return selectedShopCleared;
    }

    // 最近的门店（以下三个方法设置同一个门店）
    public void setNearestStore(Store store) {
        this.nearestStore = store;
    }

    public void setCloseStore(Store store) {
        this.nearestStore = store;
    }

    public void setCurrentStore(Store store) {
        this.nearestStore = store;
    }

    /**
     * Returns the store set last by any of the three setters above.
     */
    public Store getNearestShop() {
        return nearestStore;
    }

    /**
     * 恢复上次选择的门店（不标记门店变化）
     */
    public void setLastSelectedShop(Store store) {
        // Unlike setSelectedStore, it leaves previousShop and shopChanged untouched.
        this.selectedStore = store;
    }

    public void setLastViewedStore(Store store) {
        this.lastViewedStore = store;
    }

    public void setShop(ShopVo shop) {
        this.shop = shop;
    }

    public void setFarStoreSelected(boolean farStoreSelected) {
        this.farStoreSelected = farStoreSelected;
    }

    public void setDeliveryMode(boolean deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    /**
     * isPickUpMode and isAutoSelectEnabled always return false, whatever deliveryMode holds.
     */
    public boolean isPickUpMode() {
        return false;
    }

    public boolean isAutoSelectEnabled() {
        return false;
    }

    // 搜索选择的地点
    public void setSearchPlace(PlaceVo place) {
        this.place = place;
    }

    /**
     * getCurrentPlace and getPlace return the same field that setSearchPlace writes.
     */
    public PlaceVo getCurrentPlace() {
        return place;
    }

    public PlaceVo getPlace() {
        return place;
    }

    /**
     * True once setSearchPlace has received a non-null place. It reflects the search choice, not a
     * device fix, and hasPlace gives the same answer.
     */
    public boolean hasCurrentLocation() {
        return place != null;
    }

    public boolean hasPlace() {
        return place != null;
    }

    /**
     * A separate flag that only setLocationUpdated changes; it is not tied to place.
     */
    public boolean isLocationUpdated() {
        return locationUpdated;
    }

    public void setLocationUpdated(boolean locationUpdated) {
        this.locationUpdated = locationUpdated;
    }
}
