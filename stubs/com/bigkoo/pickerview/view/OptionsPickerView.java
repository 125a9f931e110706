// Stand-in for Android-PickerView: a two-level options picker (a bottom dialog with two NumberPicker columns).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Unlike Android-PickerView, which draws its own wheel views and by default adds the picker into
 * the decor view, this stub always shows a Dialog with two NumberPicker columns and no third
 * column, so listeners always get 0 for the third option.
 */
public class OptionsPickerView<T> {
    private final OptionsPickerBuilder options;
    private final Dialog dialog;
    private final NumberPicker first;
    private final NumberPicker second;
    private List<List<T>> secondItems;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        options = builder;
        Context ctx = builder.decorView != null ? builder.decorView.getContext() : builder.context;
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout bar = new LinearLayout(ctx);
        Button cancel = new Button(ctx);
        cancel.setText(builder.cancelText);
        cancel.setOnClickListener(v -> dialog.dismiss());
        TextView title = new TextView(ctx);
        title.setText(builder.title);
        title.setGravity(Gravity.CENTER);
        Button submit = new Button(ctx);
        submit.setText(builder.submitText);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(submit);
        LinearLayout columns = new LinearLayout(ctx);
        first = column(ctx, columns);
        second = column(ctx, columns);
        root.addView(bar);
        root.addView(columns);
        dialog.setContentView(root);
        first.setOnValueChangedListener((p, old, now) -> {
            fill(second, secondItems == null || now >= secondItems.size() ? null : secondItems.get(now), 0);
            changed();
        });
        second.setOnValueChangedListener((p, old, now) -> changed());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (options.selectListener != null) {
                options.selectListener.onOptionsSelect(first.getValue(), second.getValue(), 0, v);
            }
        });
    }

    private NumberPicker column(Context ctx, LinearLayout parent) {
        NumberPicker picker = new NumberPicker(ctx);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Below API 29 this stub drops the content text size, as NumberPicker lacks setTextSize
        // there; the library always applies it.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSize,
                    ctx.getResources().getDisplayMetrics()));
        }
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void changed() {
        if (options.changeListener != null) {
            options.changeListener.onOptionsSelectChanged(first.getValue(), second.getValue(), 0);
        }
    }

    private static <T> void fill(NumberPicker picker, List<T> items, int selected) {
        int n = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(n, 1)];
        labels[0] = "";
        for (int i = 0; i < n; i++) {
            T item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(Math.min(Math.max(selected, 0), labels.length - 1));
    }

    public void setPicker(List<T> firstItems, List<List<T>> secondItems) {
        this.secondItems = secondItems;
        fill(first, firstItems, options.option1);
        int i = first.getValue();
        fill(second, secondItems == null || i >= secondItems.size() ? null : secondItems.get(i), options.option2);
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
