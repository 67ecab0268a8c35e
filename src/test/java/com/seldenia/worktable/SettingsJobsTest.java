package com.seldenia.worktable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.seldenia.wcity.activity.LoginActivity;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.androidservice.ClientMessageService;
import com.seldenia.worktable.service.QueryMsgSourceFilter;
import com.seldenia.worktable.service.SYNMsgSourceFilter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Opens the work table's menu, taps item pos and builds the activity it starts. */
    static <T extends Activity> T menu(Activity wt, int pos, Class<T> cls) {
        wt.onMenuOpened(0, null);
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
        return next(wt, cls);
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, next).setup().get();
        settle(2);
        return a;
    }

    static void settle(int n) {
        for (int i = 0; i < n * 10; i++) {
            LoginSteps.idle(50);
        }
    }

    /** All text shown below v (adapter rows included). */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> l = (AdapterView<?>) v;
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                sb.append(texts(l.getAdapter().getView(i, null, l)));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static CheckBox row(View list, int i) {
        View r = list instanceof ListView ? ((ListView) list).getAdapter().getView(i, null, (ListView) list)
                : ((ViewGroup) list).getChildAt(i);
        return (CheckBox) r.findViewById(R.id.item);
    }

    static SearchActivity search(WorkTableActivity wt, String key) {
        SearchActivity s = menu(wt, 1, SearchActivity.class);
        ((EditText) s.findViewById(R.id.searchKey)).setText(key);
        return s;
    }

    @Test
    public void searchFindsContactOnServer() {
        SearchActivity s = search(LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD), "王强");
        s.findViewById(R.id.search_contact).performClick();
        settle(3);
        ViewGroup c = (ViewGroup) s.findViewById(R.id.container);
        WebView web = (WebView) c.getChildAt(c.getChildCount() - 1);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("王强 13900000011 销售部"));
        assertTrue(SharedPreUtil.getSearchHistoryKeys(s).startsWith("王强"));
    }

    @Test
    public void searchFindsLocalDocMailAndApp() {
        WorkTableActivity wt = LoginSteps.login(LoginSteps.MULTI_EC_PHONE, LoginSteps.MULTI_EC_PASSWORD);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.availMem = 1L << 30; // room for the messages
        shadowOf((ActivityManager) wt.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the work table starts its message service
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (start != null && !start.getComponent().getClassName().equals(ClientMessageService.class.getName())) {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(ClientMessageService.class, start).create().startCommand(0, 1);
        settle(4);
        SearchActivity s = search(wt, "预算");
        s.findViewById(R.id.search_doc).performClick();
        settle(1);
        assertTrue(texts(s.findViewById(R.id.container)).contains("|关于印发年度预算的通知|"));
        ((EditText) s.findViewById(R.id.searchKey)).setText("周报");
        s.findViewById(R.id.search_email).performClick();
        settle(1);
        assertTrue(texts(s.findViewById(R.id.container)).contains("|项目周报|"));
        ((EditText) s.findViewById(R.id.searchKey)).setText("通讯");
        s.findViewById(R.id.search_app).performClick();
        settle(1);
        assertTrue(texts(s.findViewById(R.id.container)).startsWith("通讯录|"));
        assertEquals("通讯;周报;预算", SharedPreUtil.getSearchHistoryKeys(s));
    }

    @Test
    public void historyShownByFruitlessAppSearchIsCleared() {
        SearchActivity s = search(LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD), "无此应用");
        s.findViewById(R.id.search_app).performClick(); // nothing found, no history stored yet
        ViewGroup history = (ViewGroup) s.findViewById(R.id.history);
        assertEquals(View.VISIBLE, history.getVisibility());
        history.getChildAt(1).performClick(); // 清空搜索记录
        assertEquals("搜索记录已经清空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, history.getVisibility());
    }

    @Test
    public void emptySearchOffersNoSearch() {
        SearchActivity s = search(LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD), "王");
        assertEquals(View.VISIBLE, s.findViewById(R.id.search_classfy).getVisibility());
        ((EditText) s.findViewById(R.id.searchKey)).setText("");
        assertEquals(View.GONE, s.findViewById(R.id.search_classfy).getVisibility());
    }

    @Test
    public void smsSettingSavedIsReadBack() {
        WorkTableActivity wt = LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
        View list = menu(wt, 4, SysSetActivity.class).findViewById(R.id.smssources);
        assertTrue(row(list, 0).isChecked());
        row(list, 0).performClick(); // off on the system settings screen
        settle(1);
        View sms = Robolectric.buildActivity(SmsSettingsActivity.class).setup().get().findViewById(R.id.smssources);
        settle(1);
        assertFalse(row(sms, 0).isChecked());
        row(sms, 1).performClick(); // instant push on, on the SMS settings screen
        settle(1);
        list = menu(wt, 4, SysSetActivity.class).findViewById(R.id.smssources);
        assertFalse(row(list, 0).isChecked());
        assertTrue(row(list, 1).isChecked());
    }

    @Test
    public void subscriptionSavedIsReadBack() {
        WorkTableActivity wt = LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
        SysSetActivity set = menu(wt, 4, SysSetActivity.class);
        set.findViewById(R.id.subscibe_con).performClick();
        ListView list = (ListView) next(set, SynSubscibeActivity.class).findViewById(R.id.msgsources);
        assertEquals("通知公告", row(list, 0).getText().toString());
        assertTrue(row(list, 0).isChecked());
        row(list, 0).performClick();
        settle(1);
        assertEquals("取消订阅成功", ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.subscibe_con).performClick();
        list = (ListView) next(set, SynSubscibeActivity.class).findViewById(R.id.msgsources);
        assertFalse(row(list, 0).isChecked());
        assertTrue(row(list, 1).isChecked());
        ShadowToast.reset();
        row(list, 1).performClick(); // 会议管理's subscription carries the parameter it was listed with
        settle(1);
        assertEquals("取消订阅成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageSourceFilterSyncedIsListed() throws Exception {
        LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
        Context app = RuntimeEnvironment.getApplication();
        SYNMsgSourceFilter sync = new SYNMsgSourceFilter(app, "http://portal.example:8081/imw/portalAgent");
        sync.setSiappid("Notice001");
        sync.setFilterCode("F01");
        sync.setFilterName("只看本部门");
        sync.setWhiteList("13900000011");
        sync.setBlackList("");
        sync.setOptype("1");
        sync.getData();
        assertEquals(0, sync.getCode());
        String filters = new String(new QueryMsgSourceFilter(app).getData(), "UTF-8");
        assertTrue(filters, filters.contains("F01") && filters.contains("只看本部门") && filters.contains("13900000011"));
    }

    @Test
    public void exitModelAndAlertsSavedAreReadBack() {
        WorkTableActivity wt = LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
        SysSetActivity set = menu(wt, 4, SysSetActivity.class);
        set.findViewById(R.id.exit_con).performClick();
        SetExitActivity exit = next(set, SetExitActivity.class);
        exit.findViewById(R.id.hide_set).performClick();
        exit.findViewById(R.id.btn_back).performClick();
        assertEquals(2, shadowOf(exit).getResultCode());
        ((CheckBox) set.findViewById(R.id.sound_set)).performClick();
        assertFalse(((CheckBox) set.findViewById(R.id.flash_set)).isChecked()); // off until set, as the notifier reads it
        set.findViewById(R.id.flash_con).performClick(); // tapping the row, not its box
        set = menu(wt, 4, SysSetActivity.class);
        assertEquals("隐藏到后台", ((TextView) set.findViewById(R.id.exit_curr)).getText().toString());
        assertFalse(((CheckBox) set.findViewById(R.id.sound_set)).isChecked());
        assertTrue(((CheckBox) set.findViewById(R.id.flash_set)).isChecked());
        MessageSetActivity msg = Robolectric.buildActivity(MessageSetActivity.class).setup().get();
        assertFalse(((CheckBox) msg.findViewById(R.id.sound_set)).isChecked());
        assertTrue(((CheckBox) msg.findViewById(R.id.shake_set)).isChecked());
    }

    @Test
    public void workingTimeEndingBeforeItStartsIsRefused() {
        SysSetActivity set = menu(LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD), 4, SysSetActivity.class);
        set.findViewById(R.id.working_time_setting).performClick();
        settle(1);
        Dialog d = ShadowDialog.getLatestDialog();
        TimePicker start = (TimePicker) d.findViewById(R.id.start_timepicker), end = (TimePicker) d.findViewById(R.id.end_timepicker);
        start.setCurrentHour(8);
        start.setCurrentMinute(30);
        end.setCurrentHour(8);
        end.setCurrentMinute(10);
        d.findViewById(R.id.alert_dialog_btn_confirm).performClick();
        settle(1);
        assertEquals("请设置正确的时间段", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreUtil.getWorkStartTime(set));
    }

    @Test
    public void accountSwitchesEcAndResetForgetsIt() {
        WorkTableActivity wt = LoginSteps.login(LoginSteps.MULTI_EC_PHONE, LoginSteps.MULTI_EC_PASSWORD);
        AccountManagementActivity acc = menu(wt, 0, AccountManagementActivity.class);
        ListView rows = (ListView) acc.findViewById(R.id.manage_list);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0); // switch EC
        ListView ecs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.eclist);
        ecs.performItemClick(ecs.getAdapter().getView(1, null, ecs), 1, 0);
        assertEquals("35000020", SharedPreUtil.getUserEcid(acc));
        assertEquals("u2001", SharedPreUtil.getUserId(acc));
        assertTrue(shadowOf(acc).getNextStartedActivity().getBooleanExtra("chanageec", false));
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 0); // back to defaults: saved accounts go
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn_confirm).performClick();
        settle(2);
        LoginActivity again = LoginSteps.start();
        assertEquals("", ((TextView) again.findViewById(R.id.login_edit_account)).getText().toString());
    }

    @Test
    public void passwordChangedWithDynamicCodeLogsIn() throws Exception {
        WorkTableActivity wt = LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
        AccountManagementActivity acc = menu(wt, 0, AccountManagementActivity.class);
        ListView rows = (ListView) acc.findViewById(R.id.manage_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ModifyPwdActivity m = next(acc, ModifyPwdActivity.class);
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true, "UTF-8"));
        try {
            m.findViewById(R.id.get_vcode).performClick();
            settle(2);
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("动态密码是(\\d+)").matcher(sms.toString("UTF-8"));
        assertTrue(code.find());
        ((EditText) m.findViewById(R.id.new_pwd)).setText("changed77");
        ((EditText) m.findViewById(R.id.confirm_new_pwd)).setText("changed77");
        ((EditText) m.findViewById(R.id.vcode_edit)).setText(code.group(1));
        m.findViewById(R.id.commit).performClick();
        settle(2);
        try {
            assertEquals("密码设置成功！", ShadowToast.getTextOfLatestToast());
            assertNotNull(LoginSteps.login(LoginSteps.PHONE, "changed77"));
        } finally {
            com.seldenia.portalstub.PortalServer.startForTests().reset();
        }
    }

    @Test
    public void wrongDynamicCodeIsRefused() {
        WorkTableActivity wt = LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
        ModifyPwdActivity m = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        ((EditText) m.findViewById(R.id.new_pwd)).setText("changed77");
        ((EditText) m.findViewById(R.id.confirm_new_pwd)).setText("changed77");
        ((EditText) m.findViewById(R.id.vcode_edit)).setText("000000");
        m.findViewById(R.id.commit).performClick();
        settle(2);
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
    }
}
