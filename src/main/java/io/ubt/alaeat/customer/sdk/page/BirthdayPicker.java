package io.ubt.alaeat.customer.sdk.page;

import android.app.DatePickerDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import io.ubt.alaeat.customer.view.WebViewPage;

/**
 * Date picker for the page's birthday field: preset to date ("yyyy-MM-dd", today when missing or
 * unreadable); the chosen day goes to the page as callBack('yyyy-MM-dd').
 */
public class BirthdayPicker {

    public BirthdayPicker() {
    }

    public void show(Context context, WebViewPage page, String callBack, String date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            } catch (ParseException e) {
                // keep today
            }
        }
        new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            String chosen = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
            page.evaluateJavascript("javascript:" + callBack + "('" + chosen + "');", value -> {
            });
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
