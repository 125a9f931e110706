/*
 * Shows one web page in a WebViewPage inside a frame container, set up from intent extras (url,
 * inline html, title, button types, background, animation indices) on create and again on every
 * new intent. The inherited webView field points at that page, and every call into its script goes
 * through evaluateJavascript. The page can start native flows: avatar pick, crop and upload,
 * Google payment through GooglePayHandler, Google sign-in, and location prompts. Avatar upload and
 * sign-in results return to the page as script calls. Further pages open through PageFactory, and
 * initPayManager must run before payWithGoogle or a request-53 result.
 */
package io.ubt.alaeat.customer.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alaeat.customer.android.mochinut.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.luck.picture.lib.tools.ToastUtils;

import com.alibaba.fastjson.JSON;

import io.ubt.alaeat.customer.Constants;
import io.ubt.alaeat.customer.api.RemoteApi;
import io.ubt.alaeat.customer.core.page.AvatarUploader;
import io.ubt.alaeat.customer.core.page.MiniAppPage;
import io.ubt.alaeat.customer.core.page.PageFactory;
import io.ubt.alaeat.customer.manager.LoginChecker;
import io.ubt.alaeat.customer.manager.pay.GooglePayHandler;
import io.ubt.alaeat.customer.util.ActivityStack;
import io.ubt.alaeat.customer.util.ApiKeyHelper;
import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.util.ClickDebounceHelper;
import io.ubt.alaeat.customer.util.DensityUtils2;
import io.ubt.alaeat.customer.util.DeviceLocationHelper;
import io.ubt.alaeat.customer.util.DialogUtils;
import io.ubt.alaeat.customer.util.KeyboardResizer;
import io.ubt.alaeat.customer.util.LocationSettingsHelper;
import io.ubt.alaeat.customer.util.LogUtils;
import io.ubt.alaeat.customer.util.SystemBarConfig;
import io.ubt.alaeat.customer.view.TitleBar;
import io.ubt.alaeat.customer.view.WebViewPage;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ABaseActivity extends BaseActivity {

    /**
     * The page shown in pageContainer. initPage creates a new one each time it runs, and resetPage
     * reloads and re-shows it.
     */
    private WebViewPage webViewPage;
    /**
     * Frame from the layout that holds webViewPage. onDestroy empties it before the base teardown
     * runs.
     */
    private FrameLayout pageContainer;
    /**
     * The url extra. Its suffix picks the status bar style, and onResume skips reloading when it
     * ends in the payment page.
     */
    private String url;
    /**
     * Inline html from the "data" extra. When it is not empty it is loaded after the url.
     */
    private String data;
    /**
     * 0 disables the back key and leaves the title bar without a back icon. 1, the default, shows
     * the back icon. Any non-zero value sends back presses to the page.
     */
    private int leftBtnType;
    /**
     * Holds only the most recently created loading dialog, so hideLoading can dismiss just that
     * one.
     */
    private AlertDialog loadingDialog;
    /**
     * Animation indices from the intent (defaults 3 and 2). They are passed to setActivityAnim
     * during setup and shifted in onPause.
     */
    private int animInIndex;
    private int animOutIndex;
    /**
     * Created by initPayManager and null until then, so request 53 results and positive
     * payWithGoogle amounts need that call first.
     */
    private GooglePayHandler payManager;

    /**
     * True between onResume and onPause; read through isPageResumed.
     */
    boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        initPage();
    }

    @Override
    protected void onDestroy() {
        pageContainer.removeAllViews();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

        // A non-zero out index is lowered by one and a non-zero in index is raised by one, while 0
        // stays 0. With the defaults 3 and 2 this gives out 1 and in 4.
        int outAnim = animOutIndex;
        int inAnim = animInIndex;

        if (animOutIndex != 0) {
            outAnim = animOutIndex - 1;
        }

        if (animInIndex != 0) {
            inAnim = animInIndex + 1;
        }


        // The shifted out value goes first here, the reverse of the (in, out) order initPage uses,
        // so with the defaults the call is setActivityAnim(1, 4).
        setActivityAnim(outAnim, inAnim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        Log.e("【日志】ABaseActivity", "----->onResume");

        // Every return to the front reloads the page and gives it focus, except when url is null,
        // empty, or ends with the payment page.
        if (url != null && !TextUtils.isEmpty(url) && !url.endsWith("page/view/payment.html")) {
            if (webView != null) {
                webView.setFocusable(true);
                webView.requestFocus();
                webView.reloadPage();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before initPage, because initPage reads every extra through
        // getIntent(). Without it the old extras would be reused.
        setIntent(intent);
        Log.e("【日志】ABaseActivity", "----->onNewIntent");
        // initPage pushes this instance on ActivityStack again and adds a new WebViewPage on top
        // of the earlier one in the container.
        initPage();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // With leftBtnType 0 the back key does nothing. The base implementation is never called
        // here, so closing the activity is left to the page's left-button handling.
        if (leftBtnType == 0) {
            return;
        }

        if (webView != null) {
            webView.onLeftBtnClick();
        }
    }

    /**
     * 初始化页面数据
     */
    private void initPage() {
        // Runs from both onCreate and onNewIntent, so this push happens once per call.
        ActivityStack.getInstance().push(this);
        url = getIntent().getStringExtra("url");
        data = getIntent().getStringExtra("data");

        // These url suffixes get a light status bar; every other url, including null, gets the
        // dark setting.
        if (url != null && (url.endsWith("file:///android_asset/page/view/login.html") || url.endsWith("/view/mine-paymentmethod.html") || url.endsWith("file:///android_asset/page/view/mine-points-new.html") || url.endsWith("/view/giftcard.html") || url.endsWith("/view/giftcard-checkout.html") || url.endsWith("/view/gift-card-redeem.html") || url.endsWith("/view/gift-card-mine.html") || url.endsWith("/view/checkout.html"))) {
            setLightStatusBar(true);
        } else {
            setLightStatusBar(false);
        }

        if (url != null && (url.endsWith("/view/checkout.html") && (Constants.getAppFlavor().getFlavorId() == 14 || Constants.getAppFlavor().getFlavorId() == 9))) {
            setLightStatusBar(true);
        }


        String title = getIntent().getStringExtra("title");
        leftBtnType = getIntent().getIntExtra("leftBtnType", 1);
        int rightBtnType = getIntent().getIntExtra("rightBtnType", 0);
        // -1 means no background resource was given, and the default colour is drawn. Any other
        // value, including 0, goes to setImageResource.
        int defaultBgResId = getIntent().getIntExtra("defaultBgResId", -1);
        ImageView imgDefaultBg = (ImageView) findViewById(R.id.imgDefaultBg);

        if (defaultBgResId == -1) {
            imgDefaultBg.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.img_default_bg)));
        } else {
            imgDefaultBg.setImageResource(defaultBgResId);
        }

        TitleBar titleBar = (TitleBar) findViewById(R.id.commonTitleBar);

        View viewStatusBar = findViewById(R.id.statusBar);

        // Only type 1 gets a back icon; type 0 leaves the left button unset.
        if (leftBtnType == 1) {
            titleBar.setLeftBtn(R.mipmap.title_back);
        }
        int h = 0;
        // The status bar spacer is resized only when the configured height is positive, and it
        // uses one extra dp: a height of 24 becomes dp2px(25).
        if(SystemBarConfig.STATUS_BAR_GROWING_HEIGHT > 0){
            h = DensityUtils2.dp2px(context, SystemBarConfig.STATUS_BAR_GROWING_HEIGHT + 1);
            ViewGroup.LayoutParams lp = viewStatusBar.getLayoutParams();
            lp.height = h;
        }

        viewStatusBar.setVisibility(View.VISIBLE);

        // Without a title, both the title bar and the status bar spacer are hidden.
        if (TextUtils.isEmpty(title)) {
            titleBar.hide();
            viewStatusBar.setVisibility(View.GONE);
        } else {
            // These three gallery titles switch the bar to its dark style before the title is set.
            if (title.equals("Akira Gallery") || title.equals("Bubbles Gallery")
                || title.equals("Gallery")) {
                titleBar.setDarkStyle();
            }
            titleBar.setTitle(title, false);
        }


        // Types 1 and 3 show a text button. Type 8 shows a share icon whose debounced click calls
        // Global.onRightBtn2Click in the page. The default 0 and any other value add no right
        // button.
        switch (rightBtnType) {
            case 1:
                titleBar.setRightBtn(getResources().getString(R.string.title_bar_more));
                break;
            case 3:
                titleBar.setRightBtn(getResources().getString(R.string.title_bar_read_all));
                break;
            case 8:
                // This 3-second timer ticks once a second, and both of its callbacks are empty. It
                // is handed to setRightBtn2 together with the click handler.
                titleBar.setRightBtn2(R.mipmap.social_share, ClickDebounceHelper.debounce(v -> onRightBtn2Click(v)), new CountDownTimer(3 * 1000, 1 * 1000) {

                    @Override
                    public void onTick(final long millisUntilFinished) {


                    }

                    @Override
                    public void onFinish() {


                    }
                });

                break;
        }

        pageContainer = (FrameLayout) findViewById(R.id.commonPage);
        webViewPage = new WebViewPage(this);


        WebSettings ws = webViewPage.getSettings();
        // Appends " AlaEat/<versionName>/<versionCode>/Android SDK <level>" to the default agent
        // string, so the page sees the app version and API level.
        ws.setUserAgentString(ws.getUserAgentString() + " AlaEat/" + ApiKeyHelper.getVersionName(context) + "/" + ApiKeyHelper.getVersionCode(context) + "/Android SDK " + android.os.Build.VERSION.SDK_INT);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);


        webViewPage.setTitleBar(titleBar);
        // The url is opened first. Non-empty inline html is then loaded into the same page.
        if (url != null) {
            webViewPage.openUrl(url);
        }
        if (!TextUtils.isEmpty(data)) {
            webViewPage.loadHtml(data);
        }
        pageContainer.addView(webViewPage);

        // From here on, every script call in this class targets this page through the inherited
        // webView field.
        webView = webViewPage;
        webViewPage.show();

        // Defaults 3 (in) and 2 (out) apply when the caller passes no animation extras.
        animInIndex = getIntent().getIntExtra("animInIndex", 3);
        animOutIndex = getIntent().getIntExtra("animOutIndex", 2);
        setActivityAnim(animInIndex, animOutIndex);

        KeyboardResizer.assistActivity(this);
        titleBar.setWebView(webView);
    }


    /**
     * Used by the second, delayed reload in resetPage.
     */
    private void refreshWebView() {
        webView.reloadPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 选择照片后裁剪
            case 9:
                // When the picker returns no intent or no URI,
                // AvatarUploader.imageUri is used instead.
                if (resultCode == Activity.RESULT_OK) {
                    // AvatarUploader.imageUri是系统图库返回null时的兼容处理
                    Uri uri = data == null ? AvatarUploader.imageUri : data
                            .getData() == null ? AvatarUploader.imageUri : data.getData();
                    if (data != null) {
                        data.getStringExtra("aBasCallBack");
                    }

                    // cropImage starts the crop activity with request code 11, so the upload case
                    // below runs when cropping returns.
                    cropImage(uri);
                }
                break;
            // 裁剪完成上传头像
            case 11:
                // The crop result's uri falls back to AvatarUploader.imageUri when the intent or
                // its data is missing. An empty or unresolved path ends the case without
                // uploading.
                final Uri avatarUri = data == null ? null : data.getData();
                String imagePath = getImagePath(avatarUri == null ? AvatarUploader.imageUri : avatarUri);

                if (imagePath == null || imagePath.equals("")) {
                    break;
                }
                File file = new File(imagePath);
                // The loading dialog stays up until handleMessage receives message 30 or 31. The
                // Handler is created on the main thread, so those messages are handled there.
                showLoading();
                RemoteApi.getInstance().uploadAvatar(context, file, new Handler(msg -> handleMessage(msg)));
                break;
            // Payment result: RESULT_OK passes the intent to payManager, and RESULT_CANCELED
            // reports a cancel with no data. Result code 1 is only logged, with the status code
            // read from the intent.
            case 53:

                switch (resultCode) {
                    case Activity.RESULT_OK:
                        payManager.onPaymentSuccess(data);
                        break;
                    case Activity.RESULT_CANCELED:
                        payManager.onPaymentCanceled(null);
                        break;
                    case 1:
                        String error_msg = String.format("Error code: %d", com.google.android.gms.wallet.AutoResolveHelper.getStatusFromIntent(data).getStatusCode());
                        Log.e("loadPaymentData failed", error_msg);
                        break;
                }

                break;

        }

    }

    /**
     * Message callback for the avatar upload. It returns false, so the Handler's own handleMessage
     * still runs afterwards.
     */
    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 31 is the failure message. Its text, or the network-failure string when the text is
            // null or empty, is toasted after the loading dialog closes.
            case 31:
                String errorMsg = (String) msg.obj;
                if (errorMsg == null || TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getResources().getString(R.string.msg_network_fail);
                }
                hideLoading();
                ToastUtils.s(this, errorMsg);
                break;
            // 30 carries the upload response. Its "url" value is passed to the page function whose
            // name AppSession stored as the avatar callback.
            case 30:
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                if (jsonObject != null) {
                    String imageUrl = jsonObject.getString("url");
                    String callJsWithAuthName = AppSession.getInstance().getAvatarCallback();
                    ((Activity) context).runOnUiThread(() -> callJs(callJsWithAuthName, imageUrl));
                }
                hideLoading();
                break;
        }
        return false;
    }

    /**
     * Example: function "f" with params a"b gives javascript:f("a\"b");. A null params becomes the
     * quoted text "null".
     */
    private void callJs(String function, String params) {
        if (webView != null) {
            // 参数以转义后的字符串字面量传入脚本
            webView.evaluateJavascript("javascript:" + function + "(" + JSONObject.quote(String.valueOf(params)) + ");", value -> {
            });
        }
    }

    public void showLoading() {
        // Each call builds a new dialog and overwrites loadingDialog, so a second call before
        // hideLoading leaves the first dialog showing.
        loadingDialog = new AlertDialog.Builder(this).create();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // The content view is set after show(), because AlertDialog installs its own content when
        // first shown and would replace a view set earlier.
        loadingDialog.setContentView(R.layout.loading_alert);
        loadingDialog.setCanceledOnTouchOutside(false);
        DialogUtils.setupWindow(loadingDialog.getWindow());
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    /**
     * Calls the page function named js, passing authId as a quoted string, or no argument when
     * authId is null. For example, js "onPay" with authId "a1" gives javascript:onPay("a1");, and
     * a null authId gives javascript:onPay();.
     */
    public void callJsWithAuth(String authId, String js) {
        LogUtils.debug("ABaseActivity", "GooglePay authId: " + authId);
        if (webView != null) {
            ValueCallback<String> callback;
            String formatText;
            if (authId == null) {
                formatText="javascript:" + js + "();";
                callback = value -> {};
            } else {
                formatText="javascript:" + js + "(" + JSONObject.quote(authId) + ");";
                callback = value -> {};
            }
            webView.evaluateJavascript(formatText, callback);
        }
    }


    /**
     * authId is unboxed to 1 for true and 0 for false, so it must not be null. True with js "f"
     * gives javascript:f(1);.
     */
    public void callJsBoolean(Boolean authId, String js) {
        if (webView != null) {
            webView.evaluateJavascript("javascript:" + js + "(" + (authId ? 1 : 0) + ");", value -> {
            });
        }
    }

    public void showShareTip() {
        View shareTip = findViewById(R.id.socialShareTip);
        // Alpha is reset to 1 because hideShareTip fades it to 0. Without this reset, a tip shown
        // again after hiding would stay invisible.
        shareTip.setAlpha(1);
        shareTip.setVisibility(View.VISIBLE);
        shareTip.bringToFront();

    }

    public void hideShareTip() {
        View shareTip = findViewById(R.id.socialShareTip);

        // Fades alpha from 1 to 0 and sets the view to GONE only when the fade ends, so it keeps
        // its place in the layout while animating.
        AnimatorSet set1 = new AnimatorSet();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(shareTip, "alpha", 1, 0);
        set1.playTogether(anim1);
        set1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                shareTip.setVisibility(View.GONE);
            }
        });
        set1.start();

    }

    /**
     * Click target of the type-8 share button; the page handles it in Global.onRightBtn2Click.
     */
    private void onRightBtn2Click(View v) {
        if (webView != null) {

            webView.evaluateJavascript("javascript:Global.onRightBtn2Click()", value -> {
            });
        }
    }

    /**
     * The positive button opens system location settings when location is off, and this app's
     * settings otherwise. The negative button only closes the dialog. It is also shown when the
     * photo permissions are refused in onRequestPermissionsResult.
     */
    private void showLocationDialog() {

        DialogUtils.setupWindow(new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.dialog_location_title)).setMessage(getResources().getString(R.string.dialog_location_message)).setPositiveButton(getResources().getString(R.string.dialog_location_positive_btn), (dialog, which) -> {

            if (!DeviceLocationHelper.getInstance(ABaseActivity.this).isLocationEnabled()) {
                LocationSettingsHelper.openLocationSettings(ABaseActivity.this);
            } else {
                LocationSettingsHelper.openAppSettings(ABaseActivity.this);
            }

        }).setNegativeButton(getResources().getString(R.string.dialog_location_negative_btn), (dialog, which) -> {

        }).show().getWindow());
    }

    public void openPage(String url, String params) {
        // Once the activity is destroyed, nothing is opened.
        if (isDestroyed()) {
            return;
        }

        if (webView != null) {
            webView.reloadPage();
        }
        // Animation 1 is the default. Params with presentStyle 0, such as {"presentStyle":0},
        // select 3, and any other presentStyle keeps 1.
        int anim = 1;
        // The "params" extra is read before opening and written back at the end, so the call ends
        // with the value it had on entry.
        String savedParams = getIntent().getStringExtra("params");
        if (params != null) {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(params);
            if (jsonObject != null && jsonObject.containsKey("presentStyle") && jsonObject.getInteger("presentStyle") == 0) {
                anim = 3;
            }
        }

        MiniAppPage page;
        // Only the turntable page checks login. A logged-out user is sent to login and no page
        // opens; otherwise the AppSession turntable flag is set first.
        if (url.equals("/view/turntable.html")) {

            boolean isLoggedIn = LoginChecker.isLoggedIn(context);
            if (!isLoggedIn) {
                LoginChecker.redirectToLogin(context);
            } else {
                AppSession.getInstance().setFromTurntable(true);
                page = PageFactory.getInstance()
                        .createPage(anim, this, url, params);
                page.prepare();
                page.show();
            }
        } else {
            page = PageFactory.getInstance()
                    .createPage(anim, this, url, params);
            page.prepare();
            page.show();

        }

        getIntent().putExtra("params", savedParams);


    }

    /**
     * For content uris the path comes from the DATA column or, when the provider has no DATA
     * column, from DISPLAY_NAME appended to a fixed Pictures folder. File uris give their path.
     * Any other scheme, or a null uri, gives null.
     */
    private String getImagePath(Uri uri) {
        String path = null;

        if (uri != null) {
            if (uri.getScheme().compareTo("content") == 0) {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // If the provider has no DISPLAY_NAME, getColumnIndexOrThrow throws
                        // IllegalArgumentException; it is caught and path stays null. The cursor
                        // is closed on both the found and empty branches.
                        try {
                            cursor.getColumnNames();
                            if (cursor.getColumnIndex(MediaStore.Images.Media.DATA) == -1) {
                                String name = cursor
                                        .getString(cursor.getColumnIndexOrThrow(MediaStore.DownloadColumns.DISPLAY_NAME));
                                path = "/storage/emulated/0/Pictures/nbinpic/" + name;
                            } else {
                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                path = cursor.getString(column_index);
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }

                    } else {
                        cursor.close();
                    }
                }

            } else if (uri.getScheme().compareTo("file") == 0) {
                path = uri.getPath();
            }
        }

        return path;
    }

    /**
     * Maps a file path to its MediaStore content URI by scanning all external images. If the path
     * is not in the media store, or is null, uri is left unchanged.
     */
    private void cropImage(Uri uri) {
        String path = getImagePath(uri);


        if (path != null) {
            Uri mImageCaptureUri = Uri.parse("content://media/external/images/media");
            Cursor localCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    "bucket_display_name");
            localCursor.moveToFirst();
            while (!localCursor.isAfterLast()) {
                // 获取图片的路径
                String imagePath = localCursor.getString(localCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (path.equals(imagePath)) {
                    uri = Uri.withAppendedPath(mImageCaptureUri, localCursor.getInt(localCursor.getColumnIndex(MediaStore.Images.Media._ID))
                            + "");
                    break;
                }
                localCursor.moveToNext();
            }
        }

        // 创建Intent对象
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // Only uris from the app's FileProvider get read and write grants, which the crop activity
        // needs to open and write them. Other authorities get no flags.
        switch (uri.getAuthority()) {
            case "com.alaeat.customer.android.mochinut.fileprovider":
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                break;
        }
        // 设置数据uri和类型为图片类型
        cropIntent.setDataAndType(uri, "image/*");
        // 显示View为可裁剪的
        cropIntent.putExtra("crop", "true");
        // 裁剪的宽高的比例为1：1
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // 返回图片的宽高
        cropIntent.putExtra("outputX", 300);
        cropIntent.putExtra("outputY", 300);
        // 是否需要返回
        cropIntent.putExtra("return-data", true);
        // The output target is the same uri as the input, so the cropped image is written over the
        // source. The result then returns through onActivityResult as request 11.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 打开一个带有返回值的Activity，让用户剪切图片
        ((Activity) context).startActivityForResult(cropIntent, 11);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base handler is only called on API 24 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        switch (requestCode) {
            // Request 1 takes a photo and request 2 opens the picker, each only when both
            // permissions are granted; refusing either shows the location dialog. Both branches
            // read two entries, so the request must have asked for two permissions.
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {// 判断是否是允许
                    try {
                        AvatarUploader.takePhoto();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    showLocationDialog();
                }
                break;
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    AvatarUploader.pickPhoto();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    showLocationDialog();
                }
                break;
        }
    }

    @Override
    public void onGoogleSignIn(com.google.android.gms.tasks.Task<GoogleSignInAccount> task) {
        // On success, the account fields go into a status-0 object, and a null account sends
        // nothing. On failure, only status 1 is sent.
        if (task.isSuccessful()) {//登录成功
            Log.d("google sign -->", "成功");
            GoogleSignInAccount account = task.getResult();
            if (account != null) {
                Log.d("google sign -->", "用户Id是:" + account.getId());
                Log.d("google sign -->", "fullName是:" + account.getDisplayName());
                Log.d("google sign -->", "givenName是:" + account.getGivenName());
                Log.d("google sign -->", "familyName是:" + account.getFamilyName());
                Log.d("google sign -->", "用户email是:" + account.getEmail());
                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put("status", 0);
                jsonObject.put("id", account.getId());
                jsonObject.put("fullName", account.getDisplayName());
                jsonObject.put("firstName", account.getGivenName());
                jsonObject.put("lastName", account.getFamilyName());
                jsonObject.put("email", account.getEmail());
                Log.d("google sign -->", jsonObject.toJSONString());

                if (webView != null) {
                    // The JSON text is inserted unquoted, so Global.onGoogleLoginData receives an
                    // object literal, for example Global.onGoogleLoginData({"status":1}).
                    webView.evaluateJavascript("javascript:Global.onGoogleLoginData(" + jsonObject.toJSONString() + ")", value -> {
                    });
                }
            }
        } else {
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("status", 1);
            Log.d("google sign -->", jsonObject.toJSONString());
            if (webView != null) {
                webView.evaluateJavascript("javascript:Global.onGoogleLoginData(" + jsonObject.toJSONString() + ")", value -> {
                });
            }
            Log.d("google sign -->", "没有成功" + task.getException());
        }
    }

    public boolean isPageResumed() {
        return resumed;
    }

    public void checkLocationPermission() {
        // The dialog appears only when neither fine nor coarse location is granted; either one
        // alone skips it.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat
                .checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            showLocationDialog();
        }
    }

    //页面重新加载处理
    public void resetPage() {
        // Calls PageFactory's release, reloads this activity's own page and points webView back at
        // it, so later script calls reach this page.
        PageFactory.getInstance().release();
        webViewPage.reloadPage();
        webView = webViewPage;
        if (webViewPage != null) {
            webViewPage.show();

            // A second reload runs 200 ms later on this thread's looper through refreshWebView, on
            // top of the immediate one.
            new Handler()
                    .postDelayed(() -> refreshWebView(), 200L);
        }

    }

    /*谷歌支付*/
    public void payWithGoogle(BigDecimal couponMoney, String id) throws JSONException {

        // Only a positive amount starts a payment. A null, zero or negative amount, such as 0.00,
        // shows a tip dialog instead.
        if (couponMoney != null && couponMoney.compareTo(BigDecimal.ZERO) > 0) {
            payManager.requestPayment(couponMoney, id);
        } else {

            DialogUtils.setupWindow(new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.google_pay_tips_msg)).setPositiveButton(getResources().getString(R.string.btn_ok), (dialog, which) -> dismissAndCallback(id, dialog, which)).show().getWindow());
        }

    }

    /**
     * Here id is the name of the script function, and the null auth id makes the call with no
     * argument.
     */
    private void dismissAndCallback(String id, DialogInterface dialog, int which) {
        dialog.dismiss();
        callJsWithAuth(null, id);
    }

    public void initPayManager(String source) throws JSONException {
        // Each call replaces the handler, so the last source given applies to later payments and
        // results.
        payManager = new GooglePayHandler(this, source);
    }
}
