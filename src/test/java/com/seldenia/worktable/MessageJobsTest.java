package com.seldenia.worktable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import com.seldenia.portalstub.PortalServer;
import com.seldenia.wcity.ui.component.TouchRadioButton;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.androidservice.ClientMessageService;
import com.seldenia.worktable.db.DBHelper;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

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
    public void expiredSessionAsksOnceToLogInAgainOrExit() {
        WorkTableActivity wt = loginAndPull(LoginSteps.PHONE, LoginSteps.PASSWORD);
        SharedPreUtil.saveString(wt, "token", "expired");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3)); // the heartbeat's two requests both answer 3208
        Intent ask = waitFor(AlertActivity.class);
        assertNotNull(ask);
        assertNull(waitFor(AlertActivity.class));
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, ask).setup().get();
        assertEquals("登录已过期", ((TextView) alert.findViewById(R.id.title)).getText().toString());
        assertEquals("您的登录会话已结束，请重新登录", ((TextView) alert.findViewById(R.id.content)).getText().toString());

        alert.findViewById(R.id.left).performClick();
        Intent relogin = shadowOf(alert).getNextStartedActivity();
        assertEquals(WorkTableActivity.class.getName(), relogin.getComponent().getClassName());
        assertEquals(100, relogin.getIntExtra("back", -1));
        assertTrue(relogin.getBooleanExtra("offline", false));

        alert.findViewById(R.id.right).performClick();
        Intent exit = shadowOf(alert).getNextStartedActivity();
        assertEquals(WorkTableActivity.class.getName(), exit.getComponent().getClassName());
        assertEquals(0, exit.getIntExtra("back", -1));
        assertTrue(alert.isFinishing());
    }

    /** Checks the messages tab and returns its screen. */
    static Activity messagesTab(WorkTableActivity wt) {
        ((RadioButton) ((ViewGroup) wt.findViewById(R.id.home_bottom_bar)).getChildAt(2)).setChecked(true);
        waitFor(null);
        Activity tab = wt.getLocalActivityManager().getActivity("2");
        assertTrue(tab instanceof WorkTableMessageActivity);
        return tab;
    }

    /** Taps a message source on the messages tab by name, checking its unread count, and opens its list. */
    static MsgListForAppActivity openSource(Activity tab, String name, String count) {
        ListView sources = (ListView) tab.findViewById(R.id.msg_classfy);
        for (int i = 0; i < sources.getAdapter().getCount(); i++) {
            View row = sources.getAdapter().getView(i, null, sources);
            if (name.equals(((TextView) row.findViewById(R.id.item_name)).getText().toString())) {
                assertEquals(count, ((TextView) row.findViewById(R.id.item_count)).getText().toString());
                sources.performItemClick(null, i, 0);
                return open(MsgListForAppActivity.class);
            }
        }
        throw new AssertionError("no source " + name);
    }

    /** Taps the message on a row of a message list and opens the page it starts. */
    static WorkTableWebviewActivity openMessage(ListView msgs, int row) {
        msgs.performItemClick(msgs.getAdapter().getView(row, null, msgs), row, 0);
        return Robolectric.buildActivity(WorkTableWebviewActivity.class, waitFor(WorkTableWebviewActivity.class)).setup().get();
    }

    @Test
    public void messagesTabListsSourcesAndAppListOpensReadsAndDeletes() {
        WorkTableActivity wt = loginAndPull(LoginSteps.MULTI_EC_PHONE, LoginSteps.MULTI_EC_PASSWORD);
        Activity tab = messagesTab(wt);
        assertEquals(2, ((ListView) tab.findViewById(R.id.msg_classfy)).getAdapter().getCount());
        MsgListForAppActivity list = openSource(tab, "通知公告", "1");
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
    public void openingMessagesOfAMonitoredAppReportsEachOpening() {
        PortalServer server = PortalServer.startForTests();
        Activity tab = messagesTab(loginAndPull(LoginSteps.PHONE, LoginSteps.PASSWORD));
        ListView notices = messageList(openSource(tab, "通知公告", "2"));
        openMessage(notices, 1);
        openMessage(notices, 2);
        for (int i = 0; i < 100 && server.monitors().size() < 2; i++) {
            LoginSteps.idle(50);
        }
        assertEquals(2, server.monitors().size());
        Set<String> opened = new HashSet<String>();
        for (String m : server.monitors()) { // status|msgtype|msgstatus|desc|siappid|transid|mobnum
            String[] f = m.split("\\|", -1);
            assertEquals(m, "1|60|notice001", f[1] + "|" + f[2] + "|" + f[4]);
            opened.add(f[5]);
        }
        assertEquals(2, opened.size());
        openMessage(messageList(openSource(tab, "会议管理", "1")), 1); // 会议管理 is not monitored
        LoginSteps.idle(1000);
        assertEquals(2, server.monitors().size());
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
