package io.ubt.alaeat.customer.core.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alaeat.customer.android.mochinut.R;

import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.view.PopupDialog;
import io.ubt.alaeat.customer.view.WebViewPage;

/**
 * A WebViewPage shown full screen in a PopupDialog over its activity. A normal page slides in from
 * the right, a presented page from the bottom, the turntable appears in place.
 */
public class MiniAppPage {
    private final Activity activity;
    private final int type;
    private final String url;
    private final String params;
    private final WebViewPage page;
    private final PopupDialog dialog;

    MiniAppPage(int type, Activity activity, String url, String params) {
        this.type = type;
        this.activity = activity;
        this.url = url;
        this.params = params;
        page = new WebViewPage(activity);
        // WebViewPage hands the activity's "params" extra to Global.init in a task it posts when the
        // page has loaded; this page's params stand there until that task has run.
        page.setWebViewClient(page.new PageClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                Intent intent = MiniAppPage.this.activity.getIntent();
                String hostParams = intent.getStringExtra("params");
                intent.putExtra("params", MiniAppPage.this.params);
                super.onPageFinished(webView, url);
                new Handler().postDelayed(() -> intent.putExtra("params", hostParams), Build.BRAND.contains("Meizu") ? 450 : 100);
            }
        });
        dialog = new PopupDialog(activity, R.style.PopupDialogStyle);
        dialog.setCustomView(page);
        dialog.setGravity(type == 3 ? Gravity.BOTTOM : Gravity.END);
    }

    /**
     * Loads the page: HTML text for type 2 or anything that is not a url, otherwise the url.
     */
    public void prepare() {
        boolean isUrl = url.startsWith("/") || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:");
        if (type == 2 || !isUrl) {
            page.loadHtml(url);
        } else {
            page.openUrl(url.startsWith("/") ? "file:///android_asset/page" + url : url);
        }
    }

    public void setPresentMode() {
        dialog.setGravity(Gravity.BOTTOM);
        prepare();
    }

    public void setNormalMode() {
        dialog.setGravity(Gravity.END);
        prepare();
    }

    public void setTurntable() {
        AppSession.getInstance().setTurntableOpening(true);
        dialog.setGravity(Gravity.CENTER);
        prepare();
    }

    public void show() {
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Closes the page and takes it off the page stack.
     */
    public void goBack() {
        dialog.dismiss();
        PageFactory.pageStack.removeIf(entry -> entry.getValue() == this);
    }
}
