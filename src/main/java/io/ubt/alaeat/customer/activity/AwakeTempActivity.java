/*
 * Trampoline activity started with an optional businessType extra. It checks whether the app
 * already has a running task, then either opens the promotions page in ABaseActivity or starts
 * over through LauncherActivity, and finishes itself. The path taken is stored under
 * NOTIFICATION_DIE_TURN_STATE: -1 when running, 1 when starting over.
 */
package io.ubt.alaeat.customer.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.luck.picture.lib.tools.ToastUtils;

import io.ubt.alaeat.customer.util.ApiKeyHelper;
import io.ubt.alaeat.customer.util.SharedPrefsHelper;

import java.util.List;

public class AwakeTempActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isAppRunning compares this process name with package names, so a process name that
        // differs from the package never matches.
        String appProcessName= ApiKeyHelper.getProcessName(this);
        String businessType= getIntent().getStringExtra("businessType");
        ToastUtils.s(this,"应用启动啦="+appProcessName+businessType);
        Intent intent =null;
        // Without businessType the running check is skipped, and the app always starts over
        // through LauncherActivity.
        if (businessType !=null && !TextUtils.isEmpty(businessType)){
            int appIsRunning = isAppRunning(this, appProcessName);
            ToastUtils.s(this,"应用启动状态="+appIsRunning);
            // Both 1 (front task) and 2 (another task) count as running; only 0 starts over.
            if(appIsRunning!=0){
                Log.e("日志NotificationReceiver","程序在运行the app process is alive");
                SharedPrefsHelper.put(this,"NOTIFICATION_DIE_TURN_STATE",-1);
                intent = new Intent(this, ABaseActivity.class);
                // With defaultBgResId 0, ABaseActivity calls setImageResource(0) instead of
                // drawing its default colour. animOutIndex 0 also stays 0 in its onPause.
                intent.putExtra("defaultBgResId", 0);
                intent.putExtra("url", "file:///android_asset/page/view/promotion-list.html");
                intent.putExtra("leftBtnType", 1);
                intent.putExtra("animOutIndex", 0);
                intent.putExtra("title","Promotions");
                // NEW_TASK is set only on this branch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }else {
                SharedPrefsHelper.put(this, "NOTIFICATION_DIE_TURN_STATE",1);
                intent = new Intent(this, LauncherActivity.class);
                intent.setAction("android.intent.sample.CALL");
                intent.putExtra("NOTIFICATION_DIE_TURN_STATE", 1);
                Log.e("【日志】","程序不在后台运行，开始启动跳转");
            }
        }else {
            SharedPrefsHelper.put(this, "NOTIFICATION_DIE_TURN_STATE",1);
            intent = new Intent(this, LauncherActivity.class);
            intent.setAction("android.intent.sample.CALL");
            intent.putExtra("NOTIFICATION_DIE_TURN_STATE", 1);
            Log.e("【日志】","程序不在后台运行，开始启动跳转");
        }
        // finish() right after startActivity keeps this trampoline out of the back stack.
        startActivity(intent);
        finish();
    }

    /**
     * Returns 1 when the most recent task's top activity matches the given name, 2 when one of the
     * other listed tasks matches, and 0 otherwise. The name is compared with package names; a task
     * that this trampoline started itself does not count.
     */
    public static int isAppRunning(final Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 20 tasks are listed, most recent first. Entry 0 is read without a size check, so
        // at least one task must be listed.
        final List<ActivityManager.RunningTaskInfo> procInfos = activityManager.getRunningTasks(20);

        String self = AwakeTempActivity.class.getName();
        if (procInfos.get(0).topActivity.getPackageName().equals(packageName) && !self.equals(procInfos.get(0).baseActivity.getClassName())) {
            return 1;
        } else {
            // The loop tests entry 0 again, but it cannot match after the first test failed, so
            // only later tasks can give 2.
            for (ActivityManager.RunningTaskInfo taskInfo : procInfos) {
                if (taskInfo.topActivity.getPackageName().equals(packageName) && !self.equals(taskInfo.baseActivity.getClassName())) {
                    return 2;
                }
            }
        }
        return 0;
    }
}
