/*
 * Shared base for activities that host a WebViewPage and react to connectivity changes. A
 * NetworkStateReceiver is built around the handler in onCreate, registered in onStart and
 * onResume, and unregistered in onPause. The handler's message codes then decide whether to show a
 * network-failure dialog, prompt for login, log the network state, or push user data and a
 * networkStateChange(1) call into the page. The class also shows a two-level options picker whose
 * choice is returned to page JavaScript, forwards Google and Facebook sign-in results, and reloads
 * the page after location permission is granted. It pins font scale to the default, so text
 * ignores the system font size.
 */
package io.ubt.alaeat.customer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.alaeat.customer.android.mochinut.R;
import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.interfaces.IPickerViewData;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;

import io.ubt.alaeat.customer.App;
import io.ubt.alaeat.customer.manager.LoginChecker;
import io.ubt.alaeat.customer.network.NetworkStateReceiver;
import io.ubt.alaeat.customer.util.AnimationConfig;
import io.ubt.alaeat.customer.util.AppPreferences;
import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.util.DeviceLocationHelper;
import io.ubt.alaeat.customer.util.DialogUtils;
import io.ubt.alaeat.customer.util.LogUtils;
import io.ubt.alaeat.customer.util.PushTokenManager;
import io.ubt.alaeat.customer.util.StatusBarHelper;
import io.ubt.alaeat.customer.view.WebViewPage;
import io.ubt.alaeat.customer.view.LoadingOverlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Public so subclasses can assign their page. The handler, the picker, the permission callback
     * and onDestroy all dereference it, and onDestroy sets it back to null.
     */
    public WebViewPage webView = null;
    /**
     * Set to this activity in onCreate and used wherever a Context is needed, including inside the
     * handler callbacks.
     */
    protected Context context;

    private NetworkStateReceiver networkReceiver = null;
    private IntentFilter intentFilter = null;
    private StatusBarHelper statusBarHelper;

    private List<PickerItem> pickerItems;
    private OptionsPickerView<PickerItem> pickerView;
    /**
     * Second-column option lists, indexed as [first column][second column]. showOptions replaces
     * them, and onPickerSelected reads them to find the chosen value.
     */
    private List<List<PickerItem>> pickerOptions = new ArrayList<>();

    /**
     * Built without an explicit Looper while the activity is constructed, so it runs on the main
     * thread; it is the callback target for the network receiver. Returning false lets the
     * Handler's own handleMessage run after this callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            AlertDialog.Builder builder;
            switch (message.what) {
                // Code 0 hides any loading overlay first, then shows a non-cancelable failure
                // dialog that only the OK button closes.
                case 0:
                    LoadingOverlay.hideLoading(context);
                    builder = new AlertDialog.Builder(BaseActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(getResources().getString(R.string.msg_network_fail));
                    builder.setPositiveButton(getResources().getString(R.string.btn_ok), (dialog, which) -> dialog.dismiss());
                    DialogUtils.setupWindow(builder.show().getWindow());
                    break;
                // Code 4: back and outside touches can't dismiss this dialog, so OK is the only
                // exit, and it always leads to the login redirect.
                case 4:
                    builder = new AlertDialog.Builder(BaseActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(getResources().getString(R.string.msg_please_login));
                    builder.setPositiveButton(getResources().getString(R.string.btn_ok), (dialog, which) -> {
                        dialog.dismiss();
                        gotoLogin();
                    });
                    DialogUtils.setupWindow(builder.show().getWindow());
                    break;
                case 6:
                    logNetworkState();
                    break;
                // Code 5 requires webView to be set. It loads the user's default data into the
                // page, calls the page's Global.networkStateChange with 1, and refreshes the push
                // token; the JavaScript result is ignored.
                case 5: {
                    //获取用户默认数据
                    webView.setUserDefaultData(context);
                    webView.evaluateJavascript("javascript:Global.networkStateChange(1);", value -> {
                    });

                    PushTokenManager.getInstance(context).refresh();
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Context is assigned right after super.onCreate so the handler and later callbacks can
        // use it. The status bar is made transparent and set to light mode by default.
        super.onCreate(savedInstanceState);
        context = this;
        statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setTransparentStatusBar();
        statusBarHelper.setLightStatusBar(true);

        // The receiver reports through the handler. The filter is only built here and is used when
        // the receiver is registered in onStart and onResume.
        networkReceiver = new NetworkStateReceiver(handler);
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // Records Google Play Services availability in the session: 1 when available, and 0 for
        // any other result code, such as missing or outdated services.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            AppSession.getInstance().setGoogleServiceAvailable(1);
        } else {
            AppSession.getInstance().setGoogleServiceAvailable(0);
        }

    }

    @Override
    protected void onDestroy() {
        //clear webview cookies and cache
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // Detaches both clients, disables JavaScript and loads a blank page before dropping the
        // reference, so the page's clients no longer call back into this activity.
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so network messages stop while the activity is
        // not in the foreground.
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.log("BaseActivity", "permission request code: " + requestCode);
        LogUtils.log("BaseActivity", "request permission result: " + JSON.toJSONString(permissions));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A request counts as a location request when either fine or coarse location is in the
        // list. Only the first result is read, so when both are requested the outcome follows
        // whichever was asked for first.
        boolean isLocationRequest = Arrays.stream(permissions)
                .anyMatch(s -> Manifest.permission.ACCESS_FINE_LOCATION.equals(s) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(s));
        if (isLocationRequest) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The page is reloaded now that location access is granted, and device location
                // updates are started.
                webView.reload();
                LogUtils.log("BaseActivity", "location permission granted");
                DeviceLocationHelper.getInstance(context).startLocation();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                LogUtils.log("BaseActivity", "location permission denied");
                ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(networkReceiver, intentFilter);
    }


    /**
     * Both arguments are indices that AnimationConfig maps to animation resources. The pair
     * applies to the transition that was just started or finished.
     */
    public void setActivityAnim(int startAnim, int endAnim) {
        int inAnim = AnimationConfig.getInstance().getAnimRes(startAnim);
        int outAnim = AnimationConfig.getInstance().getAnimRes(endAnim);
        overridePendingTransition(inAnim, outAnim);
    }


    public void setLightStatusBar(boolean enabled) {
        statusBarHelper.setLightStatusBar(enabled);
    }

    /**
     * Builds a fresh picker on each call. Both columns start at index 0, and the web view is the
     * decor parent, so the picker is shown over the page. The selection listener carries the
     * JavaScript callback name.
     */
    private void showPicker(String callback) {
        OptionsPickerBuilder pvOptions = new OptionsPickerBuilder(this, (i, j, k, v) -> onPickerSelected(callback, i, j, k, v));
        pvOptions.setTitleText(getResources().getString(R.string.picker_title));
        pvOptions.setContentTextSize(15);
        pvOptions.setSelectOptions(0, 0);
        pvOptions.setCancelText(getResources().getString(R.string.btn_cancel));
        pvOptions.setSubmitText(getResources().getString(R.string.btn_done));
        pvOptions.setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
            }
        });
        pvOptions.setDecorView(webView);
        pickerView = pvOptions.build();
    }

    /**
     * Only the first two indices are used. The value is the int at pickerOptions[i][j], appended
     * to the callback as a literal; for example, callback setSize with value 3 yields
     * javascript:setSize(3);.
     */
    private void onPickerSelected(String callback, int i, int j, int k, View v) {
        String selectedValue = pickerOptions.get(i).get(j).getValue() + "";
        String runJs = "javascript:" + callback + "(" + selectedValue + ");";
        webView.evaluateJavascript(runJs, value -> {
        });
    }

    private void gotoLogin() {
        LoadingOverlay.hideLoading(context);
        LoginChecker.redirectToLogin(this);
    }

    /**
     * Item for the options picker: label is the text shown in a column, and value is the int
     * handed back to the page.
     */
    public static class PickerItem implements IPickerViewData {
        private String label;
        private int value;

        @Override
        public String getPickerViewText() {
            return label;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    // region Google登录
    public void loginWithGoogle() {
        // Creates the sign-in client lazily when App has none, then starts the sign-in screen with
        // request code 9001, which onActivityResult matches.
        Log.e("【谷歌登陆日志】", "正在调用登陆");
        if (App.getInstance().getGoogleSignInClient() == null) {
            App.initGoogleSignIn();
        }
        Intent signInIntent = App.getInstance().getGoogleSignInClient().getSignInIntent();
        startActivityForResult(signInIntent, 9001);
        Log.e("【谷歌登陆日志】", "调用登陆完毕");
    }

    /**
     * Empty here. It receives the sign-in task from onActivityResult, so a subclass that needs the
     * account overrides it.
     */
    public void onGoogleSignIn(Task<GoogleSignInAccount> task) {

    }
    // endregion

    public void logNetworkState() {
        LogUtils.log("App network state changed to " + AppPreferences.getInstance().get(context, "isNetworking"));
    }

    /**
     * Order matters: showPicker must run first because it creates pickerView. The lists are stored
     * before show, so onPickerSelected reads the same data the user sees. data is the first
     * column, and options[i] is the second column for first-column item i.
     */
    public void showOptions(final List<PickerItem> data, final List<List<PickerItem>> options, final String callback) {
        showPicker(callback);
        pickerItems = data;
        pickerOptions = options;
        pickerView.setPicker(data, options);
        pickerView.show();
    }

    /**
     * Whenever the font scale is not 1, the shared Resources configuration is reset to defaults.
     * This sets the font scale back to 1 and resets the other fields too, so lookups through this
     * method see unscaled text sizes.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            onGoogleSignIn(task);
        }
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            App.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Calls getResources only to run its font-scale reset; the returned value is not needed.
        if (newConfig.fontScale != 1) {
            getResources();
        }
    }
}
