package com.seldenia.wcity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.LoginSteps;
import com.seldenia.worktable.androidservice.ClientMessageService;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.service.ApnNetJobsTest;

@RunWith(RobolectricTestRunner.class)
public class NetReceiverJobsTest {

    /** An SMS-DELIVER PDU from sender with a UCS2 body, as the radio hands it to the system. */
    static byte[] pdu(String sender, String body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 0, 0x04, (byte) sender.length(), (byte) 0x81 });
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        byte[] text = body.getBytes("UTF-16BE");
        out.write(new byte[] { 0, 0x08, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length });
        out.write(text);
        return out.toByteArray();
    }

    private Application app = RuntimeEnvironment.getApplication();

    /** Logs in (which stores the user data the receivers look for) and forgets the services started so far. */
    private void loggedIn() {
        LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        shadowOf(app).clearStartedServices();
    }

    private String nextStartedService() {
        Intent i = shadowOf(app).getNextStartedService();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void restartRequestAndBootStartTheMessageService() {
        loggedIn();
        app.sendBroadcast(new Intent("action.service.running.status"));
        LoginSteps.idle(10);
        assertEquals(ClientMessageService.class.getName(), nextStartedService());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        LoginSteps.idle(10);
        Intent boot = shadowOf(app).getNextStartedService();
        assertEquals(ClientMessageService.class.getName(), boot.getComponent().getClassName());
        assertTrue(boot.getBooleanExtra("autostart", false));
    }

    @Test
    public void connectivityBackStartsTheMessageServiceAMinuteLater() {
        loggedIn();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        LoginSteps.idle(10);
        assertNull(nextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(ClientMessageService.class.getName(), nextStartedService());
    }

    @Test
    public void noConnectivityStartsNothing() {
        loggedIn();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(nextStartedService());
    }

    @Test
    public void wifiOffOnACmwapApnTurnsCmwapOn() {
        ApnNetJobsTest.Carriers.setUp("中国移动CMWAP", "cmwap", "10.0.0.172");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        try {
            wifi.setWifiEnabled(false);
            app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
            LoginSteps.idle(10);
            assertTrue(Client.IS_MOBILE && Client.ISCMWAP);
            wifi.setWifiEnabled(true);
            app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
            LoginSteps.idle(10);
            assertFalse(Client.IS_MOBILE || Client.ISCMWAP);
        } finally {
            Client.ISCMWAP = false;
            Client.IS_MOBILE = true;
        }
    }

    @Test
    public void smsKeyIsStoredAndConfirmed() throws Exception {
        // the first login stores the server's "key to update" flags; the next one asks for the keys
        LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
        PrintStream old = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            LoginSteps.login(LoginSteps.PHONE, LoginSteps.PASSWORD);
            Matcher m = Pattern.compile("SMS 1065712081251 -> \\d+: (\\S+)").matcher("");
            for (int i = 0; i < 100 && !m.reset(log.toString()).find(); i++) {
                LoginSteps.idle(50);
            }
            String sms = m.group(1);
            Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
            intent.putExtra("pdus", new Object[] { pdu("1065712081251", sms) });
            intent.putExtra("format", "3gpp");
            app.sendBroadcast(intent);
            for (int i = 0; i < 100 && !log.toString().contains("confirmkeynotireq ->"); i++) {
                LoginSteps.idle(50);
            }
            assertEquals(sms.split("#")[3], SharedPreUtil.getSiMsgKey(app, sms.split("#")[2]));
            assertTrue(log.toString().contains("confirmkeynotireq -> 0"));
            assertEquals("消息密钥已经同步成功", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setOut(old);
            old.print(log.toString());
        }
    }
}
