/*
 * Builds a social post from picked images and text and publishes it. A non-member is sent to login
 * and the screen closes before any layout. Otherwise onCreate wires the pick and publish buttons
 * and requests the post settings, and one main-looper handler receives both the settings reply and
 * the publish result. onActivityResult turns each pick into PickImageItems in items, which publish
 * sends together with the text. Success flags the session to reload posts and closes the screen.
 */
package io.ubt.alaeat.customer.activity.social;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alaeat.customer.android.mochinut.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import io.ubt.alaeat.customer.api.RemoteApi;
import io.ubt.alaeat.customer.component.picselect.PickImageItem;
import io.ubt.alaeat.customer.component.picselect.PictureSelectorEngineImpl;
import io.ubt.alaeat.customer.manager.LoginChecker;
import io.ubt.alaeat.customer.platform.param.CreatePostParam;
import io.ubt.alaeat.customer.platform.vo.PostSettingVo;
import io.ubt.alaeat.customer.util.AppSession;

/**
 * New social-media post: pick up to the configured number of images, write the text, publish.
 * Codes: 13 post settings, 11 published, 12 publish failed.
 */
public class PicSelectActivity extends AppCompatActivity implements Handler.Callback {

    /**
     * Replaced wholesale by each completed pick and read at the moment of publishing.
     */
    private final List<PickImageItem> items = new ArrayList<>();
    /**
     * One handler serves both the settings request and the publish request, so handleMessage tells
     * them apart by code.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    // PictureSelector's own default, used until the post settings arrive.
    private int maxImageCount = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings request needs a member, as publishing does.
        if (!LoginChecker.isLoggedIn(this)) {
            // finish keeps this screen from staying below the login screen, and the return skips
            // the layout and requests.
            LoginChecker.redirectToLogin(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_pic_select);
        // maxImageCount is read when the button is tapped, so settings that arrive later apply to
        // the next time the gallery opens.
        findViewById(R.id.addPhotosBtn).setOnClickListener(v -> PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(new PictureSelectorEngineImpl().createEngine())
                .maxSelectNum(maxImageCount)
                .forResult(PictureConfig.CHOOSE_REQUEST));
        findViewById(R.id.publishBtn).setOnClickListener(v -> {
            CreatePostParam param = new CreatePostParam();
            param.setContent(((EditText) findViewById(R.id.postContent)).getText().toString());
            // The items are passed as they stand at the tap; with no pick the list is empty.
            RemoteApi.getInstance().publishPost(this, items, param, handler);
        });
        RemoteApi.getInstance().getPostSettingConfig(this, handler);
    }

    /**
     * A new pick replaces the previous one; each image is numbered from 1 in picking order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick (any result other than RESULT_OK) keeps the previous images.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            items.clear();
            StringBuilder names = new StringBuilder();
            List<LocalMedia> media = PictureSelector.obtainMultipleResult(data);
            for (int i = 0; i < media.size(); i++) {
                String path = media.get(i).getRealPath();
                // A null url marks the image as local, to be uploaded from its path; indexes
                // follow picking order, 1, 2, 3 and so on.
                items.add(new PickImageItem(null, path, media.get(i).getMimeType(), i + 1));
                // For "/sdcard/DCIM/a.jpg" this shows "a.jpg"; a path without '/' gives
                // lastIndexOf -1 + 1 = 0, so the whole path is shown.
                names.append(path.substring(path.lastIndexOf('/') + 1)).append('\n');
            }
            ((TextView) findViewById(R.id.pickedImages)).setText(names.toString().trim());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A null settings object keeps the current limit, which is 9 until settings arrive.
        if (msg.what == 13 && msg.obj != null) {
            maxImageCount = ((PostSettingVo) msg.obj).getMaxImageCount();
        } else if (msg.what == 11) {
            // The flag is set before finish so the screen returned to can reload its posts.
            AppSession.getInstance().setNeedReloadPost(true);
            finish();
        } else if (msg.what == 12) {
            Toast.makeText(this, R.string.msg_network_fail, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
