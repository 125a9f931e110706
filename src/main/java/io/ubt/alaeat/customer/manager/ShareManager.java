/*
 * Shares a url as plain text through the system chooser, using the title as the subject and as the
 * chooser heading.
 */
package io.ubt.alaeat.customer.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * ShareManager 系统分享
 */
public class ShareManager {

    public static void share(Context context, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(intent, title);
        // The flag goes on the chooser because the chooser is the intent actually started.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
