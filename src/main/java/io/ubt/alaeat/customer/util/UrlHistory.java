/*
 * Keeps a process-wide, in-memory list of opened page URLs behind a lazily created singleton. Its
 * methods are synchronized on the instance, so pages on different threads share one list.
 */
package io.ubt.alaeat.customer.util;

import java.util.ArrayList;
import java.util.List;

/**
 * UrlHistory 已打开页面的url记录
 */
public class UrlHistory {
    private static UrlHistory instance;
    private final List<String> urls = new ArrayList<>();

    private UrlHistory() {
    }

    public static synchronized UrlHistory getInstance() {
        if (instance == null) {
            instance = new UrlHistory();
        }
        return instance;
    }

    public synchronized void record(String url) {
        // Duplicates are kept, and remove drops only the first equal entry.
        urls.add(url);
    }

    public synchronized void remove(String url) {
        urls.remove(url);
    }
}
