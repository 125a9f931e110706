package io.ubt.alaeat.customer.core.page;

import android.app.Activity;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Stack;

/**
 * Creates the mini-app pages (web pages shown in a popup over an activity) and keeps the open ones,
 * newest on top.
 */
public class PageFactory {
    public static Stack<Map.Entry<String, MiniAppPage>> pageStack = new Stack<>();
    private static PageFactory instance;

    private PageFactory() {
    }

    public static PageFactory getInstance() {
        if (instance == null) {
            instance = new PageFactory();
        }
        return instance;
    }

    /**
     * type 1 = normal page, 3 = presented page, 2 = url holds the HTML itself. A url starting with
     * "/" is an asset page under file:///android_asset/page.
     */
    public MiniAppPage createPage(int type, Activity activity, String url, String params) {
        MiniAppPage page = new MiniAppPage(type, activity, url, params);
        pageStack.push(new AbstractMap.SimpleEntry<>(url, page));
        return page;
    }

    /**
     * Closes every open page.
     */
    public void release() {
        while (!pageStack.isEmpty()) {
            pageStack.pop().getValue().goBack();
        }
    }
}
