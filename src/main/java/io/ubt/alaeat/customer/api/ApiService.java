package io.ubt.alaeat.customer.api;

import j.b0;
import j.d0;
import j.w;

import java.util.Map;

import n.x.f_2;
import n.x.i_2;
import n.x.l_2;
import n.x.o;
import n.x.p;
import n.x.q;
import n.x.r;
import n.x.s;
import n.x.t;
import n.x.u;

/**
 * HTTP请求
 */
public interface ApiService {

    /**
     * 获取app版本
     */
    @o("app/api/check-version/auto-login")
    n.b<d0> checkVersionAutoLogin(@n.x.a b0 param);

    /**
     * 上传会员文件
     */
    @l_2
    @o("api/member/upload")
    n.b<d0> uploadMemberFile(@i_2("sessionId") String sessionId, @q w.b file);


    /**
     * Every endpoint that takes sessionId sends it as a header, not as a query parameter.
     */
    @o("api/social-media/information")
    n.b<d0> updateSocialMediaInfo(@i_2("sessionId") String sessionId, @n.x.a b0 body);

    /**
     * 获取支付配置信息
     */
    @f_2("/payment/config/get")
    n.b<d0> getPaymentConfig(@i_2("sessionId") String sessionId);

    /**
     * 上传firebase token
     */
    @o("api/notice/firebase/upload-token")
    n.b<d0> uploadNotificationToken(@n.x.a b0 body);

    @f_2("app/api/shop-list")
    n.b<d0> getShopList(@i_2("orgId") Long orgId, @i_2("sessionId") String sessionId, @t("latitude") String lat,
                      @t("longitude") String lng);

    @f_2("app/api/shop-info")
    n.b<d0> getShopInfo(@t("id") Long shopId, @i_2("sessionId") String sessionId);

    @o("api/member/favorite-shop/{shopId}")
    n.b<d0> favoriteShop(@s("shopId") Long shopId, @i_2("sessionId") String sessionId);

    @n.x.b("api/member/favorite-shop/{shopId}")
    n.b<d0> unfavoriteShop(@s("shopId") Long shopId, @i_2("sessionId") String sessionId);

    /**
     * An absolute URL here overrides the base URL for this call only.
     */
    @f_2("https://maps.googleapis.com/maps/api/geocode/json")
    n.b<d0> geocode(@u Map<String,String> params);

    @p("api/social-media/post/{postId}/shared/{sharedChannel}")
    n.b<d0> updateSharedPost(@i_2("sessionId") String sessionId, @s("postId") String postId, @s("sharedChannel") String channel);

    @f_2("api/shop/list/{oid}")
    n.b<d0> getShopListByOid(@s("oid") String oid);

    @f_2("api/popup/queryByMemberId")
    n.b<d0> queryPopups(@t("memberId") String memberId, @i_2("sessionId") String sessionId);

    @f_2("api/app/config")
    n.b<d0> getAppConfig();

    @p("api/social-media/information/unbind/{id}")
    n.b<d0> unbindSocialMedia(@s("id") String channelId, @i_2("sessionId") String sessionId);

    /**
     * With encoded=true, slashes and query characters in url are inserted as given. This lets one
     * method reach any relative path.
     */
    @f_2("{api}")
    n.b<d0> getByUrl(@s(value="api", encoded=true) String url, @u Map<String,String> params);

    @f_2("api/social-media/post/configuration")
    n.b<d0> getSocialMediaConfig(@i_2("sessionId") String sessionId);

    @f_2("api/order/list-by-member/ongoing")
    n.b<d0> getOngoingOrders(@i_2("sessionId") String sessionId);

    @l_2
    @o("api/social-media/post")
    n.b<d0> uploadSocialMediaPost(@r Map<String, b0> map, @i_2("sessionId") String sessionId);

    @o("api/app/permission/update")
    n.b<d0> updateAppPermission(@i_2("sessionId") String sessionId, @n.x.a b0 params);

    @f_2("api/member/address/default")
    n.b<d0> getDefaultAddress(@i_2("sessionId") String sessionId);

    /**
     * The id is inserted without encoding, so any path characters in it are kept.
     */
    @f_2("api/landing-page/findOne/{id}")
    n.b<d0> findLandingPage(@s(value="id", encoded=true) String landingPageId);
}
