package io.ubt.alaeat.customer.core.page;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import io.ubt.alaeat.customer.util.DialogUtils;

/**
 * Avatar capture: start offers camera or gallery and asks the permissions (request code 1 for the
 * camera, 2 for the gallery); ABaseActivity.onRequestPermissionsResult then calls takePhoto or
 * pickPhoto, whose result comes back as request code 9.
 */
public class AvatarUploader {
    /**
     * The camera's output file, used when the result carries no uri.
     */
    public static Uri imageUri;
    private static Activity activity;

    public AvatarUploader() {
    }

    public void start(Context context) {
        activity = (Activity) context;
        DialogUtils.setupWindow(new AlertDialog.Builder(activity).setItems(new String[]{"Camera", "Gallery"}, (dialog, which) -> {
            if (which == 0) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }).show().getWindow());
    }

    /**
     * Opens the camera onto a new file under Pictures/nbinpic (the folder ABaseActivity resolves
     * provider uris to), shared through the app's FileProvider.
     */
    public static void takePhoto() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/nbinpic");
        dir.mkdirs();
        File file = File.createTempFile("avatar_", ".jpg", dir);
        imageUri = FileProvider.getUriForFile(activity, "com.alaeat.customer.android.mochinut.fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 9);
    }

    public static void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 9);
    }
}
