package com.seldenia.worktable.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.seldenia.portalstub.PortalServer;
import com.seldenia.system.net.apn.ApnUtil;
import com.seldenia.system.task.GetColumnTask;
import com.seldenia.system.task.Task;
import com.seldenia.system.task.TaskListener;
import com.seldenia.system.task.TaskManager;
import com.seldenia.worktable.LoginSteps;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.ModelTask;

@RunWith(RobolectricTestRunner.class)
public class ApnNetJobsTest {

    /** The telephony carriers table, which Robolectric lacks: rows, rows by id, and carriers/preferapn. */
    public static class Carriers extends ContentProvider {
        static SQLiteDatabase db;
        static long preferred = -1;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table carriers (_id integer primary key, name, apn, proxy, port, user, password,"
                    + " mcc, mnc, numeric, type, current)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            String last = uri.getLastPathSegment();
            if (!"carriers".equals(last)) {
                sel = "_id=?";
                args = new String[] { "preferapn".equals(last) ? String.valueOf(preferred) : last };
            }
            return db.query("carriers", cols, sel, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("carriers", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String sel, String[] args) {
            preferred = values.getAsLong("apn_id");
            return 1;
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /** Registers the provider with one current APN row, made the preferred one. */
        public static void setUp(String name, String apn, String proxy) {
            Robolectric.setupContentProvider(Carriers.class, "telephony");
            ContentValues v = new ContentValues();
            v.put("name", name);
            v.put("apn", apn);
            v.put("proxy", proxy);
            v.put("port", "80");
            v.put("current", "1");
            preferred = db.insert("carriers", null, v);
        }

        public static String preferredApn() {
            Cursor c = db.rawQuery("select apn from carriers where _id=?", new String[] { String.valueOf(preferred) });
            c.moveToFirst();
            String apn = c.getString(0);
            c.close();
            return apn;
        }
    }

    private Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PortalServer.startForTests();
    }

    @After
    public void tearDown() {
        Client.ISCMWAP = false;
    }

    private static void waitFor(ModelTask task) {
        for (int i = 0; i < 400 && task.getStatus() != ModelTask.Status.FINISHED; i++) {
            LoginSteps.idle(50);
        }
    }

    @Test
    public void cmwapApnSendsTasksThroughTheProxy() throws Exception {
        Carriers.setUp("中国移动CMWAP", "cmwap", "10.0.0.172");
        ModelTask check = new ModelTask();
        check.execute(new CheckApnService(app));
        waitFor(check);
        assertTrue(Client.ISCMWAP);

        final Task[] done = new Task[1];
        GetColumnTask column = new GetColumnTask(app, new TaskListener() {
            public void onTaskResult(Task task) {
                done[0] = task;
            }
        });
        TaskManager.getInstance().addCommand(column);
        for (int i = 0; i < 200 && done[0] == null; i++) {
            LoginSteps.idle(50);
        }
        // the request names the CMWAP gateway; the JVM's http.proxyHost carries it to the server replacement
        URL sent = column.getDataProvider().getHttpInvoke().getClient().getURL();
        assertEquals(Client.PROXYHOST + ":" + Client.PROXYPORT, sent.getHost() + ":" + sent.getPort());
        assertTrue(new String(column.getDataProvider().getData(), "UTF-8").contains("getcolumnrsp"));
    }

    /** Runs ChanageApnService for apnType on a phone whose SIM reports simOperator, as the network comes up on apn. */
    private void chanageApn(String simOperator, String apnType, String apn) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
        Client.ISANDROID = true;
        Client.IS_MOBILE = true;
        ChanageApnService service = new ChanageApnService(app);
        service.setApnType(apnType);
        ModelTask task = new ModelTask();
        task.execute(service);
        LoginSteps.idle(1000);
        for (String state : new String[] { "CONNECTING", "CONNECTED" }) {
            app.sendBroadcast(new Intent("android.intent.action.ANY_DATA_STATE").putExtra("state", state).putExtra("apn", apn));
        }
        waitFor(task);
    }

    @Test
    public void chanageApnSwitchesToCmwap() throws Exception {
        Carriers.setUp("中国移动CMNET", "cmnet", "");
        chanageApn("46000", "wap", "cmwap");
        assertEquals("cmwap", Carriers.preferredApn());
        assertTrue(Client.ISCMWAP);
    }

    @Test
    public void chanageApnSwitchesToCmnetOnAPhoneWithoutSim() throws Exception {
        Carriers.setUp("中国移动CMWAP", "cmwap", "");
        ContentValues cmnet = new ContentValues();
        cmnet.put("name", "中国移动CMNET");
        cmnet.put("apn", "cmnet");
        cmnet.put("current", "1");
        Carriers.db.insert("carriers", null, cmnet);
        chanageApn("", "internet", "cmnet");
        assertEquals("cmnet", Carriers.preferredApn());
        assertFalse(Client.ISCMWAP);
    }

    @Test
    public void noActiveNetworkIsReportedAndLeavesCmwapOff() {
        Carriers.setUp("中国移动CMWAP", "cmwap", "10.0.0.172");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(ApnUtil.checkNetWork(app));
        assertFalse(Client.ISCMWAP);
    }
}
