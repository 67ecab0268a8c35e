package com.seldenia.worktable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.seldenia.wcity.activity.LockScreenService;
import com.seldenia.wcity.util.SharedPreUtil;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenJobsTest {

    static void type(Activity a, String code) {
        int[] ids = { R.id.pwd_0, R.id.pwd_1, R.id.pwd_2, R.id.pwd_3 };
        for (int i = 0; i < 4; i++) {
            ((EditText) a.findViewById(ids[i])).setText(code.substring(i, i + 1));
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Logs in and turns the lock on in the system settings with code 1234; returns the settings screen. */
    static SysSetActivity lockOn() {
        SysSetActivity set = SettingsJobsTest.menu(LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD), 4, SysSetActivity.class);
        ((CheckBox) set.findViewById(R.id.lock_set)).performClick();
        LockScreenPwdActivity pwd = SettingsJobsTest.next(set, LockScreenPwdActivity.class);
        type(pwd, "1234");
        assertEquals("再一次输入锁屏密码", text(pwd, R.id.title));
        type(pwd, "1234");
        assertTrue(pwd.isFinishing());
        shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        return set;
    }

    @Test
    public void lockTurnedOnIsReadBack() {
        lockOn();
        assertEquals("锁屏功能已经开启", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", SharedPreUtil.getLockScreenPwd(RuntimeEnvironment.getApplication()));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());
        SysSetActivity again = Robolectric.buildActivity(SysSetActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.lock_set)).isChecked());
    }

    @Test
    public void lockShowsWhenAppWasAwayAndOnScreenOff() {
        lockOn();
        Context app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(LockScreenService.class, start).create().startCommand(0, 1);
        top("com.android.launcher", "com.android.launcher.Home");
        app.sendBroadcast(new Intent("com.seldenia.worktable.action.check.stoptime"));
        shadowOf(Looper.getMainLooper()).idle();
        long away = SharedPreUtil.getLockScreenTime(app);
        assertTrue(away > 0);
        SharedPreUtil.saveLockScreenTime(app, away - 31000); // as if 31 s had passed away from the app
        SysSetActivity back = Robolectric.buildActivity(SysSetActivity.class).setup().get();
        assertEquals(LockScreenActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());

        top(app.getPackageName(), WorkTableActivity.class.getName());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreenActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockCodeWrongThenRight() {
        lockOn();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        type(lock, "1235");
        assertEquals("密码错误，请重新输入", text(lock, R.id.error_alert));
        assertEquals("", text(lock, R.id.pwd_3));
        type(lock, "1234");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockCodeChangedAfterOldOne() {
        SysSetActivity set = lockOn();
        set.setScreenPwd(null);
        LockScreenPwdActivity pwd = SettingsJobsTest.next(set, LockScreenPwdActivity.class);
        assertEquals("输入旧密码", text(pwd, R.id.title));
        type(pwd, "9999");
        assertEquals("密码输入错误", text(pwd, R.id.error_alert));
        type(pwd, "1234");
        type(pwd, "5678");
        type(pwd, "5678");
        assertEquals("锁屏密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", SharedPreUtil.getLockScreenPwd(pwd));
    }

    static void top(String pkg, String cls) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = new ComponentName(pkg, cls);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(t));
    }
}
