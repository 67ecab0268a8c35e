package com.seldenia.worktable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seldenia.wcity.ui.component.TouchRadioButton;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.androidservice.ClientMessageService;
import com.seldenia.worktable.db.DBHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /** Logs in, lets WorkTableActivity start ClientMessageService after its delay, and runs the pull it starts. */
    static WorkTableActivity loginAndPull(String phone, String pwd) {
        return pull(LoginSteps.login(phone, pwd));
    }

    static WorkTableActivity pull(WorkTableActivity wt) {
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
        waitFor(null);
        return wt;
    }

    /** Runs threads and the main looper for up to 2 s; returns the next started activity of cls (any if null). */
    static Intent waitFor(Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 40; i++) {
            LoginSteps.idle(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (cls != null && next != null && cls.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    static <T extends Activity> T open(Class<T> cls) {
        Intent next = waitFor(cls);
        assertNotNull(cls.getName(), next);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static ListView messageList(Activity a) {
        return (ListView) a.findViewById(R.id.MessageList);
    }

    /** Titles shown in a message list (its first row is the refresh header). */
    static String titles(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            sb.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText()).append(';');
        }
        return sb.toString();
    }

    /** Taps an app on the home tab ("my apps" grid) by name. */
    static void tapHomeApp(WorkTableActivity wt, String name) {
        AdapterView<?> grid = (AdapterView<?>) wt.getLocalActivityManager().getActivity("0").findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            if (((TextView) v.findViewById(R.id.ItemText)).getText().toString().equals(name)) {
                grid.performItemClick(v, i, 0);
                return;
            }
        }
        throw new AssertionError("no app " + name);
    }

    @Test
    public void servicePullsStoresNotifiesAndCounts() {
        WorkTableActivity wt = loginAndPull(LoginSteps.MULTI_EC_PHONE, LoginSteps.MULTI_EC_PASSWORD);
        assertEquals(4, DBHelper.getInstance(wt).getUnReadCountAll());
        assertEquals("4", ((TouchRadioButton) ((ViewGroup) wt.findViewById(R.id.home_bottom_bar)).getChildAt(2)).getHint());
        Notification n = shadowOf((NotificationManager) wt.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(4, n.number);
        assertEquals("5", SharedPreUtil.getString(wt, SharedPreUtil.USER_BATCHUID));
    }

    @Test
    public void heartbeatWithExpiredSessionReturnsToLogin() {
        WorkTableActivity wt = loginAndPull(LoginSteps.PHONE, LoginSteps.PASSWORD);
        SharedPreUtil.saveString(wt, "token", "expired");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Intent back = waitFor(WorkTableActivity.class);
        assertNotNull(back);
        assertEquals(100, back.getIntExtra("back", -1));
    }

    @Test
    public void messagesTabListsSourcesAndAppListOpensReadsAndDeletes() {
        WorkTableActivity wt = loginAndPull(LoginSteps.MULTI_EC_PHONE, LoginSteps.MULTI_EC_PASSWORD);
        ((RadioButton) ((ViewGroup) wt.findViewById(R.id.home_bottom_bar)).getChildAt(2)).setChecked(true);
        waitFor(null);
        // (Robolectric's ActivityGroup shadow answers getCurrentActivity() with null)
        Activity tab = wt.getLocalActivityManager().getActivity("2");
        assertTrue(tab instanceof WorkTableMessageActivity);
        ListView sources = (ListView) tab.findViewById(R.id.msg_classfy);
        assertEquals(2, sources.getAdapter().getCount());
        int notice = -1;
        for (int i = 0; i < 2; i++) {
            View row = sources.getAdapter().getView(i, null, sources);
            if ("通知公告".equals(((TextView) row.findViewById(R.id.item_name)).getText().toString())) {
                notice = i;
                assertEquals("1", ((TextView) row.findViewById(R.id.item_count)).getText().toString());
            }
        }
        sources.performItemClick(null, notice, 0);
        MsgListForAppActivity list = open(MsgListForAppActivity.class);
        ListView msgs = messageList(list);
        assertEquals("关于五一放假安排的通知;", titles(msgs));

        msgs.performItemClick(msgs.getAdapter().getView(1, null, msgs), 1, 0);
        Intent shown = waitFor(WorkTableWebviewActivity.class);
        assertEquals("M1", shown.getStringExtra("msgid"));
        assertEquals(3, DBHelper.getInstance(wt).getUnReadCountAll());

        msgs.getOnItemLongClickListener().onItemLongClick(msgs, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn_confirm).performClick();
        waitFor(null);
        assertEquals("", titles(msgs));
        assertEquals(0, DBHelper.getInstance(wt).getMsgByWhere("userMsgTable", new String[] { "_id", "msgid" },
                "msgid='M1'", null, null, null, null, 0, 10).size());
    }

    @Test
    public void officeDocListShowsPendingDocument() {
        WorkTableActivity wt = loginAndPull(LoginSteps.MULTI_EC_PHONE, LoginSteps.MULTI_EC_PASSWORD);
        tapHomeApp(wt, "公文处理");
        assertEquals("关于印发年度预算的通知;", titles(messageList(open(WorkTableOfficeDocActivity.class))));
    }

    @Test
    public void mailboxListsMail() {
        WorkTableActivity wt = loginAndPull(LoginSteps.MULTI_EC_PHONE, LoginSteps.MULTI_EC_PASSWORD);
        tapHomeApp(wt, "企业邮箱");
        assertEquals("项目周报;", titles(messageList(open(WorkTableMyMailboxActivity.class))));
    }

    @Test
    public void otherMessagesAppListsItsMessages() {
        WorkTableActivity wt = pull(LoginSteps.loginToEc(1));
        tapHomeApp(wt, "车辆管理");
        assertEquals("车辆年检提醒;", titles(messageList(open(WorkTableOtherMsgActivity.class))));
    }

    @Test
    public void emptyDocListShowsNoData() {
        WorkTableActivity wt = loginAndPull(LoginSteps.PHONE, LoginSteps.PASSWORD);
        tapHomeApp(wt, "公文处理");
        WorkTableOfficeDocActivity doc = open(WorkTableOfficeDocActivity.class);
        assertEquals(View.VISIBLE, doc.findViewById(R.id.not_have).getVisibility());
        assertEquals(View.GONE, messageList(doc).getVisibility());
    }
}
