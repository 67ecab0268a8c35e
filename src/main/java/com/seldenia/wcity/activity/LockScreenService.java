/*
 * Runs as a background service that, while Client.ISSTART is set, reacts to the screen turning off
 * and to a periodic check alarm. onCreate schedules the alarm, onStart registers the receiver, and
 * onDestroy cancels both and then starts the service again with the last start intent. When the
 * screen turns off and the lock-screen setting is on, it opens LockScreenActivity over the app's
 * own screens. Each check stores when the worktable package stopped being reported on top, and
 * clears that time once the package is back on top.
 */
package com.seldenia.wcity.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;

import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.LockScreenActivity;
import com.seldenia.worktable.model.Client;

public class LockScreenService extends Service {

    private static final String ACTION_CHECK_STOPTIME = "com.seldenia.worktable.action.check.stoptime";
    private LockScreenReiceiver receiver;
    /**
     * Holds the last intent passed to onStart, which onDestroy reuses to start the service again;
     * it stays null if onStart never ran.
     */
    private Intent startIntent;
    private PendingIntent pendAlarm;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AlarmManager am = (AlarmManager) this
                .getSystemService(Context.ALARM_SERVICE);
        if (pendAlarm != null) {
            am.cancel(pendAlarm);
            pendAlarm = null;
        }
        Intent intent = new Intent(ACTION_CHECK_STOPTIME);
        // The first alarm fires 10 s after creation and then every 5 s: created at elapsed 2000
        // ms, it fires at 12000, 17000, 22000 ms and so on, waking the device because of
        // ELAPSED_REALTIME_WAKEUP.
        long triggerAtTime = SystemClock.elapsedRealtime() + 10 * 1000;
        pendAlarm = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
                5 * 1000, pendAlarm);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        this.startIntent = intent;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ACTION_CHECK_STOPTIME);
        // onStart runs for every startService call, and the null check keeps the receiver from
        // being registered twice. Screen on/off broadcasts only reach receivers registered in
        // code, like this one.
        if (receiver == null) {
            receiver = new LockScreenReiceiver();
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver was never registered, so it is skipped when
        // onStart never ran. The catch keeps any other failure from escaping onDestroy.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            if (pendAlarm != null) {
                AlarmManager am = (AlarmManager) this
                        .getSystemService(Context.ALARM_SERVICE);
                am.cancel(pendAlarm);
                pendAlarm = null;
            }
            if (startIntent != null) {
                startService(startIntent);
            }
        } catch (Exception e) {}
    }

    public class LockScreenReiceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Client.ISSTART) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    if (!SharedPreUtil.isLockScreen(context)) {
                        return;
                    }
                    // The lock screen opens only when the worktable package is on top and neither
                    // its login activity nor its lock activity is, so it does not cover login or
                    // stack on itself.
                    if (Util.checkTopRunStatus(context,
                            "com.seldenia.worktable")
                            && !Util.checkTopRunStatus(context,
                                    "com.seldenia.worktable.LoginActivity")
                            && !Util.checkTopRunStatus(
                                    context,
                                    "com.seldenia.worktable.LockScreenActivity")) {
                        Intent lock = new Intent(context,
                                LockScreenActivity.class);
                        lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(lock);
                    }
                } else if (ACTION_CHECK_STOPTIME.equals(action)) {
                    // A stored 0 counts as no time recorded. Only the first check after the
                    // package leaves the top writes a timestamp, and later checks keep that
                    // earliest value until the package is on top again and the value is removed.
                    if (!Util.checkTopRunStatus(context, "com.seldenia.worktable")) {
                        long time = SharedPreUtil
                                .getLockScreenTime(context);
                        if (time == 0) {
                            SharedPreUtil.saveLockScreenTime(context,
                                    System.currentTimeMillis());
                        }
                    } else {
                        SharedPreUtil.removeLockScreenTime(context);
                    }
                }
            }
        }

    }
}
