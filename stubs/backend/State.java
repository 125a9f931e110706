// Stands in for the app's backend server: its in-memory state, seeded from backend/data.json.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Public, mutable state; tests may read and change it between requests. Keys are ids as strings. */
public final class State {
    public long orgId;
    public final List<JSONObject> shops = new ArrayList<>();
    /** member id -> {id, name, email, authCode}. */
    public final Map<String, JSONObject> members = new ConcurrentHashMap<>();
    /** sessionId -> member id. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** member id -> favourite / recent shop ids. */
    public final Map<String, Set<Long>> favourites = new ConcurrentHashMap<>();
    public final Map<String, List<Long>> recents = new ConcurrentHashMap<>();
    /** member id -> default address {isDelivery, fullAddress, address, latitude, longitude}. */
    public final Map<String, JSONObject> addresses = new ConcurrentHashMap<>();
    /** member id -> ongoing orders. */
    public final Map<String, List<JSONObject>> orders = new ConcurrentHashMap<>();
    /** file name -> bytes, served under /files/. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** post id -> {id, memberId, content, images}. */
    public final Map<String, JSONObject> posts = new ConcurrentHashMap<>();
    /** post id -> channel -> count. */
    public final Map<String, Map<String, Integer>> shares = new ConcurrentHashMap<>();
    /** receiverId -> push token. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** member id -> {canLocate, canPush}. */
    public final Map<String, JSONObject> permissions = new ConcurrentHashMap<>();
    /** binding id -> {id, memberId, email, headImageUrl, name, channelType}. */
    public final Map<String, JSONObject> bindings = new ConcurrentHashMap<>();
    /** appName -> {latest, minimum, downloadUrl}. */
    public final Map<String, JSONObject> versions = new ConcurrentHashMap<>();
    public final List<JSONObject> popups = new ArrayList<>();
    public final Map<String, JSONObject> landingPages = new ConcurrentHashMap<>();
    /** path -> HTML, answered through any other GET path. */
    public final Map<String, String> noticePages = new ConcurrentHashMap<>();
    public final List<JSONObject> places = new ArrayList<>();
    public JSONObject appConfig, postConfiguration, paymentConfig;
    private final AtomicLong ids = new AtomicLong(90000);

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    static State load() {
        try (InputStream in = State.class.getClassLoader().getResourceAsStream("backend/data.json")) {
            if (in == null) throw new IllegalStateException("backend/data.json is not on the class path");
            return new State(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private State(JSONObject d) {
        orgId = d.getJSONObject("org").getLongValue("id");
        shops.addAll(list(d, "shops"));
        for (JSONObject m : list(d, "members")) {
            String id = m.getString("id");
            favourites.put(id, new LinkedHashSet<>(m.getJSONArray("favoriteShopIds").toJavaList(Long.class)));
            recents.put(id, new ArrayList<>(m.getJSONArray("recentShopIds").toJavaList(Long.class)));
            orders.put(id, list(m, "ongoingOrders"));
            if (m.containsKey("defaultAddress")) addresses.put(id, m.getJSONObject("defaultAddress"));
            for (String k : new String[] {"favoriteShopIds", "recentShopIds", "ongoingOrders", "defaultAddress"}) m.remove(k);
            members.put(id, m);
        }
        d.getJSONObject("versions").forEach((k, v) -> versions.put(k, (JSONObject) v));
        popups.addAll(list(d, "popups"));
        d.getJSONObject("landingPages").forEach((k, v) -> landingPages.put(k, (JSONObject) v));
        d.getJSONObject("noticePages").forEach((k, v) -> noticePages.put(k, (String) v));
        places.addAll(list(d, "places"));
        appConfig = d.getJSONObject("appConfig");
        postConfiguration = d.getJSONObject("postConfiguration");
        paymentConfig = d.getJSONObject("paymentConfig");
    }

    private static List<JSONObject> list(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        return a == null ? new ArrayList<>() : new ArrayList<>(a.toJavaList(JSONObject.class));
    }

    /** The member with this auth code, or null. */
    public JSONObject memberByAuthCode(String authCode) {
        if (authCode == null) return null;
        for (JSONObject m : members.values()) if (authCode.equals(m.getString("authCode"))) return m;
        return null;
    }

    public JSONObject shop(long id) {
        for (JSONObject s : shops) if (s.getLongValue("id") == id) return s;
        return null;
    }
}
