package com.seldenia.wcity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.seldenia.portalstub.PortalServer;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.ui.dialog.ModifyPasswordDialog;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.LoginSteps;
import com.seldenia.worktable.R;
import com.seldenia.worktable.WorkTableActivity;
import com.seldenia.worktable.WorkTableJobsTest;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.service.BaseService;
import com.seldenia.worktable.service.LoginService;
import com.seldenia.worktable.service.RegisterService;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static final String WCITY = "http://wcity.example:8087/tuip/portalAgent";

    @After
    public void resetServer() {
        PortalServer.startForTests().reset();
    }

    @Test
    public void phonePasswordLogsInAndIsOfferedNextTime() {
        assertNotNull(LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD));
        assertEquals(LoginSteps.PHONE, UserInfo.getInstance().getPhone());
        assertEquals("35000010", UserInfo.getInstance().getECID());
        assertEquals("u1002", UserInfo.getInstance().getUserID());

        LoginActivity next = LoginSteps.start();
        assertEquals(LoginSteps.PHONE, text(next, R.id.login_edit_account));
        assertEquals(LoginSteps.PASSWORD, text(next, R.id.login_edit_pwd));
    }

    @Test
    public void savedAutoLoginLogsInAtStart() {
        LoginActivity a = LoginSteps.fill(LoginSteps.start(), LoginSteps.PHONE, LoginSteps.PASSWORD);
        ((CheckBox) a.findViewById(R.id.auto_login)).setChecked(true);
        a.findViewById(R.id.login_btn_login).performClick();
        LoginSteps.open(a);
        UserInfo.freeInstance();

        assertNotNull(LoginSteps.waitForStart(LoginSteps.start()));
        assertEquals(LoginSteps.PHONE, UserInfo.getInstance().getPhone());
    }

    @Test
    public void userWithTwoEcsChoosesOne() {
        LoginActivity a = LoginSteps.submit(LoginSteps.start(), LoginSteps.MULTI_EC_PHONE, LoginSteps.MULTI_EC_PASSWORD);
        Intent next = LoginSteps.waitForStart(a, 1);
        assertEquals(WorkTableActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("35000020", UserInfo.getInstance().getECID());
        assertEquals("u2001", UserInfo.getInstance().getUserID());
    }

    @Test
    public void ecMemberLogsIn() {
        LoginActivity a = LoginSteps.start();
        a.findViewById(R.id.login_direct).performClick();
        a.findViewById(R.id.login_modle_ec).performClick();
        ((EditText) a.findViewById(R.id.login_ecid)).setText("35000010");
        ((EditText) a.findViewById(R.id.login_edit_account)).setText("u1002");
        ((EditText) a.findViewById(R.id.login_edit_pwd)).setText(LoginSteps.PASSWORD);
        a.findViewById(R.id.login_btn_login).performClick();
        LoginSteps.open(a);
        assertEquals(LoginSteps.PHONE, UserInfo.getInstance().getPhone());
    }

    @Test
    public void smsCodeActivatesUserWhoSetsPassword() throws Exception {
        LoginActivity a = LoginSteps.start();
        Matcher code = Pattern.compile("动态密码是(\\d+)").matcher(requestCode(a));
        assertTrue(code.find());
        ((EditText) a.findViewById(R.id.login_edit_pwd)).setText(code.group(1));
        a.findViewById(R.id.activate).performClick();
        Dialog set = null;
        for (int i = 0; i < 100 && !(set instanceof ModifyPasswordDialog); i++) {
            LoginSteps.idle(50);
            set = ShadowDialog.getLatestDialog();
        }
        ((EditText) set.findViewById(R.id.new_password)).setText("newpass9");
        ((EditText) set.findViewById(R.id.confirm_new_password)).setText("newpass9");
        set.findViewById(R.id.alert_dialog_btn_confirm).performClick();
        LoginSteps.open(a);
        assertEquals(a.getString(R.string.user_info_set_password_success_qy), ShadowToast.getTextOfLatestToast());
        for (ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver instanceof ModifyPasswordDialog.SMSReceiver); // the closed dialog listens no more
        }

        assertNotNull(LoginSteps.login(LoginSteps.PHONE, "newpass9"));
    }

    @Test
    public void smsCodeArrivingOnCodeScreenIsFilledIn() throws Exception {
        LoginActivity a = LoginSteps.start();
        Matcher text = Pattern.compile("SMS 1065712081251 -> \\d+: (\\S*动态密码是(\\d+)\\S*)").matcher(requestCode(a));
        assertTrue(text.find());
        a.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
                .putExtra("pdus", new Object[] { NetReceiverJobsTest.pdu("1065712081251", text.group(1)) }));
        LoginSteps.idle(10);
        assertEquals(text.group(2), text(a, R.id.login_edit_pwd)); // filled in from the SMS
    }

    @Test
    public void singleSignOnWithTokenOfWirelessCityShowsEachUsersApps() throws Exception {
        WorkTableActivity w = singleSignOn(LoginSteps.PHONE, 0);
        assertEquals(LoginSteps.PHONE, UserInfo.getInstance().getPhone());
        assertEquals("通知公告 会议管理 公文处理 企业邮箱 通讯录 企业门户", WorkTableJobsTest.names(WorkTableJobsTest.homeGrid(w)));
        w = singleSignOn(LoginSteps.MULTI_EC_PHONE, 1);
        assertEquals("车辆管理 通知公告 车队服务", WorkTableJobsTest.names(WorkTableJobsTest.homeGrid(w)));
        assertEquals("", SharedPreUtil.getString(w, "token")); // the single sign-on session is not saved
    }

    /** Signs phone in to the wireless city portal, hands its token to LoginActivity, and opens the work table (EC number ec). */
    private static WorkTableActivity singleSignOn(String phone, int ec) throws Exception {
        PortalServer.startForTests();
        Context c = RuntimeEnvironment.getApplication();
        UserInfo.getInstance().setPhone(phone);
        TreeNodes reg = call(new RegisterService(c, WCITY));
        UserInfo.getInstance().setUserID(reg.getTreeNode("ecity.svccont.userid"));
        UserInfo.getInstance().setPassword(reg.getTreeNode("ecity.svccont.passwd"));
        String token = call(new LoginService(c, WCITY)).getTreeNode("ecity.svccont.token");

        LoginActivity a = LoginSteps.start(new Intent().putExtra("token", token));
        Intent next = LoginSteps.waitForStart(a, ec);
        assertEquals(token, SharedPreUtil.getString(a, "sso_token"));
        return WorkTableJobsTest.settle(Robolectric.buildActivity(WorkTableActivity.class, next).setup().get());
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused() {
        LoginActivity a = LoginSteps.submit(LoginSteps.start(), LoginSteps.PHONE, "wrong123");
        assertEquals("密码错误，请重新输入", waitToast());

        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.login_edit_account)).setText("13800000099");
        a.findViewById(R.id.login_btn_login).performClick();
        assertEquals("用户名错误或不存在，请重新输入", waitToast());
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        LoginActivity a = LoginSteps.submit(LoginSteps.start(), "", "");
        assertEquals(a.getString(R.string.phone_number_error), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.login_edit_account)).setText(LoginSteps.PHONE);
        a.findViewById(R.id.login_btn_login).performClick();
        assertEquals(a.getString(R.string.login_no_pwd), ShadowToast.getTextOfLatestToast());
    }

    /** Asks for an activation code for PHONE on the code screen; returns what the server printed as its SMS. */
    private static String requestCode(LoginActivity a) throws Exception {
        a.findViewById(R.id.activate_account).performClick();
        ((EditText) a.findViewById(R.id.login_edit_account)).setText(LoginSteps.PHONE);
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true, "UTF-8"));
        try {
            a.findViewById(R.id.get_vcode).performClick();
            assertEquals(a.getString(R.string.sms_verificationcode), waitToast());
        } finally {
            System.setOut(out);
        }
        return sms.toString("UTF-8");
    }

    private static String text(LoginActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String waitToast() {
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == 0; i++) {
            LoginSteps.idle(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static TreeNodes call(BaseService s) throws Exception {
        TreeNodes tree = new TreeNodes();
        tree.Byte2Nodes(s.getData());
        return tree;
    }
}
