/*
 * Supplies PictureSelector with an image loader and a fallback result listener. Every load method
 * of the engine comes down to one Glide call into the plain ImageView. The four-argument variant
 * never uses the long-image view and never calls the completion callback. The result listener only
 * writes the result count, or the cancel, to the error log.
 */
package io.ubt.alaeat.customer.component.picselect;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.util.List;

/**
 * The engine PictureSelector asks the app for: images load with Glide; results that reach the
 * fallback listener are only logged.
 */
public class PictureSelectorEngineImpl implements PictureSelectorEngine {

    private static final String TAG = "PictureSelectorEngine";

    @Override
    public ImageEngine createEngine() {
        return new ImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                // Glide.with(context) ties the request to that context's lifecycle.
                Glide.with(context).load(url).into(imageView);
            }

            @Override
            public void loadImage(Context context, String url, ImageView imageView,
                                  SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
                // Long images load like any other, into imageView.
                loadImage(context, url, imageView);
            }

            @Override
            public void loadFolderImage(Context context, String url, ImageView imageView) {
                // Folder covers use the same plain load.
                loadImage(context, url, imageView);
            }

            @Override
            public void loadGridImage(Context context, String url, ImageView imageView) {
                // Grid thumbnails also use the same plain load.
                loadImage(context, url, imageView);
            }
        };
    }

    @Override
    public OnResultCallbackListener<LocalMedia> getResultCallbackListener() {
        return new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                // This logs at error level even though nothing went wrong.
                Log.e(TAG, "onResult " + result.size());
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "onCancel");
            }
        };
    }
}
