package com.seldenia.worktable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.seldenia.wcity.ui.component.TableHostGroup;
import com.seldenia.worktable.data.AppBean;
import com.seldenia.worktable.data.ClientMessage;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.webview.WebViewAgent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkTableJobsTest {

    private static void idle(int times) {
        for (int i = 0; i < times; i++) {
            LoginSteps.idle(100);
        }
    }

    private static WorkTableActivity login() {
        return settle(LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD));
    }

    public static WorkTableActivity settle(WorkTableActivity w) {
        for (int i = 0; i < 100 && homeGrid(w).getCount() < 2; i++) {
            idle(1);
        }
        idle(5);
        return w;
    }

    private static Activity tab(WorkTableActivity w, int pos) {
        w.findViewById(R.id.home_bottom_bar).findViewById(pos).performClick();
        idle(20);
        return w.getLocalActivityManager().getCurrentActivity();
    }

    public static String names(AdapterView<?> grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            sb.append(((AppBean) grid.getItemAtPosition(i)).getName()).append(' ');
        }
        return sb.toString().trim();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn_confirm).performClick();
        idle(5);
    }

    @Test
    public void tabsOpenTheirScreens() {
        WorkTableActivity w = login();
        assertTrue(w.getLocalActivityManager().getCurrentActivity() instanceof WorkTableHomeActivity);
        assertTrue(tab(w, WorkTableActivity.APP_CENTER) instanceof WorkTableAppCenterActivity);
        assertTrue(tab(w, WorkTableActivity.MSG_CENTER) instanceof WorkTableMessageActivity);
        assertTrue(tab(w, WorkTableActivity.EVENT_TRACK) instanceof WorkTableEventActivity);
        assertTrue(tab(w, WorkTableActivity.MY_APP) instanceof WorkTableHomeActivity);
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        WorkTableActivity w = login();
        Class<?>[] screens = { AccountManagementActivity.class, SearchActivity.class, ManageDownLoadActivity.class,
            WorkTableFeedbackActivity.class, SysSetActivity.class, WorkTableHelpActivity.class };
        for (int i = 0; i < screens.length; i++) {
            w.onMenuOpened(0, null);
            GridView menu = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            assertEquals(screens[i].getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void homeShowsMyAppsWithIconsAndOpensOne() {
        WorkTableActivity w = login();
        WorkTableHomeActivity home = (WorkTableHomeActivity) w.getLocalActivityManager().getCurrentActivity();
        GridView grid = (GridView) home.findViewById(R.id.gridView1);
        assertEquals("通知公告 会议管理 公文处理 企业邮箱 通讯录 企业门户", names(grid));
        ImageView icon = (ImageView) grid.getChildAt(0).findViewById(R.id.ItemImage);
        assertEquals(-1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkTableWebviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Notice001", open.getStringExtra("siappid"));
    }

    @Test
    public void workOrderNoticeShowsInTheHomeNoticeBar() {
        WorkTableActivity w = login();
        WorkTableHomeActivity home = (WorkTableHomeActivity) w.getLocalActivityManager().getCurrentActivity();
        ClientMessage notice = new ClientMessage();
        notice._id = "1";
        notice.msgtype = "100";
        notice.msgtitle = "设备巡检工单";
        ArrayList<ClientMessage> msgs = new ArrayList<ClientMessage>(Arrays.asList(notice));
        home.sendBroadcast(new Intent(Client.MESSAGE_COUNT).putExtra("text", msgs));
        idle(2);
        ViewFlipper bar = (ViewFlipper) home.findViewById(R.id.flipper);
        assertEquals(1, bar.getChildCount());
        assertEquals("设备巡检工单", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.line).getVisibility());
    }

    @Test
    public void gridAppShowsItsColumnsAndFetchesTheNextLevel() {
        WorkTableActivity w = settle(LoginSteps.loginToEc(1));
        assertEquals("车辆管理 通知公告 车队服务", names(homeGrid(w)));
        Activity home = w.getLocalActivityManager().getActivity("0");
        homeGrid(w).performItemClick(null, 2, 2);
        Activity grid = Robolectric.buildActivity(WorkTableGridActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        GridView cells = (GridView) grid.findViewById(R.id.gridView1);
        assertEquals(1, cells.getCount());
        assertEquals("调度中心", ((TextView) cells.getChildAt(0).findViewById(R.id.ItemText)).getText().toString());
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        idle(20);
        Activity next = Robolectric.buildActivity(WorkTableGridActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        ListView list = (ListView) next.findViewById(R.id.MessageList);
        assertEquals("调度中心", ((TextView) next.findViewById(R.id.textView1)).getText().toString());
        assertEquals("今日排班", ((TextView) list.getChildAt(0).findViewById(R.id.TitleTxt)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // (legacy graphics decodes any bytes, the 404 page too, as a bitmap)
    public void appWithoutServedLogoShowsPlaceholder() {
        GridView grid = homeGrid(settle(LoginSteps.loginToEc(1)));
        for (int i = 0; i < 100 && icon(grid, 0) == R.drawable.default_app_icon; i++) {
            idle(1); // (the first native decode takes a while)
        }
        assertNotEquals(R.drawable.default_app_icon, icon(grid, 0));
        assertEquals(R.drawable.default_app_icon, icon(grid, 2));
    }

    private static int icon(GridView grid, int pos) {
        return shadowOf(((ImageView) grid.getChildAt(pos).findViewById(R.id.ItemImage)).getDrawable()).getCreatedFromResId();
    }

    public static GridView homeGrid(WorkTableActivity w) {
        return (GridView) w.getLocalActivityManager().getActivity("0").findViewById(R.id.gridView1);
    }

    private static GridView centerGrid(Activity center, int group) {
        TableHostGroup groups = (TableHostGroup) center.findViewById(R.id.app_center_nav);
        View t = groups.findViewById(group);
        groups.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, t.getLeft() + t.getWidth() / 2f,
                ((View) t.getParent()).getTop() + t.getHeight() / 2f, 0));
        idle(5);
        return (GridView) groups.getCurLineShowCons().getCurrentView().findViewById(R.id.gridView);
    }

    private static void longPress(GridView grid, String name) {
        ListAdapter apps = grid.getAdapter();
        for (int i = 0; i < apps.getCount(); i++) {
            if (name.equals(((AppBean) apps.getItem(i)).getName())) {
                grid.getOnItemLongClickListener().onItemLongClick(grid, null, i, i);
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void appCenterListsByCategoryAndAddsToMyApps() {
        WorkTableActivity w = login();
        Activity center = tab(w, WorkTableActivity.APP_CENTER);
        assertEquals("通知公告 会议管理 公文处理 企业邮箱", names(centerGrid(center, 0)));
        GridView tools = centerGrid(center, 1);
        assertEquals("通讯录 企业门户 移动助手", names(tools));
        longPress(tools, "移动助手");
        confirm();
        assertEquals("应用添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("通知公告 会议管理 公文处理 企业邮箱 通讯录 企业门户 移动助手", names(homeGrid(w)));
    }

    @Test
    public void appCenterRefusesAnAppAlreadyMine() {
        WorkTableActivity w = login();
        longPress(centerGrid(tab(w, WorkTableActivity.APP_CENTER), 0), "通知公告");
        confirm();
        assertEquals("通知公告已经是我的应用", ShadowToast.getTextOfLatestToast());
        assertEquals(6, DBHelper.getInstance(w).queryMyApps().size());
    }

    @Test
    public void appSetRemovesAnAppFromMyApps() {
        WorkTableActivity w = login();
        Activity home = w.getLocalActivityManager().getActivity("0");
        GridView grid = homeGrid(w);
        grid.performItemClick(null, 6, 6);
        Intent set = shadowOf(home).getNextStartedActivity();
        WorkTableAppSetActivity a = Robolectric.buildActivity(WorkTableAppSetActivity.class, set).setup().get();
        ViewFlipper page = ((TableHostGroup) a.findViewById(R.id.app_center_nav)).getCurLineShowCons();
        ListView list = (ListView) page.getCurrentView().findViewById(R.id.app_list);
        assertEquals("通讯录 企业门户 移动助手", names(list));
        assertEquals("取消", ((TextView) list.getChildAt(0).findViewById(R.id.action)).getText());
        list.getChildAt(0).findViewById(R.id.action).performClick();
        idle(2);
        assertEquals("添加", ((TextView) list.getChildAt(0).findViewById(R.id.action)).getText());
        a.findViewById(R.id.btn_back).performClick();
        assertEquals("通知公告 会议管理 公文处理 企业邮箱 企业门户", names(homeGrid(w)));
        assertEquals(5, DBHelper.getInstance(w).queryMyApps().size());
    }

    @Test
    public void dragOrderIsKeptAfterRestart() {
        WorkTableActivity w = login();
        WorkTableHomeActivity home = (WorkTableHomeActivity) w.getLocalActivityManager().getActivity("0");
        GridView grid = homeGrid(w);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        assertTrue(home.isEditModel());
        View from = grid.getChildAt(0), to = grid.getChildAt(2);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + from.getHeight() / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + to.getHeight() / 2f, 0));
        idle(5);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + to.getHeight() / 2f, 0));
        idle(5);
        assertEquals("会议管理 公文处理 通知公告 企业邮箱 通讯录 企业门户", names(grid));
        w.finish();
        assertEquals("会议管理 公文处理 通知公告 企业邮箱 通讯录 企业门户", names(homeGrid(login())));
    }

    /** Opens 通知公告 from the home grid, tracks each subject through its page's bridge, and opens the events tab. */
    private static Activity trackEvents(WorkTableActivity w, String... subjects) {
        Activity home = w.getLocalActivityManager().getActivity("0");
        homeGrid(w).performItemClick(null, 0, 0);
        Activity page = Robolectric.buildActivity(WorkTableWebviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        for (String subject : subjects) {
            ((WebViewAgent) shadowOf(web).getJavascriptInterface("documentSport")).proctrack("通知公告", subject, "2024-04-30 10:00", "notice", "050", "<id>1</id>");
        }
        return tab(w, WorkTableActivity.EVENT_TRACK);
    }

    @Test
    public void eventsAreListedAndOpen() {
        WorkTableActivity w = login();
        Activity events = trackEvents(w, "五一值班安排");
        ListView list = (ListView) events.findViewById(R.id.trackingissues_listview1);
        assertEquals(1, list.getCount());
        assertEquals("【通知公告】五一值班安排",
                ((TextView) list.getChildAt(0).findViewById(R.id.trackingissues_listview1_item_title)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(events).getNextStartedActivity();
        assertEquals(WorkTableWebviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("<id>1</id>", open.getStringExtra("msgdata"));
        assertTrue(open.getBooleanExtra("event", false));
    }

    @Test
    public void clearingAllEventsShowsTheEmptyTextAtOnce() {
        Activity events = trackEvents(login(), "五一值班安排", "季度总结");
        ListView list = (ListView) events.findViewById(R.id.trackingissues_listview1);
        assertEquals(2, list.getCount());
        events.findViewById(R.id.btn_city).performClick();
        ListView operations = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.eclist);
        operations.performItemClick(null, 1, 1); // 全部删除
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn_confirm).performClick();
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, events.findViewById(R.id.not_have).getVisibility());
        idle(5);
        assertNull(DBHelper.getInstance(events).getEventMsg(LoginSteps.PHONE));
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
