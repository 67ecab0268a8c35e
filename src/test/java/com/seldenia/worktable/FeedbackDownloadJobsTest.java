package com.seldenia.worktable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenia.portalstub.PortalServer;
import com.seldenia.system.common.FileManager;
import com.seldenia.wcity.util.DateUtil;
import com.seldenia.worktable.download.DownLoadDbHandler;
import com.seldenia.worktable.download.LoadTaskBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDownloadJobsTest {

    private static final String UPGRADE_APK = "mobileec_for_android_v1.3.02.apk";

    @Test
    public void feedbackFromMenuIsStoredByServer() {
        WorkTableActivity wt = LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
        WorkTableFeedbackActivity f = Robolectric.buildActivity(WorkTableFeedbackActivity.class, menu(wt, 3)).setup().get();
        String last = submit(f, "希望增加夜间模式");
        assertTrue(last, last.startsWith("13800000002|35000010|") && last.contains("|1/1|希望增加夜间模式|"));
    }

    @Test
    public void feedbackWithLogsTickedIsSentWhenTodayHasNoLog() {
        WorkTableActivity wt = LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
        WorkTableFeedbackActivity f = Robolectric.buildActivity(WorkTableFeedbackActivity.class, menu(wt, 3)).setup().get();
        new File(FileManager.LOG_CACHE_DIR + DateUtil.getDateByYMDString() + ".txt").delete(); // nothing logged today
        ((CheckBox) f.findViewById(R.id.upload_log)).performClick();
        String last = submit(f, "上传日志失败");
        assertTrue(last, last.contains("|1/1|上传日志失败|"));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        WorkTableFeedbackActivity a = Robolectric.buildActivity(WorkTableFeedbackActivity.class).setup().get();
        a.findViewById(R.id.submit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpShowsVersionAndOpensVersionFeatures() {
        WorkTableActivity wt = LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
        WorkTableHelpActivity help = Robolectric.buildActivity(WorkTableHelpActivity.class, menu(wt, 5)).setup().get();
        assertTrue(((TextView) help.findViewById(R.id.version)).getText().toString().contains("1.3.02"));
        help.findViewById(R.id.qygzt_account_gy).performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(WorkTableVersionFeatures.class.getName(), next.getComponent().getClassName());
        WorkTableVersionFeatures f = Robolectric.buildActivity(WorkTableVersionFeatures.class, next).setup().get();
        assertEquals("帮助", ((TextView) f.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void aboutOffersUpgradeAndDownloadsIt() throws Exception {
        upgradeDownload();
        File apk = new File(FileManager.DOWN_LOAD_DIR, UPGRADE_APK);
        assertTrue(apk.getPath(), apk.exists());
        assertEquals(64 * 1024, new ZipFile(apk).getEntry("assets/payload.bin").getSize());
    }

    @Test
    public void aboutOffersVersionWithTwoDigitPart() {
        PortalServer.startForTests().reset();
        PortalServer.startForTests().setClientVersion("1.10.0"); // newer than 1.3.02, though "10" sorts before "3" as text
        WorkTableActivity wt = LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
        PortalServer.startForTests().reset();
        menu(wt, 6);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_checked2).performClick(); // 检查更新
        TextView offer = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.eclist);
        assertEquals("发现新版本(1.10.0)", offer == null ? null : offer.getText().toString());
    }

    @Test
    public void downloadManagerListsAndDeletesDownloadedFile() {
        WorkTableActivity wt = upgradeDownload();
        File apk = new File(FileManager.DOWN_LOAD_DIR, UPGRADE_APK);
        ManageDownLoadActivity m = Robolectric.buildActivity(ManageDownLoadActivity.class, menu(wt, 2)).setup().get();
        ListView loaded = (ListView) m.findViewById(R.id.loaded_list);
        assertEquals("已下载（1）", ((TextView) m.findViewById(R.id.loaded_tag)).getText().toString());
        assertEquals(apk.getName(), ((LoadTaskBean) loaded.getAdapter().getItem(0)).getFileName());
        loaded.getOnItemLongClickListener().onItemLongClick(loaded, null, 0, 0);
        ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.eclist);
        actions.performItemClick(null, 2, 0); // 删除文件
        assertEquals("已下载（0）", ((TextView) m.findViewById(R.id.loaded_tag)).getText().toString());
        assertFalse(apk.exists());
    }

    @Test
    public void pausedDownloadResumesFromStoredPosition() throws Exception {
        WorkTableActivity wt = LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
        String url = "http://203.0.113.10:8087/download/mobiletool.apk";
        byte[] whole = read(url);
        File apk = new File(FileManager.DOWN_LOAD_DIR, "mobiletool.apk");
        apk.delete();
        apk.getParentFile().mkdirs();
        FileOutputStream part = new FileOutputStream(apk.getPath() + ".tmp");
        part.write(whole, 0, 30000);
        part.close();
        // what a paused download leaves: its row (thread 1 at byte 30000, state 1) and the partial file
        LoadTaskBean task = new LoadTaskBean();
        task.setLoadUrl(url);
        task.setFileName(apk.getName());
        task.setSavePath(FileManager.DOWN_LOAD_DIR);
        task.setFileSize(whole.length);
        DownLoadDbHandler db = new DownLoadDbHandler(wt);
        db.saveLoadThread(task);
        db.resetOrSaveLoadThread(task, Collections.singletonMap(1, 0));
        db.updateLoadProgress(url, null, Collections.singletonMap(1, 30000));
        db.updateLoadStatus(url, 1);
        ManageDownLoadActivity m = Robolectric.buildActivity(ManageDownLoadActivity.class, menu(wt, 2)).setup().get();
        assertEquals("正在下载（1）", ((TextView) m.findViewById(R.id.loading_tag)).getText().toString());
        TextView status = (TextView) ((ViewGroup) m.findViewById(R.id.loading_list)).getChildAt(0).findViewById(R.id.status);
        assertEquals("继续", status.getText().toString());
        status.performClick();
        for (int i = 0; i < 400 && !apk.exists(); i++) {
            LoginSteps.idle(50);
        }
        assertTrue(Arrays.equals(whole, readAll(new FileInputStream(apk))));
        assertEquals("已下载（1）", ((TextView) m.findViewById(R.id.loaded_tag)).getText().toString());
    }

    @Test
    public void resumedDownloadOfMissingFileReportsTheError() {
        WorkTableActivity wt = LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
        String url = "http://203.0.113.10:8087/download/removed.apk"; // the server answers 404
        LoadTaskBean task = new LoadTaskBean();
        task.setLoadUrl(url);
        task.setFileName("removed.apk");
        task.setSavePath(FileManager.DOWN_LOAD_DIR);
        DownLoadDbHandler db = new DownLoadDbHandler(wt);
        db.saveLoadThread(task);
        db.updateLoadStatus(url, 1);
        ManageDownLoadActivity m = Robolectric.buildActivity(ManageDownLoadActivity.class, menu(wt, 2)).setup().get();
        ((ViewGroup) m.findViewById(R.id.loading_list)).getChildAt(0).findViewById(R.id.status).performClick(); // 继续
        Dialog shown = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == shown; i++) {
            LoginSteps.idle(50);
        }
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue("no error shown", error != shown);
        assertEquals("连接不到下载路径", ((TextView) error.findViewById(R.id.alert_dialog_message)).getText().toString().trim());
    }

    /** Submits an opinion, waits for the success toast and returns the server's last feedback record. */
    private static String submit(WorkTableFeedbackActivity f, String opinion) {
        ((EditText) f.findViewById(R.id.opinions)).setText(opinion);
        f.findViewById(R.id.submit).performClick();
        for (int i = 0; i < 200 && !"您的意见提交成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            LoginSteps.idle(50);
        }
        assertEquals("您的意见提交成功", ShadowToast.getTextOfLatestToast());
        List<String> stored = PortalServer.startForTests().feedback();
        return stored.get(stored.size() - 1);
    }

    private static WorkTableActivity upgradeDownload() {
        PortalServer.startForTests().reset();
        PortalServer.startForTests().setClientVersion("1.3.05");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WorkTableActivity wt = LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
        File apk = new File(FileManager.DOWN_LOAD_DIR, UPGRADE_APK);
        apk.delete(); // the download folder is a real folder, kept between tests
        new File(apk.getPath() + ".tmp").delete();
        PortalServer.startForTests().reset();
        menu(wt, 6);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().contains("1.3.02"));
        about.findViewById(R.id.save_checked2).performClick(); // 检查更新
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本(1.3.05)", ((TextView) offer.findViewById(R.id.eclist)).getText().toString());
        offer.findViewById(R.id.save_checked1).performClick(); // 升级
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn_confirm).performClick();
        for (int i = 0; i < 400 && !apk.exists(); i++) {
            LoginSteps.idle(50);
        }
        return wt;
    }

    /** Opens the work table's menu and picks an entry; returns the activity it starts (null if none). */
    static Intent menu(Activity wt, int pos) {
        while (shadowOf(wt).getNextStartedActivity() != null) {
        }
        wt.onMenuOpened(0, null);
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
        LoginSteps.idle(50);
        return shadowOf(wt).getNextStartedActivity();
    }

    private static byte[] read(String url) throws Exception {
        return readAll(new URL(url).openStream());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
