/*
 * Custom title bar built from view_title_bar. Clicks on the left button and on either form of the
 * right button go to a single TitleBarActionListener, which setActionListener and setWebView both
 * replace. The second right button has its own listener and timer. The setters change icons, text,
 * colours and visibility directly on the inflated child views.
 */
package io.ubt.alaeat.customer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alaeat.customer.android.mochinut.R;

import io.ubt.alaeat.customer.core.listener.TitleBarActionListener;

/**
 * Title bar of the page screens: a left (back) button, the centred title, a right button (icon or
 * text) and a second right button (share). Left and right clicks go to the action listener.
 */
public class TitleBar extends RelativeLayout {
    private final ImageView leftBtn;
    private final TextView titleText;
    private final ImageView rightBtn;
    private final TextView rightText;
    private final ImageView rightBtn2;
    private TitleBarActionListener actionListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this bar, which
        // the findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        leftBtn = findViewById(R.id.titleBarLeftBtn);
        titleText = findViewById(R.id.titleBarTitle);
        rightBtn = findViewById(R.id.titleBarRightBtn);
        rightText = findViewById(R.id.titleBarRightText);
        rightBtn2 = findViewById(R.id.titleBarRightBtn2);

        // The listener is read at click time, so one set later still gets clicks, and clicks made
        // before any listener is set are dropped.
        leftBtn.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onLeftBtnClick();
            }
        });
        // One handler serves both the icon and text forms of the right button, so either form
        // reports the same onRightBtnClick.
        View.OnClickListener rightClick = v -> {
            if (actionListener != null) {
                actionListener.onRightBtnClick();
            }
        };
        rightBtn.setOnClickListener(rightClick);
        rightText.setOnClickListener(rightClick);
    }

    /**
     * Clears the title and the right buttons and shows the bar again.
     */
    public void reset() {
        // Only the title and the right-side buttons are cleared. The left button, the colours and
        // the typeface stay as they were.
        titleText.setText("");
        rightBtn.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        rightBtn2.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    public void setTitle(String title, boolean bold) {
        titleText.setText(title);
        titleText.setTypeface(Typeface.defaultFromStyle(bold ? Typeface.BOLD : Typeface.NORMAL));
    }

    public TextView getTitleTextView() {
        return titleText;
    }

    public void setLeftBtn(int iconRes) {
        leftBtn.setImageResource(iconRes);
        leftBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The two setRightBtn overloads exclude each other: each one shows its own form and hides the
     * other.
     */
    public void setRightBtn(int iconRes) {
        rightBtn.setImageResource(iconRes);
        rightBtn.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.GONE);
    }

    public void setRightBtn(String text) {
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
    }

    /**
     * The second right button runs its own listener, then starts the timer.
     */
    public void setRightBtn2(int iconRes, View.OnClickListener listener, CountDownTimer timer) {
        rightBtn2.setImageResource(iconRes);
        rightBtn2.setVisibility(View.VISIBLE);
        // Both the listener and the timer are used on every click, so neither may be null. The
        // listener always runs before the timer starts.
        rightBtn2.setOnClickListener(v -> {
            listener.onClick(v);
            timer.start();
        });
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through ContextCompat for
     * the current theme.
     */
    public void setTitleBarBackground(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setTitleColor(int colorRes) {
        titleText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setActionListener(TitleBarActionListener listener) {
        actionListener = listener;
    }

    /**
     * The page's left/right handlers take the title bar clicks.
     */
    public void setWebView(WebViewPage page) {
        // This shares the field with setActionListener, so whichever of the two is called last
        // receives the clicks.
        actionListener = page;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Dark background with light title and text button.
     */
    public void setDarkStyle() {
        // Fixed colours are used here, and the icon buttons are left untinted.
        setBackgroundColor(Color.BLACK);
        titleText.setTextColor(Color.WHITE);
        rightText.setTextColor(Color.WHITE);
    }
}
