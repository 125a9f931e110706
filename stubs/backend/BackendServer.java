// Stands in for the app's backend server: a loopback HTTP server answering the app's ApiService calls.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.openlocationcode.OpenLocationCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    static final int SESSION_EXPIRED = 93100, BAD_REQUEST = 10001, NOT_FOUND = 10004, FAILED = 10000;
    private static final Pattern SHARED = Pattern.compile("PUT api/social-media/post/([^/]+)/shared/([^/]+)");
    private static final double METRES_PER_MILE = 1609.344;

    private final HttpServer http;
    private final State state;

    private BackendServer(HttpServer http, State state) {
        this.http = http;
        this.state = state;
    }

    /** Starts on 127.0.0.1 at the given port (0 = a free one). */
    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            BackendServer server = new BackendServer(http, State.load());
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public State state() {
        return state;
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in listening on " + server.url());
    }

    /** An error answered in the envelope's status. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: method, path without the leading "/", decoded query, headers, body. */
    private static final class Req {
        final HttpExchange x;
        final String method, path, key;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;

        Req(HttpExchange x) throws IOException {
            this.x = x;
            method = x.getRequestMethod();
            path = x.getRequestURI().getPath().replaceFirst("^/+", "");
            key = method + " " + path;
            String q = x.getRequestURI().getRawQuery();
            if (q != null) for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) query.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
            body = x.getRequestBody().readAllBytes();
        }

        String header(String name) {
            return x.getRequestHeaders().getFirst(name);
        }

        JSONObject json() {
            JSONObject o = body.length == 0 ? null : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            if (o == null) throw new ApiError(BAD_REQUEST, "request body required");
            return o;
        }

        List<Multipart> parts() {
            try {
                return Multipart.parse(body, header("Content-Type"));
            } catch (IllegalArgumentException e) {
                throw new ApiError(BAD_REQUEST, e.getMessage());
            }
        }

        static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            Req r = new Req(x);
            if (r.key.startsWith("GET files/")) {
                byte[] data = state.uploads.get(r.path.substring(6));
                if (data == null) send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(x, 200, mimeType(r.path), data);
                return;
            }
            String out;
            if (r.key.equals("GET maps/api/geocode/json")) {
                out = JSON.toJSONString(geocode(r)); // the geocode API has no envelope
            } else {
                JSONObject status = new JSONObject(true);
                Object result = null;
                try {
                    synchronized (state) {
                        result = route(r);
                    }
                    status.put("code", 0);
                    status.put("msg", "ok");
                } catch (ApiError e) {
                    status.put("code", e.code);
                    status.put("msg", e.getMessage());
                } catch (RuntimeException e) {
                    status.put("code", e instanceof NumberFormatException ? BAD_REQUEST : FAILED);
                    status.put("msg", String.valueOf(e.getMessage()));
                }
                JSONObject envelope = new JSONObject(true);
                envelope.put("status", status);
                envelope.put("result", result);
                out = JSON.toJSONString(envelope, SerializerFeature.WriteMapNullValue);
            }
            send(x, 200, "application/json;charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] data) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) x.getResponseBody().write(data);
    }

    private Object route(Req r) {
        switch (r.key) {
            case "POST app/api/check-version/auto-login": return autoLogin(r.json());
            case "GET app/api/shop-list": return shopList(r);
            case "GET app/api/shop-info": return shopInfo(r);
            case "GET api/member/address/default": return defaultAddress(member(r));
            case "POST api/member/upload": member(r); return upload(r.parts());
            case "POST api/app/permission/update": return permissions(member(r), r.json());
            case "POST api/notice/firebase/upload-token": return uploadToken(r.json());
            case "POST api/social-media/information": return bind(member(r), r.json());
            case "GET api/order/list-by-member/ongoing": return state.orders.getOrDefault(member(r), new ArrayList<>());
            case "GET api/app/config": return state.appConfig;
            case "GET api/popup/queryByMemberId": return popups(r.query.get("memberId"));
            case "GET api/social-media/post/configuration": member(r); return state.postConfiguration;
            case "POST api/social-media/post": return createPost(member(r), r.parts());
            case "GET payment/config/get": member(r); return state.paymentConfig;
            default: break;
        }
        Matcher m = SHARED.matcher(r.key);
        if (m.matches()) return share(member(r), m.group(1), m.group(2));
        String tail = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (r.key.startsWith("GET api/shop/list/")) return shopVoList(tail);
        if (r.key.startsWith("POST api/member/favorite-shop/")) return favourite(member(r), tail, true);
        if (r.key.startsWith("DELETE api/member/favorite-shop/")) return favourite(member(r), tail, false);
        if (r.key.startsWith("PUT api/social-media/information/unbind/")) return unbind(member(r), tail);
        if (r.key.startsWith("GET api/landing-page/findOne/")) {
            JSONObject page = state.landingPages.get(r.path.substring("api/landing-page/findOne/".length()));
            if (page == null) throw new ApiError(NOT_FOUND, "landing page not found");
            return page;
        }
        if (r.method.equals("GET")) { // getByUrl: the notice pages
            String html = state.noticePages.get(r.path);
            if (html == null) throw new ApiError(NOT_FOUND, "page not found: " + r.path);
            return html;
        }
        throw new ApiError(NOT_FOUND, "no such endpoint: " + r.key);
    }

    /** The member id of the request's sessionId header. */
    private String member(Req r) {
        String id = r.header("sessionId") == null ? null : state.sessions.get(r.header("sessionId"));
        if (id == null) throw new ApiError(SESSION_EXPIRED, "session expired");
        return id;
    }

    private String optionalMember(Req r) {
        String session = r.header("sessionId");
        return session == null ? null : state.sessions.get(session);
    }

    private JSONObject autoLogin(JSONObject body) {
        JSONObject version = state.versions.get(body.getString("appName"));
        if (version == null) throw new ApiError(NOT_FOUND, "unknown app: " + body.getString("appName"));
        if (body.get("verNo") == null) throw new ApiError(BAD_REQUEST, "verNo required");
        String verNo = body.getString("verNo");
        JSONObject result = new JSONObject(true);
        JSONObject m = state.memberByAuthCode(body.getString("authCode"));
        if (m != null) {
            String session = UUID.randomUUID().toString().replace("-", "");
            state.sessions.put(session, m.getString("id"));
            result.put("id", m.getString("id"));
            result.put("name", m.getString("name"));
            result.put("email", m.getString("email"));
            result.put("sessionId", session);
            result.put("authCode", m.getString("authCode"));
        }
        result.put("hasNewVersion", compareVersions(verNo, version.getString("latest")) < 0);
        result.put("forceUpdate", compareVersions(verNo, version.getString("minimum")) < 0);
        result.put("downloadUrl", version.getString("downloadUrl"));
        return result;
    }

    /** Dotted versions compared number by number ("1.0" == "1", "1.10" > "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? leadingNumber(x[i]) : 0, i < y.length ? leadingNumber(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static long leadingNumber(String s) {
        String digits = s.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private JSONObject shopList(Req r) {
        String org = r.header("orgId");
        if (org == null || !org.trim().equals(String.valueOf(state.orgId))) throw new ApiError(BAD_REQUEST, "unknown orgId: " + org);
        String memberId = optionalMember(r);
        String lat = r.query.get("latitude"), lng = r.query.get("longitude");
        JSONArray shops = new JSONArray();
        for (JSONObject s : state.shops) {
            JSONObject shop = storeJson(s, memberId);
            if (lat != null && lng != null) {
                double metres = Geo.metres(Double.parseDouble(lat), Double.parseDouble(lng), s.getDoubleValue("latitude"), s.getDoubleValue("longitude"));
                JSONObject delivery = s.getJSONObject("deliveryConfig");
                shop.put("distance", metres);
                shop.put("miles", String.format(Locale.US, "%.2f", metres / METRES_PER_MILE));
                shop.put("whetherDelivery", delivery != null && delivery.getBooleanValue("enable")
                        && metres / METRES_PER_MILE <= delivery.getDoubleValue("maximumRadius"));
            }
            shops.add(shop);
        }
        JSONObject result = new JSONObject(true);
        result.put("shopList", shops);
        result.put("favoriteShopIds", memberId == null ? new ArrayList<>() : new ArrayList<>(state.favourites.getOrDefault(memberId, Set.of())));
        result.put("recentShopIds", memberId == null ? new ArrayList<>() : state.recents.getOrDefault(memberId, List.of()));
        return result;
    }

    /** A copy of the shop with the member's favourite flag. */
    private JSONObject storeJson(JSONObject s, String memberId) {
        JSONObject shop = s.clone();
        shop.put("favorite", memberId != null && state.favourites.getOrDefault(memberId, Set.of()).contains(s.getLong("id")));
        return shop;
    }

    private JSONObject shopInfo(Req r) {
        String id = r.query.get("id");
        JSONObject s = id == null ? null : state.shop(Long.parseLong(id));
        if (s == null) throw new ApiError(NOT_FOUND, "shop not found: " + id);
        return storeJson(s, optionalMember(r));
    }

    private JSONArray shopVoList(String oid) {
        JSONArray list = new JSONArray();
        if (!oid.equals(String.valueOf(state.orgId))) return list;
        for (JSONObject s : state.shops) {
            JSONObject vo = new JSONObject(true);
            vo.put("id", s.getLong("id"));
            vo.put("name", s.getString("name"));
            vo.put("address", s.getString("street") + ", " + s.getString("cityName") + ", " + s.getString("stateName") + " " + s.getString("zipCode"));
            vo.put("phone", s.getString("phone"));
            vo.put("latitude", s.getDouble("latitude"));
            vo.put("longitude", s.getDouble("longitude"));
            list.add(vo);
        }
        return list;
    }

    private Object favourite(String memberId, String shopId, boolean add) {
        long id = Long.parseLong(shopId);
        if (state.shop(id) == null) throw new ApiError(NOT_FOUND, "shop not found: " + shopId);
        Set<Long> set = state.favourites.computeIfAbsent(memberId, k -> new java.util.LinkedHashSet<>());
        if (add) set.add(id);
        else set.remove(id);
        return new ArrayList<>(set);
    }

    private JSONObject defaultAddress(String memberId) {
        JSONObject a = state.addresses.get(memberId);
        if (a == null) return null;
        JSONObject out = new JSONObject(true);
        out.put("isDelivery", a.getBooleanValue("isDelivery"));
        out.put("fullAddress", a.getString("fullAddress"));
        out.put("address", a.getString("address"));
        out.put("latitude", a.getString("latitude"));
        out.put("longitude", a.getString("longitude"));
        return out;
    }

    private JSONObject upload(List<Multipart> parts) {
        for (Multipart p : parts) {
            if ("file".equals(p.name)) {
                JSONObject result = new JSONObject();
                result.put("url", store(p));
                return result;
            }
        }
        throw new ApiError(BAD_REQUEST, "part \"file\" required");
    }

    /** Keeps an uploaded file and returns the URL it is served at. */
    private String store(Multipart p) {
        String original = p.filename == null ? "upload" : p.filename.replaceAll(".*[/\\\\]", "");
        String name = state.nextId() + "-" + original.replaceAll("[^A-Za-z0-9._-]", "_");
        state.uploads.put(name, p.body);
        return url() + "/files/" + name;
    }

    private static String mimeType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "html": return "text/html";
            case "txt": return "text/plain";
            default: return "application/octet-stream";
        }
    }

    private JSONObject permissions(String memberId, JSONObject body) {
        JSONObject p = new JSONObject(true);
        p.put("canLocate", body.getBooleanValue("canLocate"));
        p.put("canPush", body.getBooleanValue("canPush"));
        state.permissions.put(memberId, p);
        return p;
    }

    private Object uploadToken(JSONObject body) {
        String receiver = body.getString("receiverId"), token = body.getString("token");
        if (receiver == null || token == null || token.isEmpty()) throw new ApiError(BAD_REQUEST, "receiverId and token required");
        state.tokens.put(receiver, token);
        return true;
    }

    private JSONObject bind(String memberId, JSONObject body) {
        String channel = body.getString("channelType");
        if (channel == null) throw new ApiError(BAD_REQUEST, "channelType required");
        // One binding per member and channel: a new one replaces the old.
        state.bindings.values().removeIf(b -> memberId.equals(b.getString("memberId")) && channel.equals(b.getString("channelType")));
        JSONObject b = new JSONObject(true);
        b.put("id", state.nextId());
        b.put("memberId", memberId);
        b.put("channelType", channel);
        for (String k : new String[] {"email", "name", "headImageUrl"}) b.put(k, body.getString(k));
        state.bindings.put(b.getString("id"), b);
        return b;
    }

    private Object unbind(String memberId, String id) {
        JSONObject b = state.bindings.get(id);
        if (b == null || !memberId.equals(b.getString("memberId"))) throw new ApiError(NOT_FOUND, "binding not found: " + id);
        state.bindings.remove(id);
        return true;
    }

    private JSONArray popups(String memberId) {
        JSONArray out = new JSONArray();
        for (JSONObject p : state.popups) {
            // A popup with "memberIds" is for those members only; the others are for everyone.
            JSONArray to = p.getJSONArray("memberIds");
            if (to != null && (memberId == null || memberId.isEmpty() || !to.contains(memberId))) continue;
            JSONObject bean = new JSONObject(true);
            for (String k : new String[] {"id", "imageUrl", "linkType", "linkUrl", "linkLandingPageId"}) bean.put(k, p.get(k));
            out.add(bean);
        }
        return out;
    }

    private String createPost(String memberId, List<Multipart> parts) {
        JSONObject post = null;
        List<Multipart> files = new ArrayList<>();
        for (Multipart p : parts) {
            if ("post".equals(p.name)) post = JSON.parseObject(new String(p.body, StandardCharsets.UTF_8));
            if ("file".equals(p.name)) { // a nested multipart of "file" parts, or one file
                for (Multipart f : p.isMultipart() ? Multipart.parse(p.body, p.contentType) : List.of(p)) {
                    if ("file".equals(f.name)) files.add(f);
                }
            }
        }
        if (post == null) throw new ApiError(BAD_REQUEST, "part \"post\" required");
        JSONArray images = post.getJSONArray("images") == null ? new JSONArray() : post.getJSONArray("images");
        if (images.size() > state.postConfiguration.getIntValue("maxImageCount")) throw new ApiError(BAD_REQUEST, "too many images");
        long missing = images.stream().filter(i -> ((JSONObject) i).getString("url") == null).count();
        if (missing != files.size()) throw new ApiError(BAD_REQUEST, missing + " images without url but " + files.size() + " files");
        Iterator<Multipart> next = files.iterator();
        for (int i = 0; i < images.size(); i++) {
            if (images.getJSONObject(i).getString("url") == null) images.getJSONObject(i).put("url", store(next.next()));
        }
        String id = state.nextId();
        post.put("id", id);
        post.put("memberId", memberId);
        post.put("images", images);
        state.posts.put(id, post);
        return id;
    }

    private int share(String memberId, String postId, String channel) {
        if (!state.posts.containsKey(postId)) throw new ApiError(NOT_FOUND, "post not found: " + postId);
        return state.shares.computeIfAbsent(postId, k -> new ConcurrentHashMap<>()).merge(channel, 1, Integer::sum);
    }

    /**
     * Unlike Google's reverse geocoding, this stub ignores any API key, returns no "results" array
     * (only "plus_code" and "status"), and uses the nearest entry in state.places for the locality
     * after the short code instead of a real place name.
     */
    private JSONObject geocode(Req r) {
        JSONObject out = new JSONObject(true);
        String[] ll = r.query.getOrDefault("latlng", "").split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            out.put("status", "INVALID_REQUEST");
            return out;
        }
        String code = new OpenLocationCode(lat, lng).getCode(), nearest = null;
        double best = Double.MAX_VALUE;
        synchronized (state) {
            for (JSONObject p : state.places) {
                double d = Geo.metres(lat, lng, p.getDoubleValue("latitude"), p.getDoubleValue("longitude"));
                if (d < best) {
                    best = d;
                    nearest = p.getString("name");
                }
            }
        }
        JSONObject plus = new JSONObject(true);
        plus.put("compound_code", code.substring(4) + (nearest == null ? "" : " " + nearest));
        plus.put("global_code", code);
        out.put("plus_code", plus);
        out.put("status", "OK");
        return out;
    }
}
