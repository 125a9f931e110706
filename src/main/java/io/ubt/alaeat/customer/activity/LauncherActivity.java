/*
 * Runs the startup sequence: it counts launches, asks for location on the first launch, auto-logs
 * in, restores cached stores and fetches remote ad config, then routes to the next screen. The
 * handler is passed to the RemoteApi calls, and its message codes drive the flow. Code 4 goes to
 * goNext, code 5 carries update info and may show an update dialog first, and code 45 opens
 * MainActivity. goNext hands a launch carrying a Firebase message id to
 * FirebaseNotificationActivity and otherwise requests the popup list. A message the activity posts
 * to itself 500 ms after onCreate sets up Google sign-in and the picture selector.
 */
package io.ubt.alaeat.customer.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alaeat.customer.android.mochinut.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.engine.PictureSelectorEngine;

import io.ubt.alaeat.customer.App;
import io.ubt.alaeat.customer.Constants;
import io.ubt.alaeat.customer.api.RemoteApi;
import io.ubt.alaeat.customer.data.EventTracker;
import io.ubt.alaeat.customer.component.fragment.RemoteConfigHelper;
import io.ubt.alaeat.customer.component.picselect.PictureSelectorEngineImpl;
import io.ubt.alaeat.customer.util.ActivityStack;
import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.util.AppUpdateHelper;
import io.ubt.alaeat.customer.util.DeviceLocationHelper;
import io.ubt.alaeat.customer.util.DialogUtils;
import io.ubt.alaeat.customer.util.LogUtils;
import io.ubt.alaeat.customer.util.SharedPrefsHelper;
import io.ubt.alaeat.customer.util.SystemBarConfig;
import io.ubt.alaeat.customer.platform.vo.Store;
import io.ubt.alaeat.customer.view.LoadingOverlay;

public class LauncherActivity extends AppCompatActivity {
    private Context context;

    /**
     * Launch count returned by incrementStartUpNumber in onCreate. A value of 1 means first
     * launch, and the count is passed on to MainActivity.
     */
    private int startUpNumber = 0;
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Cache read by restoreStores on a background thread.
     */
    EventTracker appCache;

    /**
     * Created on the main thread's looper, so every case runs on the UI thread; onDestroy removes
     * its pending messages.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                // Code 0 hides the loading overlay and shows a non-cancelable network failure
                // dialog. The startup flow does not continue from this case.
                case 0:
                    LoadingOverlay.hideLoading(context);
                    AlertDialog.Builder builder = new AlertDialog.Builder(LauncherActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(getResources().getString(R.string.msg_network_fail));
                    builder.setPositiveButton(getResources().getString(R.string.btn_ok), (dialog, which) -> dialog.dismiss());
                    DialogUtils.setupWindow(builder.show().getWindow());
                    break;
                case 4:
                    goNext();
                    break;
                case 5:
                    JSONObject resData = (JSONObject) msg.obj;
                    // Missing forceUpdate or hasNewVersion flags count as false, so a reply
                    // without them goes straight to goNext. When there is a new version, goNext
                    // runs in this branch only when the update helper calls onContinue.
                    boolean forceUpdate = resData.getBoolean("forceUpdate") == null ? false : resData.getBoolean("forceUpdate");
                    boolean hasNewVersion = resData.getBoolean("hasNewVersion") == null ? false: resData.getBoolean("hasNewVersion");
                    String downloadUrl = resData.getString("downloadUrl");
                    if (hasNewVersion) {
                        AppUpdateHelper.getInstance(LauncherActivity.this).checkUpdate(LauncherActivity.this, forceUpdate, downloadUrl, new AppUpdateHelper.UpdateCallback() {
                            @Override
                            public void onContinue() {
                                goNext();
                            }
                        });
                    } else {
                        goNext();
                    }
                    break;
                case 45:
                    openMain();
                    break;
                // Posted by onCreate with a 500 ms delay, as its last step.
                case 101:
                    App.initGoogleSignIn();
                    initPictureSelector();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void loadAdConfig() {
        // The ad config is stored only when the remote value is a non-empty string, although it is
        // parsed before that check.
        String json = remoteConfig.getString("AdRemoteConfig");
        JSONObject adConfig = JSON.parseObject(json);
        if (!json.equals("")) {
            RemoteConfigHelper.getInstance().setAdConfig(adConfig);
        }
    }

    private void restoreStores() {
        appCache = EventTracker.get(this);
        // Cache reads and JSON parsing run on a new thread, and the restored stores are written to
        // AppSession from that thread.
        new Thread() {
            @Override
            public void run() {
                if (appCache.getAsObject("closeStore") != null) {
                    Store store = JSON.parseObject(appCache.getAsString("closeStore"), Store.class);
                    String distance = appCache.getAsString("distance");
                    // A distance cached as the text null leaves the store's distance unset. Any
                    // other text must parse as a double.
                    if (!distance.equals("null")) {
                        store.setDistance(Double.parseDouble(distance));
                    }
                    AppSession.getInstance().setCloseStore(store);
                }
                if (appCache.getAsObject("lastSelectedShop") != null) {
                    Store store = JSON.parseObject(appCache.getAsString("lastSelectedShop"), Store.class);
                    AppSession.getInstance().setLastSelectedShop(store);
                }
            }
        }.start();
    }

    private void initRemoteConfig() {
        remoteConfig = RemoteConfigHelper.getRemoteConfig();
        // The listener is tied to this activity, so it is dropped if the activity stops before the
        // fetch completes.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> onRemoteConfigFetched(task));
    }

    private void handleIntent(final Intent intent) {
    }

    private void checkLocationPermission(int startUpTimes) {
        // Permission is requested only when neither fine nor coarse location is granted, and only
        // on the first launch. That path returns early, and auto-login then runs from
        // onRequestPermissionsResult with request code 1. On later launches without permission,
        // auto-login runs here without location.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (startUpTimes == 1) {
                //request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                return;
            }
        } else {
            // With permission already granted, location is started on every launch.
            DeviceLocationHelper.getInstance(this).startLocation();
        }
        // Auto-login reports back through the handler, which continues the startup flow.
        RemoteApi.getInstance().autoLogin(context, handler);
    }

    private void initPictureSelector() {
        // Registers the engine the picture selector library uses, backed by the application
        // context.
        PictureAppMaster.getInstance().setApp(new IApp() {
            @Override
            public PictureSelectorEngine getPictureSelectorEngine() {
                return new PictureSelectorEngineImpl();
            }

            @Override
            public Context getAppContext() {
                return App.getAppContext();
            }
        });
    }

    private void onRemoteConfigFetched(Task task) {
        // The task's outcome is not checked, so the ad config is read from whatever values are
        // currently active.
        loadAdConfig();
    }

    private void openFirebaseNotification() {
        Intent firebaseIntent = new Intent(this, FirebaseNotificationActivity.class);
        // Copies every extra of the launch intent, so the notification activity sees businessType
        // and the other data fields.
        firebaseIntent.putExtras(this.getIntent().getExtras());
        this.startActivity(firebaseIntent);
    }

    private void goNext() {
        LoadingOverlay.hideLoading(context);

        // The google.message_id extra marks a launch from a Firebase notification. That launch
        // skips the popup list.
        String googleMessageId = getIntent().getStringExtra("google.message_id");
        if (!TextUtils.isEmpty(googleMessageId)) {
            Log.e("【跳转带入参数】", "谷歌=" + getIntent().getStringExtra("google.message_id"));
            openFirebaseNotification();
        } else {
            // The popup list reply comes back through the handler.
            RemoteApi.getInstance().getPopupList(this, handler);
        }
    }

    private void openMain() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("url", Constants.getIndexPageUrl());
        // Passes the launch count. A non-empty result extra is forwarded as noticeConsumeResult; a
        // null or empty one is left out.
        mainIntent.putExtra("StartUpNumber", startUpNumber);

        final String result = getIntent().getStringExtra("result");
        if(null != result && result.length()>0)
            mainIntent.putExtra("noticeConsumeResult",result);
        startActivity(mainIntent);
    }

    /**
     * Returns the count stored before this launch and writes the next one, so the first launch
     * returns 1 and stores 2. Past 100000 the stored value wraps to 4 rather than 1, so later
     * launches never look like the first: a stored 100001 returns 100001 and stores 4. commit
     * writes synchronously, so the new value is saved before checkLocationPermission runs.
     */
    public int incrementStartUpNumber() {
        Context appContext = null;
        try {
            appContext = createPackageContext(this.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = appContext.getSharedPreferences("io.ubt.alaeat.customer.SaveSetting", Context.MODE_PRIVATE);
        int number = sp.getInt("StartUpNumber", 1);
        SharedPreferences.Editor edit = sp.edit();
        if (number > 100000) {
            edit.putInt("StartUpNumber", 4);
        } else {
            edit.putInt("StartUpNumber", number + 1);
        }
        edit.commit();
        return number;
    }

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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.fontScale != 1) {
            getResources();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("【启动日志🔥】", "" + getIntent().getStringExtra("cloud_push"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        context = this;
        // The session gets this activity as its context before any other startup step.
        AppSession.getInstance().setContext(this);
        // Must run before checkLocationPermission, which treats a count of 1 as the first launch.
        startUpNumber = this.incrementStartUpNumber();
        checkLocationPermission(startUpNumber);
        LogUtils.log("message:" + getIntent().getStringExtra("result"));
        handleIntent(getIntent());
        initRemoteConfig();
        restoreStores();//恢复上次选择的门店信息
        // Clears the saved default delivery address on every launch.
        SharedPrefsHelper.put(this, "SP_DELIVERY_DEFAULT_ADDRESS", "");
        // System bar configuration is applied only on Android 9 (API 28) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SystemBarConfig.init(this);
            SystemBarConfig.apply();
        }
        ActivityStack.getInstance().push(this);
        AppSession.getInstance().setLaunched(true);
        // Google sign-in and picture selector setup are deferred by 500 ms through the handler.
        handler.sendEmptyMessageDelayed(101, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed setup message and any other pending callbacks or messages, so none run
        // after the activity is gone.
        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches checkLocationPermission. Location starts only when the first
        // result is granted, but auto-login continues either way, so a denial still moves on
        // through the startup flow.
        if (requestCode == 1) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DeviceLocationHelper.getInstance(this).startLocation();
            }
            RemoteApi.getInstance().autoLogin(context,handler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
