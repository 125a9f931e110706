/*
 * Creates and immediately shows a non-cancelable dialog from the image alert layout, keeping
 * references to its title, two message lines, image and buttons so callers can configure it while
 * it is already on screen. The button modes match the plain alert helper: showLeftButton reveals
 * the two-button row and hides the single button, while setRightButton only sets text and
 * listener. The Spanned overloads let callers pass styled text, and the hide methods are one-way,
 * since nothing in this class makes the image or second message visible again.
 */
package io.ubt.alaeat.customer.component.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alaeat.customer.android.mochinut.R;

import io.ubt.alaeat.customer.util.DialogUtils;

/**
 * 图片弹出框组件帮助类
 *
 */
public class ImageAlertDialogHelper {
    private android.app.AlertDialog dialog;
    private Button okButton;
    private TextView leftButton;
    private TextView rightButton;
    private LinearLayout buttonLayout;

    private TextView messageText;
    private TextView subMessageText;
    private TextView titleText;
    private ImageView imageView;


    public ImageAlertDialogHelper(Context context) {
        dialog = new android.app.AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        // Shown before setContentView so the custom layout replaces the content the dialog
        // installs on first show.
        dialog.show();
        DialogUtils.setupWindow(dialog.getWindow());
        dialog.setInverseBackgroundForced(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(R.layout.alert_image);
        okButton = window.findViewById(R.id.alert_ok_btn);
        messageText = window.findViewById(R.id.alert_message);
        subMessageText = window.findViewById(R.id.alert_message2);
        titleText = window.findViewById(R.id.alert_title);
        leftButton = window.findViewById(R.id.alert_left_btn);
        rightButton = window.findViewById(R.id.alert_right_btn);
        buttonLayout = window.findViewById(R.id.alert_btn_layout);
        imageView = window.findViewById(R.id.alert_image);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void hideImage() {
        imageView.setVisibility(View.GONE);

    }

    public void setLeftButtonVisible(boolean isVisible){
        // GONE takes the left button out of the row entirely, unlike the INVISIBLE used for the
        // single button, so it occupies no space.
        leftButton.setVisibility(isVisible? View.VISIBLE: View.GONE);
    }

    public void showLeftButton(String buttonText, View.OnClickListener clickListener) {
        buttonLayout.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.INVISIBLE);

        leftButton.setText(buttonText);
        leftButton.setOnClickListener(clickListener);
    }

    public void setMessageText(Spanned message) {
        messageText.setText(message);
    }

    public void setMessageText(String message) {
        messageText.setText(message);
    }

    /**
     * Unlike the plain alert helper, the message view's visibility is never changed here: a null
     * or empty message just leaves it blank, while the title is still hidden for null or "".
     */
    public void setTitleAndMessage(String title, Spanned message) {
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }

        messageText.setText(message);
    }

    public void setTitleAndMessage(String title, String message) {
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }

        messageText.setText(message);
    }

    public void setSubMessageText(Spanned message){
        subMessageText.setText(message);
    }

    public void hideSubMessage() {
        subMessageText.setVisibility(View.GONE);
    }

    public void setRightButton(String buttonText, View.OnClickListener clickListener) {
        rightButton.setText(buttonText);
        rightButton.setOnClickListener(clickListener);
    }

    public void setTitleText(String title){
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }
}
