package com.seldenia.worktable;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.seldenia.portalstub.PortalServer;
import com.seldenia.wcity.activity.LoginActivity;
import com.seldenia.wcity.ui.dialog.CheckqyDialog;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.model.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Logs in through LoginActivity's own views against the stand-in portal (users as in its data). */
public final class LoginSteps {

    /** One EC (35000010, member u1002). */
    public static final String PHONE = "13800000002", PASSWORD = "pass5678";
    /** Two ECs (35000010, 35000020): LoginActivity asks which one. */
    public static final String MULTI_EC_PHONE = "13800000001", MULTI_EC_PASSWORD = "pass1234";

    private LoginSteps() {
    }

    public static WorkTableActivity login(String phone, String password) {
        return open(submit(start(), phone, password));
    }

    /** Logs in with MULTI_EC_PHONE, choosing EC number ec (1: 35000020). */
    public static WorkTableActivity loginToEc(int ec) {
        Intent next = waitForStart(submit(start(), MULTI_EC_PHONE, MULTI_EC_PASSWORD), ec);
        return Robolectric.buildActivity(WorkTableActivity.class, next).setup().get();
    }

    /** Fills the phone+password form and clicks its login button. */
    public static LoginActivity submit(LoginActivity a, String phone, String password) {
        fill(a, phone, password).findViewById(R.id.login_btn_login).performClick();
        return a;
    }

    /** Starts the server replacement and LoginActivity as the launcher does, as in a new process. */
    public static LoginActivity start() {
        return start(new Intent());
    }

    public static LoginActivity start(Intent launch) {
        PortalServer.startForTests();
        // else ActivityThread asks its (absent) system context about each activity WorkTableActivity's LocalActivityManager starts
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        ReflectionHelpers.setStaticField(DBHelper.class, "sInstance", null); // a new process opens this app's database
        UserInfo.freeInstance();
        // the phone has room for messages (Robolectric reports no free memory, and storing would free space forever)
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.availMem = 512L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
        launch.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        idle(100);
        return activity;
    }

    /** Fills the phone+password form (reached by "login directly" on a first start) for the system password. */
    public static LoginActivity fill(LoginActivity a, String phone, String password) {
        if (a.findViewById(R.id.login_direct) != null) {
            a.findViewById(R.id.login_direct).performClick();
        }
        a.findViewById(R.id.pwd_classify).performClick();
        ListView models = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.eclist);
        models.performItemClick(models.getAdapter().getView(0, null, models), 0, 0);
        ((EditText) a.findViewById(R.id.login_edit_account)).setText(phone);
        ((EditText) a.findViewById(R.id.login_edit_pwd)).setText(password);
        return a;
    }

    /** Waits for the login answer (choosing the first EC if asked) and builds the WorkTableActivity started. */
    public static WorkTableActivity open(LoginActivity a) {
        Intent next = waitForStart(a);
        if (next == null) {
            throw new AssertionError("LoginActivity started nothing");
        }
        return Robolectric.buildActivity(WorkTableActivity.class, next).setup().get();
    }

    public static Intent waitForStart(LoginActivity a) {
        return waitForStart(a, 0);
    }

    /** The next activity LoginActivity starts (choosing EC number ec if asked), waiting up to 10 s; null if none. */
    public static Intent waitForStart(LoginActivity a, int ec) {
        for (int i = 0; i < 200; i++) {
            idle(50);
            Intent next = shadowOf(a).getNextStartedActivity();
            Dialog d = ShadowDialog.getLatestDialog();
            if (next != null) {
                return next;
            } else if (d instanceof CheckqyDialog && d.isShowing()) {
                ListView ecs = (ListView) d.findViewById(R.id.eclist);
                ecs.performItemClick(ecs.getAdapter().getView(ec, null, ecs), ec, ec);
            }
        }
        return null;
    }

    /** Lets real threads run for ms, then runs the main looper with its clock moved on by ms. */
    public static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
