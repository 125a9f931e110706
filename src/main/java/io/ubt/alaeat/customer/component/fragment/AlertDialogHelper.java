/*
 * Builds and shows a non-cancelable dialog from the alert layout as soon as it is constructed,
 * then lets callers fill in the title, message and buttons on the window that is already on
 * screen. The view fields are looked up once in the constructor and reused by every setter. Two
 * button modes share the layout: showOkButton shows the single button and hides the button row,
 * showLeftButton does the reverse, and setRightButton only sets text and listener, so it relies on
 * showLeftButton having made the row visible.
 */
package io.ubt.alaeat.customer.component.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alaeat.customer.android.mochinut.R;

import io.ubt.alaeat.customer.util.DialogUtils;

/**
 * 弹出框组件帮助类
 *
 */
public class AlertDialogHelper {
    private android.app.AlertDialog dialog;
    private Button okButton;
    private Button leftButton;
    private Button rightButton;

    private TextView messageText;
    private TextView titleText;
    private LinearLayout buttonLayout;


    public AlertDialogHelper(Context context) {
        dialog = new android.app.AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        // The dialog is shown before the layout is set because an AlertDialog installs its own
        // content when first shown; setting the content view afterwards replaces that content
        // instead of being overwritten by it.
        dialog.show();
        DialogUtils.setupWindow(dialog.getWindow());
        dialog.setInverseBackgroundForced(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(R.layout.alert);
        okButton = window.findViewById(R.id.alert_ok_btn);
        messageText = window.findViewById(R.id.alert_message);

        titleText = window.findViewById(R.id.alert_title);

        leftButton = window.findViewById(R.id.alert_left_btn);
        rightButton = window.findViewById(R.id.alert_right_btn);

        buttonLayout = window.findViewById(R.id.alert_btn_layout);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void showLeftButton(String buttonText, View.OnClickListener clickListener) {
        buttonLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the single button's space in the layout while it is
        // hidden.
        okButton.setVisibility(View.INVISIBLE);

        leftButton.setText(buttonText);
        leftButton.setOnClickListener(clickListener);
    }

    public void setMessageText(String message) {
        messageText.setText(message);
    }

    public void setTitleAndMessage(String title, String message) {
        // TextUtils.isEmpty is true for both null and "", so either value hides the view; a
        // message hidden here stays hidden after setMessageText, which changes only the text.
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }

        if (TextUtils.isEmpty(message)) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        }
    }

    public void showOkButton(String buttonText, View.OnClickListener clickListener) {
        buttonLayout.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.VISIBLE);

        okButton.setText(buttonText);
        okButton.setOnClickListener(clickListener);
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
