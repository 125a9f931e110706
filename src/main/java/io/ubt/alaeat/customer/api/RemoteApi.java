/*
 * Wraps the app's backend HTTP calls for login, stores, shops, social posts, orders, popups,
 * payment and notifications, and reports each outcome to the caller's Android Handler. Each public
 * method builds an ApiService from ApiServiceFactory's Retrofit instance and enqueues an
 * asynchronous call. The callback parses the JSON reply with fastjson, usually reading the
 * envelope's "status.code" and "result", and sends a Message whose what value marks success or
 * failure for that call. Session ids come from the user info stored by UserInfoManager, which
 * auto-login fills before it chains a permissions update. Three calls (post settings, publishing,
 * sharing) treat status 93100 or 93103 as a forced logout: they clear the stored user, log out of
 * Facebook, broadcast LOG_OUT_BROADCAST, open the login screen and finish the calling Activity.
 */
package io.ubt.alaeat.customer.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.login.LoginManager;

import io.ubt.alaeat.customer.Constants;
import io.ubt.alaeat.customer.component.picselect.PickImageItem;
import io.ubt.alaeat.customer.manager.LoginChecker;
import io.ubt.alaeat.customer.manager.UserInfoManager;
import io.ubt.alaeat.customer.platform.param.CreatePostParam;
import io.ubt.alaeat.customer.platform.param.MemberSocialAccountInfo;
import io.ubt.alaeat.customer.platform.param.PostImageEmbeddable;
import io.ubt.alaeat.customer.platform.vo.DefaultAddressInfo;
import io.ubt.alaeat.customer.platform.vo.MemberStores;
import io.ubt.alaeat.customer.platform.vo.PostSettingVo;
import io.ubt.alaeat.customer.platform.vo.ShopVo;
import io.ubt.alaeat.customer.platform.vo.Store;
import io.ubt.alaeat.customer.util.ApiKeyHelper;
import io.ubt.alaeat.customer.util.LocationUtils;
import io.ubt.alaeat.customer.util.LogUtils;
import io.ubt.alaeat.customer.util.SharedPrefsHelper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoteApi {

    /**
     * Created eagerly when the class loads; the class has no other fields, so every call through
     * this instance shares no per-request state.
     */
    private static RemoteApi instance = new RemoteApi();

    public static RemoteApi getInstance() {
        return instance;
    }

    /**
     * Posts a fixed client tag, the given auth code, the flavor's version-check name and the
     * installed version name as JSON to the auto-login version check. On status 0 it builds
     * UserInfo from "result", saves it, starts a permissions update on the same handler and sends
     * what 5 with the result JSONObject. Any other status, a parse error or a network failure
     * sends 4. An empty body sends nothing.
     */
    private void requestAutoLogin(Context context, String authCode, Handler handler) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("client", "customerApp");
        jsonObject.put("authCode", authCode);
        jsonObject.put("appName", Constants.getAppFlavor().getVersionCheckName());
        jsonObject.put("verNo", ApiKeyHelper.getVersionName(context));

        // The JSON object is sent as UTF-8 text; the same encoding is used for every JSON body
        // this class builds by hand.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toJSONString());

        // A new service proxy is created for each call here, and every other method in this class
        // does the same.
        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService.checkVersionAutoLogin(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for non-2xx responses, so reading it throws
                    // inside the try, and the catch reports 4 like any other failure.
                    String json = response.body().string();
                    // An empty body falls through every branch, so the caller receives neither 5
                    // nor 4 in that case.
                    if (json.length() > 0) {
                        Log.e("【用户数据】", "用户信息2=" + json);
                        JSONObject jsonObject = JSON.parseObject(json);
                        // fastjson's getIntValue yields 0 when "code" is absent, so such a reply
                        // counts as success; an absent "status" object makes getJSONObject return
                        // null and the chained call throws into the catch.
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        if (code == 0) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            UserInfoManager.UserInfo userInfo = UserInfoManager.UserInfo.fromLoginResult(result);
                            // The user must be saved before the next line, because
                            // updatePermissions returns at once when no user info is stored and
                            // reads the session id from that saved record.
                            UserInfoManager.getInstance(context).save(userInfo);
                            // The permissions update runs its own request and later reports 34 or
                            // 35 to this same handler, so a caller of auto-login can receive one
                            // of those in addition to 5.
                            getInstance().updatePermissions(context, handler);

                            Message msg = Message.obtain();
                            msg.what = 5;
                            msg.obj = result;
                            // The handler gets the raw result JSONObject, the same object the
                            // saved UserInfo was built from.
                            handler.sendMessage(msg);
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(4);
                            }

                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("app/api/check-version/auto-login Failed", ex);
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("app/api/check-version/auto-login Request Failed", t);
                if (handler != null) {
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }

    /**
     * Reads the auth code from the stored user, or null when none is stored. fastjson leaves
     * null-valued keys out of serialized text by default, so with no stored user the request
     * carries no authCode field at all.
     */
    public void autoLogin(Context context, Handler handler) {
        UserInfoManager.UserInfo userInfo = UserInfoManager.getInstance(context).getUserInfo();
        String authCode = userInfo != null ? userInfo.getAuthCode() : null;
        requestAutoLogin(context, authCode, handler);
    }

    /**
     * Convenience overload that asks for the unfiltered store list, with no latitude and no longitude.
     */
    public void loadMemberStores(final Context context, final Handler handler) {
        getMemberStores(context, null, null, handler);
    }

    /**
     * Codes: 20 carries a MemberStores object and 21 means failure. The session id is optional, so
     * logged-out users can still list stores. lat and lng go through as given, null
     * included.
     */
    public void getMemberStores(final Context context, String lat, String lng,
                                final Handler handler) {
        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        // The configured app id is parsed as a long before any request is made; a non-numeric id
        // throws NumberFormatException straight to the caller.
        long appId = Long.parseLong(Constants.getAppId());

        // The session id is null when no user is stored, and lat and lng are passed through
        // untouched.
        Call<ResponseBody> call = apiService.getShopList(appId,
                UserInfoManager.getInstance(context).getUserInfo() != null ? UserInfoManager.getInstance(context).getUserInfo().getSessionId() : null, lat, lng);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    // An empty body sends no message, so neither 20 nor 21 arrives.
                    if (json.length() > 0) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        if (code == 0) {
                            // "result" is read as text and parsed again into MemberStores; when
                            // "result" is absent, fastjson returns null for a null string, so the
                            // success message carries a null obj rather than failing.
                            MemberStores memberStores = JSON
                                    .parseObject(jsonObject.getString("result"), MemberStores.class);

                            Message msg = Message.obtain();
                            msg.what = 20;
                            msg.obj = memberStores;

                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(21);
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("app/api/shop-list Failed", ex);
                    if (handler != null) {
                        handler.sendEmptyMessage(21);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("app/api/shop-list Request Failed", t);
                if (handler != null) {
                    handler.sendEmptyMessage(21);
                }
            }
        });
    }

    /**
     * Lists the shops for the configured app id, which is passed as a string here, unlike the
     * parsed long in getMemberStores. Status 0 sends 7 with a List of ShopVo; any other status, a
     * parse error or a network failure sends 8. The context argument isn't read.
     */
    public void getShopVoList(Context context, final Handler handler) {
        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService.getShopListByOid(Constants.getAppId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    if (json.length() > 0) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        if (code == 0) {
                            // parseArray expects "result" to be a JSON array; an object or
                            // malformed text throws and ends in 8.
                            List<ShopVo> shopVoList = JSON
                                    .parseArray(jsonObject.getString("result"), ShopVo.class);

                            Message msg = Message.obtain();
                            msg.what = 7;
                            msg.obj = shopVoList;

                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(8);
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("api/shop/list/{oid} Failed", ex);
                    if (handler != null) {
                        handler.sendEmptyMessage(8);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("api/shop/list/{oid} Request Failed", t);
                if (handler != null) {
                    handler.sendEmptyMessage(8);
                }
            }
        });
    }

    /**
     * Fetches the app configuration and sends 39 with the result JSONObject on status 0. Any other
     * status, an empty body, a parse error or a network failure is at most logged, and no message
     * is sent, so a caller should not wait for a failure code. getShopInfo uses the same value 39
     * for its failure, so a handler serving both calls cannot tell them apart by what alone.
     */
    public void getAppConfig(Handler handler) {
        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService.getAppConfig();

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    Log.e("【配置】", "json=" + json);
                    if (json.length() > 0) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        if (code == 0) {
                            JSONObject result = jsonObject.getJSONObject("result");

                            Message msg = Message.obtain();
                            msg.what = 39;
                            msg.obj = result;

                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("api/app/config Failed", ex);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("api/app/config Request Failed", t);
            }
        });
    }

    /**
     * Loads the social media post settings for the logged-in member. The session id is read from
     * the stored user directly, so a user must be stored before calling. A logout status triggers
     * the forced logout; every other status sends 13.
     */
    public void getPostSettingConfig(final Context context, final Handler handler) {
        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService
                .getSocialMediaConfig(
                        UserInfoManager.getInstance(context).getUserInfo().getSessionId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body sends nothing; unlike the methods above, this one checks the
                    // body object rather than the length of its text.
                    if (response.body() != null) {
                        String json = response.body().string();
                        JSONObject jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        // Either of these two status codes replaces the handler message with the
                        // forced logout that follows.
                        if (code == 93100
                                || code == 93103) {
                            // 执行登出操作
                            UserInfoManager.getInstance(context).clear();
                            // The Facebook SDK login state is cleared too, so the next login does
                            // not reuse it.
                            LoginManager.getInstance().logOut();
                            Intent intent = new Intent();
                            // Any receiver must register for exactly this action string to learn
                            // of the logout.
                            intent.setAction("LOG_OUT_BROADCAST");
                            context.sendBroadcast(intent);
                            // The login screen is requested before the current screen closes; the
                            // context is cast to Activity for finish, so the caller must pass an
                            // Activity.
                            LoginChecker.redirectToLogin(context);
                            ((Activity) context).finish();
                        } else {
                            if (handler != null) {
                                // The raw text is parsed a second time and "result" is mapped to
                                // PostSettingVo; any status other than the logout pair, including
                                // error statuses, still produces 13, with a null obj when "result"
                                // is absent.
                                PostSettingVo postSettingVo = JSON
                                        .parseObject(json).getObject("result", PostSettingVo.class);

                                Message msg = Message.obtain();
                                msg.what = 13;
                                msg.obj = postSettingVo;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Parse errors are only logged, and the handler receives no failure code from
                    // this method.
                    LogUtils.error("api/social-media/post/configuration Failed", ex);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("api/social-media/post/configuration Request Failed", t);
            }
        });
    }

    /**
     * Sends a social post with its images as one multipart request. An item whose URL starts with
     * "http" is sent by reference only. Any other item is uploaded as a "file" part, with a
     * null-URL entry in the post's images list. Both kinds of entry are appended to param's images
     * before param is serialized. With no stored user, nothing is sent and the Activity is
     * replaced by the login screen. Status 0 sends 11, a logout status forces logout, and
     * everything else sends 12.
     */
    public void publishPost(Context context, List<PickImageItem> items, CreatePostParam param,
                            Handler handler) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // 是否有需要上传的文件
        boolean hasFile = false;
        // 上传图片
        for (PickImageItem pickImageItem : items) {
            // The item's URL is preferred, and its path is used only when the URL is null; an item
            // with neither is skipped entirely.
            String path = pickImageItem.getUrl();
            if (path == null) {
                // 如果没有url，则从path读取
                path = pickImageItem.getPath();
            }
            if (path != null) {
                // The prefix test also matches "https" addresses, which are likewise sent by
                // reference rather than uploaded.
                if (path.startsWith("http")) {
                    // 已经有了对应的http路径，则直接请求到API，不需要通过file上传
                    param.getImages().add(new PostImageEmbeddable(path, pickImageItem.getIndex() - 1));
                    continue;
                }
                // The file name is the last "/" segment of getPath(), for example
                // "/storage/pics/a.jpg" gives "a.jpg"; it is taken from getPath() even when the
                // file path came from getUrl().
                pickImageItem.setFileName(pickImageItem.getPath().split("/")[
                        pickImageItem.getPath().split("/").length - 1]);
                // An entry with a null URL is recorded at the same position, so the images list
                // covers both referenced and uploaded images.
                param.getImages()
                        .add(new PostImageEmbeddable(null, pickImageItem.getIndex() - 1));
                // The part's media type comes from the item's MIME type, and OkHttp reads the file
                // only when the request body is written.
                RequestBody photoRequestBody = RequestBody
                        .create(MediaType.parse(pickImageItem.getMimeType()), new File(
                                path));
                builder.addPart(MultipartBody.Part.createFormData("file", pickImageItem.getFileName(),
                        photoRequestBody));

                // This flag records that at least one part was added to the builder.
                hasFile = true;
            }
        }

        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        // OkHttp's MultipartBody.Builder.build throws IllegalStateException when no parts were
        // added, so the nested body is built only when a file was added.
        if (hasFile) {
            requestBodyMap.put("file", builder.build());
        }
        // The post is serialized after the loop so that its images list already holds every entry
        // the loop appended.
        requestBodyMap.put("post", RequestBody
                .create(MediaType.parse("application/json"), JSON.toJSONString(param)));

        // This check runs after the bodies are built; with no stored user the method returns
        // without any request and without a handler message.
        if (UserInfoManager.getInstance(context).getUserInfo() == null) {
            LoginChecker.redirectToLogin(context);
            ((Activity) context).finish();
            return;
        }

        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        // Both the part map and the session id go to the upload call; the session id is read again
        // here.
        Call<ResponseBody> call = apiService.uploadSocialMediaPost(requestBodyMap,
                UserInfoManager.getInstance(context).getUserInfo().getSessionId());
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String json = response.body().string();
                        JSONObject jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        // The same two status codes as in getPostSettingConfig force the logout
                        // sequence, and then no handler message is sent.
                        if (code == 93100
                                || code == 93103) {
                            // 执行登出操作
                            UserInfoManager.getInstance(context).clear();
                            LoginManager.getInstance().logOut();
                            Intent intent = new Intent();
                            intent.setAction("LOG_OUT_BROADCAST");
                            context.sendBroadcast(intent);
                            LoginChecker.redirectToLogin(context);
                            ((Activity) context).finish();
                        } else {
                            // Status 0 is reported as 11 with whatever "result" holds; any other
                            // non-logout status is refused and reported as 12.
                            if (handler != null) {
                                // The text is parsed again so that the "result" field can be
                                // passed on as a string.
                                JSONObject result = JSON.parseObject(json);
                                Message msg = Message.obtain();
                                msg.what = code == 0 ? 11 : 12;
                                msg.obj = result.getString("result");
                                handler.sendMessage(msg);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception while reading or parsing is reported as 12, the same code as a
                    // refused post.
                    LogUtils.error("api/social-media/post Failed", ex);
                    if (handler != null) {
                        handler.sendEmptyMessage(12);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure also sends 12, so the handler sees one failure code for every
                // way a post can fail.
                LogUtils.warn("api/social-media/post Request Failed", t);

                if (handler != null) {
                    handler.sendEmptyMessage(12);
                }
            }
        });
    }

    /**
     * Registers a Firebase push token for the receiver under this app id. The response is ignored
     * (its body is only closed), and failures are only logged. The handler is never used.
     */
    public void uploadFirebaseToken(Context context, Long receiverId, String token,
                                    Handler handler) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("receiverId", receiverId);
        jsonObject.put("token", token);
        // The app id goes into the JSON as the configured string, not parsed as in
        // getMemberStores.
        jsonObject.put("appId", Constants.getAppId());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toJSONString());

        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService
                .uploadNotificationToken(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    // Closing the unread body releases the underlying OkHttp connection, because
                    // the response content is not needed here.
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("api/notice/firebase/upload-token Request Failed", t);
            }
        });
    }

    /**
     * Asks for the member's ongoing orders and needs a stored user, whose session id is read
     * directly. Status 0 sends 26; other statuses, a null body, parse errors and network failures
     * are only logged.
     */
    public void getOngoingOrders(Context context, Handler handler) {
        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService
                .getOngoingOrders(UserInfoManager.getInstance(context).getUserInfo().getSessionId());
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String json = response.body().string();
                        JSONObject jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        if (code == 0) {
                            if (handler != null) {
                                Message msg = Message.obtain();
                                msg.what = 26;
                                // The whole envelope, status included, is sent rather than just
                                // "result", so the handler reads "result" itself.
                                msg.obj = jsonObject;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("api/order/list-by-member/ongoing Failed", ex);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("api/order/list-by-member/ongoing Request Failed", t);
            }
        });
    }

    /**
     * Sends the given latitude-longitude text and an API key from ApiKeyHelper as query parameters
     * to the geocode endpoint; the context is used only to obtain that key. This reply has a
     * string "status" rather than the numeric envelope, and only "OK" sends 28 with the top-level
     * "plus_code" object. Every other outcome sends nothing.
     */
    public void getPlusCode(Context context, String latLng, Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("latlng", latLng);
        params.put("key", ApiKeyHelper.getApiKey(context));

        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService.geocode(params);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String json = response.body().string();
                        JSONObject jsonObject = JSON.parseObject(json);
                        String state = jsonObject.getString("status");
                        // An absent "status" makes state null, so equals throws; the catch only
                        // logs it.
                        if (state.equals("OK")) {
                            if (handler != null) {
                                Message msg = Message.obtain();
                                msg.what = 28;
                                msg.obj = jsonObject.getJSONObject("plus_code");
                                handler.sendMessage(msg);
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("api/order/list-by-member/ongoing Failed", ex);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("api/order/list-by-member/ongoing Request Failed", t);
            }
        });
    }

    /**
     * Fetches the member's default address; the session id is null when no user is stored. Status
     * 0 sends 40 with a DefaultAddressInfo parsed from "result"; any other status, a parse error
     * or a network failure sends 41. An empty body sends nothing.
     */
    public void getDefaultAddress(Context context, Handler handler) {
        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService
                .getDefaultAddress(UserInfoManager.getInstance(context).getUserInfo() != null ? UserInfoManager.getInstance(context).getUserInfo().getSessionId() : null);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    if (json.length() > 0) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        if (code == 0) {
                            String addressJson = jsonObject.getString("result");
                            Log.e("【🔥🔥🔥】", "地址=" + addressJson);
                            // As with the store list, an absent "result" gives a null
                            // DefaultAddressInfo in a 40 message rather than a 41.
                            DefaultAddressInfo defaultAddressInfo = JSON
                                    .parseObject(addressJson, DefaultAddressInfo.class);

                            Message msg = Message.obtain();
                            msg.what = 40;
                            msg.obj = defaultAddressInfo;

                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(41);
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("app/api/shop-list Failed", ex);
                    if (handler != null) {
                        handler.sendEmptyMessage(41);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("app/api/shop-list Request Failed", t);
                if (handler != null) {
                    handler.sendEmptyMessage(41);
                }
            }
        });
    }

    /**
     * Fetches one shop by id; the session id is optional. Status 0 sends 38 with a Store parsed
     * from "result"; any other status, a parse error or a network failure sends 39.
     */
    public void getShopInfo(Context context, long shopId, Handler handler) {
        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService
                .getShopInfo(shopId, UserInfoManager.getInstance(context).getUserInfo() != null ? UserInfoManager.getInstance(context).getUserInfo().getSessionId() : null);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    if (json.length() > 0) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        if (code == 0) {
                            String shopJson = jsonObject.getString("result");
                            Store shop = JSON.parseObject(shopJson, Store.class);

                            Message msg = Message.obtain();
                            msg.what = 38;
                            msg.obj = shop;

                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(39);
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("app/api/shop-info Failed", ex);
                    if (handler != null) {
                        handler.sendEmptyMessage(39);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("app/api/shop-info Request Failed", t);
                if (handler != null) {
                    handler.sendEmptyMessage(39);
                }
            }
        });
    }

    /**
     * Looks up a landing page by the given id. Status 0 sends 43 with the result JSONObject. A
     * non-zero status or an empty body sends nothing, while an exception or a network failure
     * sends 44.
     */
    public void getLandingPage(String landingPage, Handler handler) {
        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService.findLandingPage(landingPage);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    if (json.length() > 0) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        Log.e("【日志】", "请求Html的数据=" + json);
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        if (code == 0) {
                            JSONObject result = jsonObject.getJSONObject("result");

                            Message msg = Message.obtain();
                            msg.what = 43;
                            msg.obj = result;

                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                            Log.e("【POP日志】", "POPUP已经从接口获取了网页数据啦");
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("api/landing-page/findOne/{id} Failed", ex);
                    if (handler != null) {
                        handler.sendEmptyMessage(44);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("api/landing-page/findOne/{id} Request Failed", t);
                if (handler != null) {
                    handler.sendEmptyMessage(44);
                }
            }
        });
    }

    /**
     * Fetches popups for the member, using an empty member id and a null session when no user is
     * stored. Results go to shared preferences rather than into the message. Each outcome except
     * an empty body sends the same what value 45, so it works only as a signal that the request is
     * done.
     */
    public void getPopupList(Context context, Handler handler) {

        String memberId = "";
        String sessionId = null;
        if (UserInfoManager.getInstance(context).getUserInfo() != null) {
            memberId = UserInfoManager.getInstance(context).getUserInfo().getId();
            sessionId = UserInfoManager.getInstance(context).getUserInfo().getSessionId();
        }
        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService.queryPopups(memberId, sessionId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    if (json.length() > 0) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        if (code == 0) {
                            String popupStr = jsonObject.getString("result");

                            // Only status 0 writes the result text under "SP_POPUP_LIST"; on every
                            // other outcome this method leaves the previously stored value as it
                            // was.
                            SharedPrefsHelper
                                    .put(context, "SP_POPUP_LIST", popupStr);
                            if (handler != null) {
                                handler.sendEmptyMessage(45);
                            }
                            Log.e("【POP日志】", "POPUP已经保存到本地了" + popupStr);
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(45);
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("app/api/shop-info Failed", ex);
                    if (handler != null) {
                        handler.sendEmptyMessage(45);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("app/api/shop-info Request Failed", t);
                if (handler != null) {
                    handler.sendEmptyMessage(45);
                }
            }
        });
    }

    /**
     * Reads the payment configuration and needs a stored user, whose session id is read directly.
     * Status 0 sends 17 with the result JSONObject. A non-zero status, a null body, an exception
     * or a network failure sends 42. Only the success branch checks the handler for null; the 42
     * paths send on it directly, so callers pass a non-null handler.
     */
    public void getPaymentConfig(Context context, Handler handler) {
        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService
                .getPaymentConfig(UserInfoManager.getInstance(context).getUserInfo().getSessionId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String json = response.body().string();
                        JSONObject jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        if (code == 0) {
                            if (handler != null) {
                                Message msg = Message.obtain();
                                msg.what = 17;
                                msg.obj = jsonObject.getJSONObject("result");
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 42;
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 42;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    LogUtils.error("/payment/config/get Failed", ex);
                    Message msg = Message.obtain();
                    msg.what = 42;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("/payment/config/get Request Failed", t);
                Message msg = Message.obtain();
                msg.what = 42;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Sends a GET to a notification URL, moving its query string into a parameter map. The text is
     * split at the first "?", pairs are split at "&", and each pair is split at its first "=".
     * Pairs without "=" are dropped, and values are not URL-decoded here. For example
     * "n/p?x=1&y&z=2=3" gives the URL "n/p" and the map {x=1, z=2=3}. Status 0 sends 10 with the
     * "result" string, and every other outcome except an empty body sends 0.
     */
    public void openNotificationPage(String pUrl, Handler handler) {
        Log.e("【】", "展示Notification的页面" + pUrl);
        Call<ResponseBody> call;

        Map<String, String> gets = new HashMap<>();
        int splitIndex = pUrl.indexOf("?");
        // Only an index above 0 counts as a query, so text beginning with "?" is sent whole as the
        // URL with an empty map.
        if (splitIndex > 0) {
            // 有问号
            String url = pUrl.substring(0, splitIndex);
            String paramStr = pUrl.substring(splitIndex + 1);
            Log.e("【】", "拆分参数 url=" + url + "  paramStr=" + paramStr);

            String[] params = paramStr.split("&");
            if (params != null && params.length > 0) {
                for (int i = 0; i < params.length; i++) {
                    String itemParam = params[i];
                    int equalIndex = itemParam.indexOf("=");
                    if (equalIndex < 0) {
                        // 没有等号的参数跳过
                        continue;
                    }
                    // A pair such as "=5" gives an empty key, because the key is everything before
                    // the first "=".
                    String key = itemParam.substring(0, equalIndex);
                    String value = itemParam.substring(equalIndex + 1);
                    // A repeated key keeps only its last value, because HashMap.put replaces the
                    // earlier entry.
                    gets.put(key, value);
                }
            }

            ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
            call = apiService.getByUrl(url, gets);
        } else {
            // 没有问号
            ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
            // Without a "?" the whole text is the URL and the map stays empty.
            call = apiService.getByUrl(pUrl, gets);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    if (json.length() > 0) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        Log.e("【】", "展示Notification的页面😊" + json);
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        if (code == 0) {
                            String notificationUrl = jsonObject.getString("result");

                            Message msg = Message.obtain();
                            msg.what = 10;
                            msg.obj = notificationUrl;

                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e("【】", "展示Notification的页面😭😭" + ex.getMessage());
                    LogUtils.error("api/app/check Failed", ex);
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("【】", "展示Notification的页面😭" + t.getMessage());
                LogUtils.warn("{api} Request Failed", t);
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Marks a shop as a favorite; the session id is null when no user is stored. Status 0 sends 22
     * with no obj; any other status, a parse error or a network failure sends 23. An empty body
     * sends nothing.
     */
    public void addFavoriteShop(Context context, long shopId, Handler handler) {
        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService.favoriteShop(shopId,
                UserInfoManager.getInstance(context).getUserInfo() != null ?
                        UserInfoManager.getInstance(context).getUserInfo().getSessionId() :
                        null);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    if (json.length() > 0) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        // The integer code is turned into text and compared with "0", which gives
                        // the same result as comparing the integer with 0.
                        String code = jsonObject.getJSONObject("status").getIntValue("code") + "";
                        if (code.equals("0")) {
                            Message msg = Message.obtain();
                            msg.what = 22;
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(23);
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("api/member/favorite-shop/{shopId} Failed", ex);
                    if (handler != null) {
                        handler.sendEmptyMessage(23);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("api/member/favorite-shop/{shopId} Request Failed", t);
                if (handler != null) {
                    handler.sendEmptyMessage(23);
                }
            }
        });
    }

    /**
     * Removes a shop from favorites with the same flow as addFavoriteShop; status 0 sends 24, and
     * other statuses, parse errors and network failures send 25.
     */
    public void removeFavoriteShop(Context context, long shopId, Handler handler) {
        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService.unfavoriteShop(shopId,
                UserInfoManager.getInstance(context).getUserInfo() != null ?
                        UserInfoManager.getInstance(context).getUserInfo().getSessionId() :
                        null);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    if (json.length() > 0) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        String code = jsonObject.getJSONObject("status").getIntValue("code") + "";
                        if (code.equals("0")) {
                            Message msg = Message.obtain();
                            msg.what = 24;
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(25);
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("api/member/favorite-shop/{shopId} Failed", ex);
                    if (handler != null) {
                        handler.sendEmptyMessage(25);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("api/member/favorite-shop/{shopId} Request Failed", t);
                if (handler != null) {
                    handler.sendEmptyMessage(25);
                }
            }
        });
    }

    /**
     * Uploads the given file as the member's avatar in a "file" part named after the file, and
     * needs a stored user whose session id is read directly. Status 0 sends 30 with "result" as a
     * plain Object. A non-zero status sends 31 with the server's "status.msg" text. A network
     * failure sends 31 with a null obj, while parse errors are only logged.
     */
    public void uploadAvatar(Context context, File file, Handler handler) {
        // The file's own part is labelled multipart/form-data instead of an image type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService.uploadMemberFile(
                UserInfoManager.getInstance(context).getUserInfo().getSessionId(), filePart);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String json = response.body().string();
                        // The response's "traceId" header is logged with the body, so a failed
                        // upload can be matched to a server-side trace.
                        LogUtils.debug("http", "api/member/upload traceId=" + response.headers()
                                .get("traceId") + " response =" + json);
                        JSONObject jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        if (code == 0) {
                            // SUCCESS
                            if (handler != null) {
                                Message msg = Message.obtain();
                                msg.what = 30;
                                msg.obj = jsonObject.get("result");
                                handler.sendMessage(msg);
                            }
                        } else {
                            // ERROR
                            String errorMsg = jsonObject.getJSONObject("status").getString("msg");
                            if (handler != null) {
                                Message msg = Message.obtain();
                                msg.what = 31;
                                msg.obj = errorMsg;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("api/member/upload Failed", ex);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("api/member/upload Request Failed", t);
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 31;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Reports whether location and notifications are enabled on the device, as the booleans
     * canLocate and canPush. With no stored user it returns before any request and sends nothing.
     * Status 0 sends 34; any other status, a parse error or a network failure sends 35. An empty
     * body sends nothing.
     */
    public void updatePermissions(Context context, Handler handler) {
        if (UserInfoManager.getInstance(context).getUserInfo() == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("canLocate", LocationUtils.isLocationEnabled(context));
        // The notification state is read through LocationUtils as well, and both values are taken
        // when this method is called, not when the request completes.
        jsonObject.put("canPush", LocationUtils.areNotificationsEnabled(context));

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toJSONString());

        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService.updateAppPermission(
                UserInfoManager.getInstance(context).getUserInfo().getSessionId(), body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    if (json.length() > 0) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        if (code == 0) {
                            handler.sendEmptyMessage(34);
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(35);
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("app/api/check-version/auto-login Failed", ex);
                    if (handler != null) {
                        handler.sendEmptyMessage(35);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("api/app/permission/update Request Failed", t);
                if (handler != null) {
                    handler.sendEmptyMessage(35);
                }
            }
        });
    }

    /**
     * Sends the given social account details as JSON for the logged-in member, whose session id is
     * read directly. Any reply with a body sends 15 with its "result" string, whatever the status
     * code. A parse error or a network failure sends 16, and a null body sends nothing.
     */
    public void bindSocialAccount(Context context, MemberSocialAccountInfo item, Handler handler) {
        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService.updateSocialMediaInfo(
                UserInfoManager.getInstance(context).getUserInfo().getSessionId(),
                RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(item)));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String result = response.body().string();
                        if (handler != null) {
                            JSONObject jsonObject = JSON.parseObject(result);
                            Message msg = Message.obtain();
                            msg.what = 15;
                            msg.obj = jsonObject.getString("result");
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("api/social-media/information Failed", ex);
                    if (handler != null) {
                        handler.sendEmptyMessage(16);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("api/social-media/information Request Failed", t);
                if (handler != null) {
                    handler.sendEmptyMessage(16);
                }
            }
        });
    }

    /**
     * Unbinds the social account with the given id. The reply's content is never read; the body is
     * closed to release the connection. Any reply with a body sends 18 regardless of status, an
     * exception or a network failure sends 19, and a null body sends nothing.
     */
    public void unbindSocialAccount(Context context, String accountId, Handler handler) {
        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService.unbindSocialMedia(accountId,
                UserInfoManager.getInstance(context).getUserInfo().getSessionId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        response.body().close();
                        if (handler != null) {
                            handler.sendEmptyMessage(18);
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.error("api/social-media/information/unbind/{id} Failed", ex);
                    if (handler != null) {
                        handler.sendEmptyMessage(19);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn("api/social-media/information/unbind/{id} Request Failed", t);
                if (handler != null) {
                    handler.sendEmptyMessage(19);
                }
            }
        });
    }

    /**
     * Records that a post was shared on the named channel; note that the handler comes before the
     * post id and channel in this method's parameters. A logout status forces logout, and any
     * other status sends 14. Non-2xx replies, parse errors and network failures are only logged,
     * so no failure code reaches the handler.
     */
    public void sharePost(final Context context, final Handler handler, String postId,
                          String socialMedia) {

        ApiService apiService = ApiServiceFactory.retrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService.updateSharedPost(
                UserInfoManager.getInstance(context).getUserInfo().getSessionId(), postId,
                socialMedia);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String result = response.body().string();
                        JSONObject jsonObject = JSON.parseObject(result);
                        int code = jsonObject.getJSONObject("status").getIntValue("code");
                        if (code == 93100
                                || code == 93103) {
                            // 执行登出操作
                            UserInfoManager.getInstance(context).clear();
                            LoginManager.getInstance().logOut();
                            Intent intent = new Intent();
                            intent.setAction("LOG_OUT_BROADCAST");
                            context.sendBroadcast(intent);
                            LoginChecker.redirectToLogin(context);
                            ((Activity) context).finish();
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(14);
                            }
                        }
                    } else if (response.errorBody() != null) {
                        String error = response.errorBody().string();
                        LogUtils.info(
                                "api/social-media/post/{postId}/shared/{sharedChannel} Failed" +
                                        error);
                    }
                } catch (Exception ex) {
                    LogUtils.error(
                            "api/social-media/post/{postId}/shared/{sharedChannel} Failed", ex);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.warn(
                        "api/social-media/post/{postId}/shared/{sharedChannel} Request Failed", t);
            }
        });
    }
}
