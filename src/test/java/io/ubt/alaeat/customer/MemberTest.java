/*
 * Tests how the app keeps, replaces and drops the logged-in member against the test backend, whose
 * session map links session ids to member ids. Helpers save a member straight into
 * UserInfoManager, fake a process restart by clearing its static singleton, call the page bridge
 * with JSON and open the login screen the way the app redirects to it. The tests then check
 * auto-login, the login page, expired sessions, login throttling, dynamic links, Google and social
 * sign-in, and avatar upload.
 */
package io.ubt.alaeat.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.alaeat.customer.android.mochinut.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.ubt.alaeat.customer.activity.ABaseActivity;
import io.ubt.alaeat.customer.activity.BaseActivity;
import io.ubt.alaeat.customer.activity.LauncherActivity;
import io.ubt.alaeat.customer.activity.MainActivity;
import io.ubt.alaeat.customer.activity.social.PicSelectActivity;
import io.ubt.alaeat.customer.api.RemoteApi;
import io.ubt.alaeat.customer.core.jsbridge.UserBridge;
import io.ubt.alaeat.customer.jsbridge.JsBridge;
import io.ubt.alaeat.customer.manager.LoginChecker;
import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.manager.UserInfoManager.UserInfo;
import io.ubt.alaeat.customer.platform.param.MemberSocialAccountInfo;
import io.ubt.alaeat.customer.util.AppSession;

public class MemberTest extends AppTestCase {
    static final String LOGIN = "file:///android_asset/page/view/login.html";
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void endSession() {
        backend.state().sessions.remove("s-member");
    }

    /** Saves member 10001 with this session; "s-member" is known to the backend. */
    UserInfoManager member(String session) {
        // The backend always learns "s-member", whatever session is passed, so member("old") or
        // member("gone") saves a member whose session the backend does not know.
        backend.state().sessions.put("s-member", "10001");
        UserInfo u = new UserInfo();
        u.setId("10001");
        u.setSessionId(session);
        u.setAuthCode("ac-alice-7f3k9q");
        u.setIsLogin(1);
        UserInfoManager.getInstance(app).save(u);
        return UserInfoManager.getInstance(app);
    }

    /** A new process: statics gone, preferences kept. */
    UserInfoManager restart() throws Exception {
        // Clearing the private static "instance" makes the next getInstance build a new manager,
        // so a member it returns must come from stored state, not from the old object.
        Field f = UserInfoManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return UserInfoManager.getInstance(app);
    }

    /**
     * Hands raw JSON to the object the WebView registered under the "sdk" name, as page script
     * would; the cast fails if that object is not a JsBridge.
     */
    static void call(BaseActivity a, String json) {
        ((JsBridge) shadowOf(a.webView).getJavascriptInterface("sdk")).method(json);
    }

    ABaseActivity loginScreen() {
        LoginChecker.redirectToLogin(app);
        // The redirect starts from the application, so its intent is taken off the application's
        // queue and then run as an ABaseActivity.
        return start(ABaseActivity.class, shadowOf(app).getNextStartedActivity());
    }

    boolean loggedOutBroadcast() {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "LOG_OUT_BROADCAST".equals(i.getAction()));
    }

    static void assertLogin(Intent i) {
        assertEquals(ABaseActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(LOGIN, i.getStringExtra("url"));
        // The fallback is 1, so leftBtnType must be present and 0; a redirect without it fails.
        assertEquals(0, i.getIntExtra("leftBtnType", 1));
    }

    @Test
    public void autoLoginSavesMemberKeptAcrossRestart() throws Exception {
        // Session "old" is never put in the backend map here, so finding 10001 for the member's
        // session after launch shows that launching replaced it with a session the backend knows.
        member("old");
        UserInfoManager m = restart();
        assertEquals("old", m.getUserInfo().getSessionId());
        List<UserInfo> heard = new ArrayList<>();
        m.addListener(heard::add);
        launchApp();
        UserInfo u = m.getUserInfo();
        assertEquals("10001", backend.state().sessions.get(u.getSessionId()));
        assertEquals("10001", u.getId());
        assertEquals("ac-alice-7f3k9q", u.getAuthCode());
        assertEquals(1, u.getIsLogin());
        assertEquals(u, heard.get(0));
        // The listener heard the new member, and a second restart still reads the new session
        // back.
        assertEquals(u.getSessionId(), restart().getUserInfo().getSessionId());
    }

    @Test
    public void loginPageHandsTheMemberToTheApp() {
        backend.state().sessions.put("s-member", "10001");
        UserBridge page = (UserBridge) shadowOf(loginScreen().webView).getJavascriptInterface("user");
        List<UserInfo> heard = new ArrayList<>();
        UserInfoManager.getInstance(app).addListener(heard::add);
        // Null, empty text, malformed JSON, an array and an object without a session are all
        // rejected: no listener may hear of any of them.
        for (String nothing : Arrays.asList(null, "", "{not json", "[1]", "{\"id\":\"10001\"}")) {
            page.setUserInfo(nothing);
        }
        assertTrue(heard.isEmpty());
        page.setUserInfo("{\"id\":\"10001\",\"sessionId\":\"s-member\",\"authCode\":\"ac-alice-7f3k9q\"}");
        assertEquals("s-member", heard.get(0).getSessionId());
        assertTrue(LoginChecker.isLoggedIn(app));
        assertEquals("ac-alice-7f3k9q", JSON.parseObject(page.getUserInfo()).getString("authCode"));
        // A one-element array lets the handler lambda hand back the reply; returning true marks
        // the message handled.
        JSONObject[] orders = new JSONObject[1];
        RemoteApi.getInstance().getOngoingOrders(app, new Handler(Looper.getMainLooper(), msg -> {
            orders[0] = (JSONObject) msg.obj;
            return true;
        }));
        waitFor(() -> orders[0] != null);
        assertEquals("A1001-0311", orders[0].getJSONArray("result").getJSONObject(0).getString("orderNo"));
    }

    @Test
    public void expiredSessionWipesMemberAndOpensLogin() throws Exception {
        // The backend does not know session "gone", so opening PicSelectActivity must end in
        // logout: the screen finishes, login opens, a logout is broadcast and the member is wiped.
        member("gone");
        PicSelectActivity a = start(PicSelectActivity.class, new Intent(app, PicSelectActivity.class));
        waitFor(a::isFinishing);
        assertLogin(shadowOf(a).getNextStartedActivity());
        assertTrue(loggedOutBroadcast());
        assertNull(UserInfoManager.getInstance(app).getUserInfo());
        assertNull(restart().getUserInfo());
    }

    @Test
    public void loginPagesOpenLoginOnceWithin500ms() {
        MainActivity main = launchApp();
        call(main, "{\"method\":\"openLoginPage\"}");
        Intent i = shadowOf(main).getNextStartedActivity();
        assertLogin(i);
        // Read with -1 as fallback, so the default background extra must be present.
        assertEquals(R.mipmap.launcher, i.getIntExtra("defaultBgResId", -1));
        call(main, "{\"method\":\"presentLoginPage\"}");
        assertNull(shadowOf(main).getNextStartedActivity());
        // A presentLoginPage right after openLoginPage opened nothing; 510 ms clears the 500 ms
        // window with a 10 ms margin, so the same call opens login now.
        sleep(510);
        call(main, "{\"method\":\"presentLoginPage\"}");
        assertLogin(shadowOf(main).getNextStartedActivity());
    }

    /**
     * An interrupt fails the test instead of returning early with a shorter wait, and callers need
     * no throws clause.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void dynamicLinkParamsReachLoginPage() {
        UserInfoManager.getInstance(app).clear();
        AppSession.getInstance().setCurrentActivity(null);
        String link = "https://example.page.link/?id=7&type=coupon";
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, LauncherActivity.class);
        // The link data goes into the launch intent under the Firebase Dynamic Links extra key, so
        // the launcher receives it as an incoming link.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(link, link, 0, 0, null, null),
                launch, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        MainActivity main = start(MainActivity.class, nextStarted(start(LauncherActivity.class, launch)));
        Intent login = nextStarted(main);
        assertLogin(login);
        // The query string id=7&type=coupon arrives as the JSON object {"id":"7","type":"coupon"};
        // JSONObject is a Map, so equals with Map.of compares entries.
        assertEquals(Map.of("id", "7", "type", "coupon"), JSON.parseObject(login.getStringExtra("params")));
        start(ABaseActivity.class, login);
        waitFor(() -> evaluated("Global.init(JSON.parse(") && evaluated("coupon"));
    }

    @Test
    public void googleSignInResultReachesPage() {
        ABaseActivity a = loginScreen();
        call(a, "{\"method\":\"googleLogin\"}");
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // filterEquals compares action, data, type, class and categories but not extras, so the
        // started intent must match the client's sign-in intent on those.
        assertEquals(9001, r.requestCode);
        assertTrue(r.intent.filterEquals(App.getInstance().getGoogleSignInClient().getSignInIntent()));
        GoogleSignInAccount acc = GoogleSignInAccount.zaa("g7", null, "amy@example.com", "Amy Lee", "Amy", "Lee",
                null, 0L, "o7", new HashSet<>());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", acc));
        // The prefix "javascript:Global.onGoogleLoginData(" is 36 characters, so substring(36,
        // length - 1) leaves only the JSON argument without the closing parenthesis.
        String js = scripts.stream().filter(s -> s.startsWith("javascript:Global.onGoogleLoginData(")).findFirst().get();
        assertEquals(JSON.parseObject("{status:0,id:'g7',fullName:'Amy Lee',firstName:'Amy',lastName:'Lee',email:'amy@example.com'}"),
                JSON.parseObject(js.substring(36, js.length() - 1)));
        // A cancelled result with an error status must answer the page with status 1 alone.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertTrue(evaluated("Global.onGoogleLoginData({\"status\":1})"));
    }

    @Test
    public void socialBindThenUnbindLogsOut() {
        UserInfoManager m = member("s-member");
        ABaseActivity a = loginScreen();
        MemberSocialAccountInfo info = new MemberSocialAccountInfo();
        info.setEmail("amy@example.com");
        info.setMemberId(10001L);
        info.setChannelType(MemberSocialAccountInfo.ChannelType.INSTAGRAM);
        String[] bound = new String[1];
        RemoteApi.getInstance().bindSocialAccount(a, info, new Handler(Looper.getMainLooper(), msg -> {
            // Records the binding id when what is 15 and an empty string otherwise, so the wait
            // ends either way and a failed bind shows in the next assertion.
            bound[0] = msg.what == 15 ? JSON.parseObject((String) msg.obj).getString("id") : "";
            return true;
        }));
        waitFor(() -> bound[0] != null);
        assertEquals("INSTAGRAM", backend.state().bindings.get(bound[0]).getString("channelType"));
        // type "2" with the bound socialId must wipe the local member and broadcast logout at
        // once, then remove the binding and answer cbS with 4.
        call(a, "{\"method\":\"instagramLogin\",\"data\":{\"type\":\"2\",\"socialId\":\"" + bound[0] + "\"},\"callBack\":\"cbS\"}");
        assertNull(m.getUserInfo());
        assertTrue(loggedOutBroadcast());
        waitFor(() -> !backend.state().bindings.containsKey(bound[0]) && evaluated("javascript:cbS(4);"));
    }

    @Test
    public void socialLoginErrorAnswersCb4() {
        member("s-member");
        ABaseActivity a = loginScreen();
        call(a, "{\"method\":\"facebookLogin\",\"data\":{\"type\":\"1\"},\"callBack\":\"cbF\"}");
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The request the login intent carried is read back, so the error result delivered next is
        // built for that same request.
        LoginClient.Request req = r.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // Even a RESULT_OK carrying an error must answer the page with 4.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.createErrorResult(req, "denied", "no")));
        waitFor(() -> evaluated("javascript:cbF(4);"));
    }

    @Test
    public void avatarPickedCroppedUploadedAndUrlReturned() throws Exception {
        member("s-member");
        ABaseActivity a = loginScreen();
        File img = new File(app.getCacheDir(), "pick.jpg");
        // nanoTime makes the bytes unique, so the upload is found among the backend's files by
        // content alone.
        byte[] bytes = ("avatar-" + System.nanoTime()).getBytes();
        Files.write(img.toPath(), bytes);
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new BaseCursor() { // an empty media store
                    public boolean moveToFirst() {
                        return false;
                    }

                    public boolean isAfterLast() {
                        return true;
                    }
                });
        call(a, "{\"method\":\"uploadAvatar\",\"callBack\":\"cbA\"}");
        // Item 1 is the dialog's second entry; it must ask for permissions with request code 2
        // and, once granted, open the picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        assertEquals(2, p.requestCode);
        a.onRequestPermissionsResult(2, p.requestedPermissions, new int[] {0, 0});
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        // The picked file must go to the crop action with the same URI; the crop result is then
        // uploaded.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(img), crop.intent.getData());
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        waitFor(() -> evaluated("javascript:cbA("));
        String name = backend.state().uploads.entrySet().stream().filter(e -> Arrays.equals(e.getValue(), bytes))
                .findFirst().get().getKey();
        String js = scripts.stream().filter(s -> s.startsWith("javascript:cbA(")).findFirst().get();
        // "javascript:cbA(" is 15 characters and length - 2 drops the trailing ");", leaving a
        // JSON string that must be the upload's URL on the backend.
        assertEquals(backend.url() + "/files/" + name, JSON.parse(js.substring(15, js.length() - 2)));
        backend.state().uploads.remove(name);
    }

    @Test
    public void avatarServerErrorShowsItsMessage() throws Exception {
        // The backend does not know session "gone", so the upload must be refused and its message
        // shown.
        member("gone");
        ABaseActivity a = loginScreen();
        File img = new File(app.getCacheDir(), "crop.jpg");
        Files.write(img.toPath(), new byte[] {1});
        sleep(1500); // PictureSelector's ToastUtils shows one toast per 1.5 s in the JVM
        // Passing request code 11 with the file goes straight to the upload, skipping the dialog,
        // permissions and picker.
        a.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        waitFor(() -> "session expired".equals(ShadowToast.getTextOfLatestToast()));
    }
}
