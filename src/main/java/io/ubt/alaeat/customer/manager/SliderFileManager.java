/*
 * Caches slider files under files/slider. save starts at most one background download per url and
 * writes the body to a file named after the fileId, or after the url's MD5, plus the url's
 * extension. Only after the file is written does it record the mapping from url to absolute path
 * in its own preferences. exists and getLocalPath read that record, and delete removes both the
 * files and their records. The downloading set is shared with the worker threads and keeps a url
 * from being downloaded twice at the same time.
 */
package io.ubt.alaeat.customer.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import io.ubt.alaeat.customer.util.ThreadPoolHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SliderFileManager 轮播图片/视频的本地缓存：下载到files/slider，url与本地路径的对应关系保存在独立的
 * SharedPreferences中，WebViewPage直接从文件返回已缓存的资源
 */
public class SliderFileManager {
    private static SliderFileManager instance;
    private static final OkHttpClient client = new OkHttpClient();
    private final Context context;
    private final SharedPreferences sp;
    private final File dir;
    /**
     * A synchronized set, because save adds to it on the caller's thread and the worker removes
     * from it in finally.
     */
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    private SliderFileManager(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("io.ubt.alaeat.customer.SliderFiles", Context.MODE_PRIVATE);
        dir = new File(context.getFilesDir(), "slider");
    }

    public static synchronized SliderFileManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SliderFileManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isSliderFile(String url) {
        return exists(url);
    }

    /**
     * 已缓存文件的路径，未缓存时为null
     */
    public String getLocalPath(String url) {
        return sp.getString(url, null);
    }

    /**
     * 该url的文件已在本地
     */
    public boolean exists(String url) {
        String path = getLocalPath(url);
        // A recorded path whose file is gone counts as not cached, so the next save downloads it
        // again.
        return path != null && new File(path).isFile();
    }

    /**
     * 后台下载一次，已缓存或正在下载时忽略
     */
    public void save(final SliderFileInfo info) {
        // add returns false when the url is already in the set, so claiming a url is one atomic
        // step, and a second save for the same url returns here.
        if (exists(info.fileUrl) || !downloading.add(info.fileUrl)) {
            return;
        }
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(info);
                } catch (Exception e) {
                    Log.e("SliderFileManager", "download failed: " + info.fileUrl, e);
                } finally {
                    // Released in finally so that a failed download can be retried by a later
                    // save.
                    downloading.remove(info.fileUrl);
                }
            }
        });
    }

    public void delete(List<SliderFileInfo> files) {
        SharedPreferences.Editor editor = sp.edit();
        // All removals go into one editor and one apply. A url that has no record just removes a
        // key that does not exist.
        for (SliderFileInfo info : files) {
            String path = getLocalPath(info.fileUrl);
            if (path != null) {
                new File(path).delete();
            }
            editor.remove(info.fileUrl);
        }
        editor.apply();
    }

    private void download(SliderFileInfo info) throws Exception {
        String name = TextUtils.isEmpty(info.fileId) ? md5(info.fileUrl) : info.fileId;
        String extension = MimeTypeMap.getFileExtensionFromUrl(info.fileUrl);
        if (!TextUtils.isEmpty(extension)) {
            name = name + "." + extension;
        }
        dir.mkdirs();
        // A later download with the same name overwrites the earlier file.
        File file = new File(dir, name);
        Request request = new Request.Builder().url(info.fileUrl).build();
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx response throws, so nothing is recorded and save's catch logs the failure.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        }
        // 文件写完后才登记，WebViewPage不会读到不完整的文件
        sp.edit().putString(info.fileUrl, file.getAbsolutePath()).apply();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // %032x zero-pads, so a digest with leading zero bytes still yields 32 characters.
        return String.format("%032x", new BigInteger(1, digest));
    }

    public static class SliderFileInfo {
        private final String fileUrl;
        private final String fileId;

        /**
         * @param fileId 文件的md5，为空时用url的md5命名
         */
        public SliderFileInfo(String fileUrl, String fileId) {
            this.fileUrl = fileUrl;
            this.fileId = fileId;
        }
    }
}
