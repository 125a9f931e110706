/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method returns an unexecuted
 * Call whose raw ResponseBody the caller parses. Endpoints that act for a logged-in user take the
 * session id as a sessionId header. Relative paths resolve against the base URL of the Retrofit
 * instance that builds the service, while geocode names a full URL and so goes straight to the
 * Google Geocoding endpoint.
 */
package io.ubt.alaeat.customer.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;

/**
 * HTTP请求
 */
public interface ApiService {

    /**
     * 获取app版本
     */
    @POST("app/api/check-version/auto-login")
    Call<ResponseBody> checkVersionAutoLogin(@Body RequestBody param);

    /**
     * 上传会员文件
     */
    @Multipart
    @POST("api/member/upload")
    Call<ResponseBody> uploadMemberFile(@Header("sessionId") String sessionId, @Part MultipartBody.Part file);


    @POST("api/social-media/information")
    Call<ResponseBody> updateSocialMediaInfo(@Header("sessionId") String sessionId, @Body RequestBody body);

    /**
     * 获取支付配置信息
     */
    @GET("/payment/config/get")
    Call<ResponseBody> getPaymentConfig(@Header("sessionId") String sessionId);

    /**
     * 上传firebase token
     */
    @POST("api/notice/firebase/upload-token")
    Call<ResponseBody> uploadNotificationToken(@Body RequestBody body);

    /**
     * Location goes as latitude and longitude query strings, and orgId travels as a header next to
     * the session.
     */
    @GET("app/api/shop-list")
    Call<ResponseBody> getShopList(@Header("orgId") Long orgId, @Header("sessionId") String sessionId, @Query("latitude") String lat,
                      @Query("longitude") String lng);

    @GET("app/api/shop-info")
    Call<ResponseBody> getShopInfo(@Query("id") Long shopId, @Header("sessionId") String sessionId);

    /**
     * Favouriting and unfavouriting share one path and differ only in the HTTP method: POST adds
     * and DELETE removes.
     */
    @POST("api/member/favorite-shop/{shopId}")
    Call<ResponseBody> favoriteShop(@Path("shopId") Long shopId, @Header("sessionId") String sessionId);

    @DELETE("api/member/favorite-shop/{shopId}")
    Call<ResponseBody> unfavoriteShop(@Path("shopId") Long shopId, @Header("sessionId") String sessionId);

    /**
     * An absolute URL in the annotation makes Retrofit ignore the base URL, and params supplies
     * every query field as name-value pairs.
     */
    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Call<ResponseBody> geocode(@QueryMap Map<String,String> params);

    /**
     * Both path segments are filled from plain strings that Retrofit percent-encodes, so a slash
     * inside a value stays within its segment.
     */
    @PUT("api/social-media/post/{postId}/shared/{sharedChannel}")
    Call<ResponseBody> updateSharedPost(@Header("sessionId") String sessionId, @Path("postId") String postId, @Path("sharedChannel") String channel);

    @GET("api/shop/list/{oid}")
    Call<ResponseBody> getShopListByOid(@Path("oid") String oid);

    @GET("api/popup/queryByMemberId")
    Call<ResponseBody> queryPopups(@Query("memberId") String memberId, @Header("sessionId") String sessionId);

    @GET("api/app/config")
    Call<ResponseBody> getAppConfig();

    @PUT("api/social-media/information/unbind/{id}")
    Call<ResponseBody> unbindSocialMedia(@Path("id") String channelId, @Header("sessionId") String sessionId);

    /**
     * Setting encoded = true leaves the url value unescaped, so a multi-segment path such as
     * api/foo/bar is used as the whole relative path, and params become query parameters.
     */
    @GET("{api}")
    Call<ResponseBody> getByUrl(@Path(value="api", encoded=true) String url, @QueryMap Map<String,String> params);

    @GET("api/social-media/post/configuration")
    Call<ResponseBody> getSocialMediaConfig(@Header("sessionId") String sessionId);

    @GET("api/order/list-by-member/ongoing")
    Call<ResponseBody> getOngoingOrders(@Header("sessionId") String sessionId);

    /**
     * Each map key becomes the name of one multipart part, so a post's text fields and files go
     * together in a single request.
     */
    @Multipart
    @POST("api/social-media/post")
    Call<ResponseBody> uploadSocialMediaPost(@PartMap Map<String, RequestBody> map, @Header("sessionId") String sessionId);

    @POST("api/app/permission/update")
    Call<ResponseBody> updateAppPermission(@Header("sessionId") String sessionId, @Body RequestBody params);

    @GET("api/member/address/default")
    Call<ResponseBody> getDefaultAddress(@Header("sessionId") String sessionId);

    /**
     * The id is inserted without escaping because encoded is true, so it must already be URL-safe.
     */
    @GET("api/landing-page/findOne/{id}")
    Call<ResponseBody> findLandingPage(@Path(value="id", encoded=true) String landingPageId);
}
