package com.seldenia.wcity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WlanNetJobsTest {

    private Application app = RuntimeEnvironment.getApplication();
    private WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final List<Object[]> events = new ArrayList<Object[]>();
    private WlanManager wlan = new WlanManager(app).setCMCCEventListener(new CMCCEventListener() {
        public void CMCCEvent(int type, boolean success, Object data) {
            events.add(new Object[] { type, success, data });
        }
    });

    private Object[] onlyEvent() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        return events.get(0);
    }

    @Test
    public void cmccLoginTellsTheListenerTheSdkAnswer() {
        wifi.setWifiEnabled(true);
        wlan.loginCMCC("13800000002", "123456", 0);
        assertEquals(Arrays.asList(0, false, "未登录&&-1"), Arrays.asList(onlyEvent()));
        assertEquals("登录CMCC失败：登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dynamicPasswordRequestTellsTheListenerTheSdkAnswer() {
        wlan.requestActivePwd("13800000002");
        assertEquals(Arrays.asList(2, false, "-1"), Arrays.asList(onlyEvent()));
    }

    @Test
    public void scanFindsTheCmccHotspot() {
        wifi.setWifiEnabled(true);
        ScanResult cmcc = ShadowScanResult.newInstance("CMCC", "00:11:22:33:44:55", "", -50, 2412);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "00:11:22:33:44:66", "", -40, 2437), cmcc));
        wlan.scanWifiHot();
        Object[] e = onlyEvent();
        assertEquals(Arrays.asList(3, true), Arrays.asList(e[0], e[1]));
        assertSame(cmcc, e[2]);
    }

    @Test
    public void withWifiOffNothingIsTriedOrReported() {
        wifi.setWifiEnabled(false);
        wlan.loginCMCC("13800000002", "123456", 0);
        assertFalse(wlan.scanWifiHot());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, events.size());
    }
}
