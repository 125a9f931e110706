package io.ubt.alaeat.customer.core.listener;

/**
 * Receives the clicks of the TitleBar's left (back) and right buttons.
 */
public interface TitleBarActionListener {
    void onLeftBtnClick();

    void onRightBtnClick();
}
