/*
 * Tests posting, sharing and Google Pay as the page bridge drives them against the test backend.
 * Each screen is an ABaseActivity opened on a bundled page; bridge sends one call and runs the
 * main looper so its work is done on return. postScreen opens the post screen from a page, waits
 * for the post settings and hands the gallery picker a result built from real cache files, whose
 * known contents let uploads be matched byte for byte. Stored posts are found again by their
 * content text.
 */
package io.ubt.alaeat.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alaeat.customer.android.mochinut.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.wallet.PaymentData;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.ubt.alaeat.customer.activity.ABaseActivity;
import io.ubt.alaeat.customer.activity.social.PicSelectActivity;
import io.ubt.alaeat.customer.api.RemoteApi;
import io.ubt.alaeat.customer.component.picselect.PickImageItem;
import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.platform.param.CreatePostParam;
import io.ubt.alaeat.customer.util.AppSession;

public class PostPayTest extends AppTestCase {
    private static final String SESSION = "s-post-pay";

    private static void login() {
        // The backend maps this session to member 10001; the saved user has no auth code.
        backend.state().sessions.put(SESSION, "10001");
        UserInfoManager.UserInfo user = new UserInfoManager.UserInfo();
        user.setId("10001");
        user.setSessionId(SESSION);
        user.setIsLogin(1);
        UserInfoManager.getInstance(RuntimeEnvironment.getApplication()).save(user);
    }

    /** A page in its own screen, as the app opens one. */
    private static ActivityController<ABaseActivity> page(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ABaseActivity.class)
                .putExtra("url", "file:///android_asset/page/view/" + name).putExtra("title", name);
        // setup() runs create, start and resume and makes the activity visible, so its WebView is
        // ready for bridge calls.
        return Robolectric.buildActivity(ABaseActivity.class, intent).setup();
    }

    private static void bridge(ABaseActivity a, String method, String data, String callBack) {
        // data is spliced in as raw JSON, so it must be a valid JSON value; callBack is quoted as
        // a string.
        a.webView.getSdkJsInterface().method("{\"method\":\"" + method + "\",\"data\":" + data
                + ",\"callBack\":\"" + callBack + "\"}");
        // Running queued main-looper tasks lets work the bridge posts finish before the caller
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File image(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The contents "pixels of <name>" differ per file, so each upload can be matched to its
        // file.
        Files.write(f.toPath(), ("pixels of " + name).getBytes());
        return f;
    }

    /** What the gallery picker returns for these files. */
    private static Intent picked(File... files) {
        List<LocalMedia> media = new ArrayList<>();
        for (File f : files) {
            // Each item's id is its position counted from 1 (media.size() + 1 before the add), and
            // its content URI ends with the same number: two files give ids 1 and 2.
            media.add(LocalMedia.parseLocalMedia(media.size() + 1, "content://media/external/images/media/"
                    + (media.size() + 1), f.getPath(), f.getName(), "Camera", 0, 1, "image/jpeg", 10, 10, f.length(), 1, 0));
        }
        return PictureSelector.putIntentResult(media);
    }

    /** Opens the post screen from a page and picks the files in the gallery picker. */
    private static PicSelectActivity postScreen(ABaseActivity host, File... files) {
        bridge(host, "openAddPostPage", "{}", "");
        PicSelectActivity post = start(PicSelectActivity.class, nextStarted(host));
        waitFor(() -> (int) ReflectionHelpers.getField(post, "maxImageCount") != 9); // the post settings came
        // The picker ignores a tap within 800 ms (wall clock) of the last one, in any test.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        post.findViewById(R.id.addPhotosBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        // The picker must be started for PictureConfig.CHOOSE_REQUEST, and the picked result is
        // delivered to that request.
        assertEquals(PictureConfig.CHOOSE_REQUEST, pick.requestCode);
        shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, picked(files));
        return post;
    }

    private static JSONObject postOf(String content) {
        // Returns the first stored post whose content equals the text exactly, or null if none
        // does.
        return backend.state().posts.values().stream().filter(p -> content.equals(p.getString("content")))
                .findFirst().orElse(null);
    }

    @Test
    public void postPublishesPickedImagesClosesAndPageReloadsPosts() throws Exception {
        login();
        // Starts with no reload flag set, so the later resume can only see one set by this post.
        AppSession.getInstance().setNeedReloadPost(null);
        ActivityController<ABaseActivity> host = page("mine.html");
        PicSelectActivity post = postScreen(host.get(), image("a.jpg"), image("b.jpg"));
        // The picker's limit must be 6 once the post settings are applied.
        assertEquals(6, PictureSelectionConfig.getInstance().maxSelectNum);
        ((EditText) post.findViewById(R.id.postContent)).setText("Two donuts");
        post.findViewById(R.id.publishBtn).performClick();
        waitFor(post::isFinishing);

        JSONObject stored = postOf("Two donuts");
        assertEquals("10001", stored.getString("memberId"));
        JSONArray images = stored.getJSONArray("images");
        assertEquals(2, images.size());
        // Images keep the pick order: index 0 is a.jpg and 1 is b.jpg, each URL's last segment
        // names the stored upload, and its bytes match what image wrote.
        for (int i = 0; i < 2; i++) {
            assertEquals(i, images.getJSONObject(i).getIntValue("index"));
            String url = images.getJSONObject(i).getString("url");
            String file = url.substring(url.lastIndexOf('/') + 1);
            assertTrue(file.endsWith(i == 0 ? "a.jpg" : "b.jpg"));
            assertEquals("pixels of " + (i == 0 ? "a.jpg" : "b.jpg"), new String(backend.state().uploads.get(file)));
        }
        // Pausing and resuming the page that opened the post must evaluate a reload of posts.
        host.pause().resume();
        assertTrue(evaluated("needReloadPost"));

        int[] what = new int[1];
        // The handler stores what and returns true for any positive code; the test waits for code
        // 14 and then for one FACEBOOK share recorded for the post.
        RemoteApi.getInstance().sharePost(host.get(), new Handler(Looper.getMainLooper(), m -> (what[0] = m.what) > 0),
                stored.getString("id"), "FACEBOOK");
        waitFor(() -> what[0] == 14);
        assertEquals(1, (int) backend.state().shares.get(stored.getString("id")).get("FACEBOOK"));
    }

    @Test
    public void httpImageGoesByUrlAndOnlyLocalFileIsUploaded() throws Exception {
        login();
        // The upload count is taken first so only this publish's uploads are compared.
        int uploads = backend.state().uploads.size();
        CreatePostParam param = new CreatePostParam();
        param.setContent("Url and file");
        // The first item has only a URL and the second only a local path; the URL must be kept as
        // given and only the file uploaded, so the count grows by exactly 1.
        List<PickImageItem> items = Arrays.asList(new PickImageItem("https://cdn.example.com/old.jpg", null, "image/jpeg", 1),
                new PickImageItem(null, image("new.jpg").getPath(), "image/jpeg", 2));
        Object[] result = new Object[1];
        RemoteApi.getInstance().publishPost(RuntimeEnvironment.getApplication(), items, param,
                new Handler(Looper.getMainLooper(), m -> (result[0] = m.what) != null));
        waitFor(() -> result[0] != null);

        assertEquals(11, result[0]);
        JSONArray images = postOf("Url and file").getJSONArray("images");
        assertEquals("https://cdn.example.com/old.jpg", images.getJSONObject(0).getString("url"));
        assertTrue(images.getJSONObject(1).getString("url").endsWith("new.jpg"));
        assertEquals(uploads + 1, backend.state().uploads.size());
    }

    @Test
    public void rejectedPostKeepsScreenOpenAndTellsMember() throws Exception {
        login();
        AppSession.getInstance().setNeedReloadPost(null);
        // The backend's post settings are kept so finally can put them back, even if the wait
        // times out.
        JSONObject config = backend.state().postConfiguration;
        PicSelectActivity post = postScreen(page("mine.html").get(), image("c.jpg"), image("d.jpg"));
        ((EditText) post.findViewById(R.id.postContent)).setText("Too many");
        // Lowering the limit to 1 after two images were picked makes the backend refuse the
        // publish.
        backend.state().postConfiguration = new JSONObject().fluentPut("maxImageCount", 1);
        try {
            post.findViewById(R.id.publishBtn).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
        } finally {
            backend.state().postConfiguration = config;
        }
        assertEquals(post.getString(R.string.msg_network_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        assertNull(postOf("Too many"));
        assertNull(AppSession.getInstance().getNeedReloadPost());
    }

    @Test
    public void shareGuideShowsAndHidesTip() {
        ABaseActivity a = page("mine.html").get();
        View tip = a.findViewById(R.id.socialShareTip);
        bridge(a, "shareGuideShow", "{}", "");
        assertEquals(View.VISIBLE, tip.getVisibility());
        bridge(a, "shareGuideHide", "{}", "");
        // Showing is checked at once after the looper runs, hiding only after a wait.
        waitFor(() -> tip.getVisibility() == View.GONE);
    }

    @Test
    public void googlePayAsksWalletWithGatewayAndPageGetsCancel() {
        login();
        ABaseActivity pay = page("payment.html").get();
        // Init answers ready(0); auth for 12.5 answers paid() with no token.
        bridge(pay, "googlePayInit", "{}", "ready");
        waitFor(() -> evaluated("javascript:ready(0);"));
        bridge(pay, "googlePayAuth", "{\"payAmount\":12.5}", "paid");
        waitFor(() -> evaluated("javascript:paid();"));
        // The wallet request logged under PaymentsClient must name the gateway merchant and a
        // total of 12.5 written with two decimals, "12.50".
        assertTrue(ShadowLog.getLogsForTag("PaymentsClient").stream().map(l -> l.msg).anyMatch(request -> request.startsWith("loadPaymentData")
                && request.contains("\"gatewayMerchantId\":\"demo-merchant-1001\"") && request.contains("\"totalPrice\":\"12.50\"")));
    }

    @Test
    public void paidResultHandsTokenToPage() {
        login();
        ABaseActivity pay = page("payment.html").get();
        bridge(pay, "googlePayInit", "{}", "ready");
        bridge(pay, "googlePayAuth", "{\"payAmount\":3}", "paid");
        waitFor(() -> evaluated("javascript:paid();"));
        // The token is taken from paymentMethodData.tokenizationData.token in the payment data
        // JSON and handed to the page's paid callback as a string.
        pay.onActivityResult(53, Activity.RESULT_OK, new Intent().putExtra(PaymentData.EXTRA_PAYMENT_DATA,
                "{\"paymentMethodData\":{\"tokenizationData\":{\"token\":\"tok_42\"}}}"));
        assertTrue(evaluated("javascript:paid(\"tok_42\");"));
    }

    @Test
    public void zeroAmountShowsTipAndCallsBackWithoutWallet() {
        // A zero amount shows the tip dialog; the callback waits for its positive button, and no
        // PaymentsClient log means the wallet was never asked.
        ABaseActivity pay = page("payment.html").get();
        bridge(pay, "googlePayAuth", "{\"payAmount\":0}", "paid");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(pay.getString(R.string.google_pay_tips_msg), shadowOf(dialog).getMessage());
        assertFalse(evaluated("paid("));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(evaluated("javascript:paid();"));
        assertTrue(ShadowLog.getLogsForTag("PaymentsClient").isEmpty());
    }
}
