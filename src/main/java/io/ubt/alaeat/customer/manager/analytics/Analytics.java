/*
 * Sends events to Firebase Analytics through the App's instance. logData turns a page's JSON into
 * an event name and a Bundle of string values.
 */
package io.ubt.alaeat.customer.manager.analytics;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import io.ubt.alaeat.customer.App;

import java.util.Map;

/**
 * Analytics Firebase统计事件
 */
public class Analytics {
    private static Analytics instance;

    private Analytics() {
    }

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * params可为null
     */
    public void trackEvent(String name, Bundle params) {
        App.getInstance().getFirebaseAnalytics().logEvent(name, params);
    }

    /**
     * 页面上报的数据：事件名取"event"（缺省为"web_event"），其余各项作为字符串参数
     */
    public void logData(JSONObject data) {
        String event = data.getString("event");
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // The "event" key names the event and is kept out of the parameters. Every other
            // value, numbers and null included, is passed as text, so {"event":"buy","qty":2} logs
            // buy with qty "2".
            if (!"event".equals(entry.getKey())) {
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        trackEvent(event != null ? event : "web_event", bundle);
    }
}
