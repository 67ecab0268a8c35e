package com.seldenia.worktable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.seldenia.worktable.androidservice.ClientMessageService;
import com.seldenia.worktable.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /** Logs in, lets WorkTableActivity start ClientMessageService after its delay, and runs the pull it starts. */
    static WorkTableActivity loginAndPull(String phone, String pwd) {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    java.io.PrintWriter w = new java.io.PrintWriter("/tmp/msgs-exit.txt");
                    for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                        w.println(e.getKey());
                        for (StackTraceElement el : e.getValue()) w.println("  " + el);
                    }
                    w.close();
                } catch (Exception ex) { }
            }
        });
        WorkTableActivity wt = LoginSteps.login(phone, pwd);
        Application app = RuntimeEnvironment.getApplication();
        Intent start = null;
        for (int i = 0; i < 30 && start == null; i++) {
            LoginSteps.idle(500);
            start = shadowOf(app).getNextStartedService();
            if (start != null && !ClientMessageService.class.getName().equals(start.getComponent().getClassName())) {
                start = null;
            }
        }
        assertNotNull(start);
        Robolectric.buildService(ClientMessageService.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 100; i++) {
            LoginSteps.idle(50);
        }
        return wt;
    }

    @Test
    public void servicePullsStoresAndCounts() {
        WorkTableActivity wt = loginAndPull(LoginSteps.MULTI_EC_PHONE, LoginSteps.MULTI_EC_PASSWORD);
        System.out.println("UNREAD " + DBHelper.getInstance(wt).getUnReadCountAll());
        System.out.println("HINT " + ((com.seldenia.wcity.ui.component.TouchRadioButton) ((android.view.ViewGroup) wt.findViewById(R.id.home_bottom_bar)).getChildAt(2)).getHint());
    }
}
