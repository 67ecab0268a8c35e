package com.seldenia.worktable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seldenia.system.common.FileManager;
import com.seldenia.worktable.androidservice.ClientMessageService;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.service.ContactInfoService;
import com.seldenia.worktable.webview.JSCallBackDBStore;
import com.seldenia.worktable.webview.JSCallBackEcService;
import com.seldenia.worktable.webview.JSCallBackLocalStore;
import com.seldenia.worktable.webview.PhoneContacts;
import com.seldenia.worktable.webview.WebViewAgent;
import com.seldenia.worktable.webview.WebViewDataBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

	/** Logs in, then taps app pos on the work table's grid; returns the intent that opens its page. */
	private static Intent tapApp(int pos) {
		LoginSteps.waitForStart(LoginSteps.submit(LoginSteps.start(), LoginSteps.PHONE, LoginSteps.PASSWORD));
		WorkTableHomeActivity home = Robolectric.buildActivity(WorkTableHomeActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gridView1);
		for (int i = 0; i < 100 && grid.getAdapter().getCount() < 2; i++) {
			LoginSteps.idle(50);
			grid = (AdapterView<?>) home.findViewById(R.id.gridView1);
		}
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
		return shadowOf(home).getNextStartedActivity();
	}

	/** Opens 通知公告 (style 54), the grid's first app, and waits for its page. */
	private static WorkTableWebviewActivity openAppPage() {
		return waitForPage(Robolectric.buildActivity(WorkTableWebviewActivity.class, tapApp(0)).setup().get());
	}

	private static WorkTableWebviewActivity waitForPage(WorkTableWebviewActivity web) {
		for (int i = 0; i < 100 && page(web) == null; i++) {
			LoginSteps.idle(50);
		}
		return web;
	}

	/** Holds back the app's requests (they run one at a time) until the latch is counted down. */
	private static CountDownLatch holdRequests() {
		final CountDownLatch go = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					go.await();
				} catch (InterruptedException e) {
				}
			}
		});
		return go;
	}

	/** Logs in, lets the message service fetch the messages, and opens the first 通知公告 message from its list. */
	private static WorkTableWebviewActivity openMessage() {
		LoginSteps.waitForStart(LoginSteps.submit(LoginSteps.start(), LoginSteps.PHONE, LoginSteps.PASSWORD));
		Robolectric.buildService(ClientMessageService.class).create().startCommand(0, 1);
		for (int i = 0; i < 100 && DBHelper.getInstance(app()).getUnReadCountAll() == 0; i++) {
			LoginSteps.idle(50);
		}
		Intent it = new Intent().putExtra("siappid", "notice001").putExtra("ecserpid", "ECHW").putExtra("name", "通知公告");
		MsgListForAppActivity list = Robolectric.buildActivity(MsgListForAppActivity.class, it).setup().get();
		LoginSteps.idle(100);
		return MessageJobsTest.openMessage(MessageJobsTest.messageList(list), 1);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static WebView webView(WorkTableWebviewActivity web) {
		ViewGroup main = (ViewGroup) web.findViewById(R.id.mainview);
		return main.getChildCount() == 0 ? null : (WebView) main.getChildAt(0);
	}

	/** The HTML last loaded into the page, or null. */
	private static String page(WorkTableWebviewActivity web) {
		WebView wv = webView(web);
		return wv == null || shadowOf(wv).getLastLoadDataWithBaseURL() == null ? null : shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	private static Object bridge(WorkTableWebviewActivity web, String name) {
		return shadowOf(webView(web)).getJavascriptInterface(name);
	}

	@Test
	public void appPageFromGridShowsServerPage() {
		WorkTableWebviewActivity web = openAppPage();
		assertTrue(page(web), page(web).contains("<h3>通知公告</h3>") && page(web).contains("关于五一放假安排的通知"));
	}

	@Test
	public void refreshTappedBeforeThePageArrivesFetchesItAgain() {
		Intent notice = tapApp(0);
		CountDownLatch go = holdRequests();
		WorkTableWebviewActivity web = Robolectric.buildActivity(WorkTableWebviewActivity.class, notice).setup().get();
		try {
			web.findViewById(R.id.refresh).performClick();
		} finally {
			go.countDown();
		}
		String page = page(waitForPage(web));
		assertTrue(page, page != null && page.contains("关于五一放假安排的通知"));
	}

	@Test
	public void tabChosenBeforeTheFirstPageArrivesShowsItsOwnPage() {
		Intent conf = tapApp(1); // 会议管理: 会议通知 and 我的会议, two network tabs
		CountDownLatch go = holdRequests();
		WorkTableWebviewActivity web = Robolectric.buildActivity(WorkTableWebviewActivity.class, conf).setup().get();
		web.findViewById(R.id.top_bar).findViewById(1).performClick();
		go.countDown();
		ViewGroup main = (ViewGroup) web.findViewById(R.id.mainview);
		for (int i = 0; i < 100 && (main.getChildCount() < 2 || shadowOf((WebView) main.getChildAt(1)).getLastLoadedUrl() == null
				&& shadowOf((WebView) main.getChildAt(1)).getLastLoadDataWithBaseURL() == null); i++) {
			LoginSteps.idle(50);
		}
		String mine = shadowOf((WebView) main.getChildAt(1)).getLastLoadDataWithBaseURL().data;
		assertTrue(mine, mine.contains("<h3>会议管理</h3>"));
	}

	@Test
	public void messagePageShowsMessageContent() {
		WorkTableWebviewActivity web = openMessage();
		assertTrue(page(web), page(web).contains("请各部门提前做好工作安排"));
	}

	@Test
	public void pageStoresAndReadsLocalData() throws Exception {
		WorkTableWebviewActivity web = openAppPage();
		JSCallBackLocalStore local = (JSCallBackLocalStore) bridge(web, "localStore");
		local.setData("draft", "明天开会");
		assertEquals("明天开会", local.getData("draft"));
		JSCallBackDBStore store = (JSCallBackDBStore) bridge(web, "EcMsgStore");
		store.addMsg(WebViewDataBase.TYPE_OFTEN_DATA, "{\"often_list\":[]}");
		assertEquals("{\"often_list\":[]}", store.getOftenData());
		// often-used entries: newest first, each once
		for (String entry : new String[] { "三楼会议室", "\"王强\" 13900000011", "三楼会议室" }) {
			store.saveOftenData(WebViewDataBase.TYPE_OFTEN_DATA, entry);
		}
		JSONArray often = new JSONObject(store.getOftenData()).getJSONArray("often_list");
		assertEquals(2, often.length());
		assertEquals("三楼会议室", often.getJSONObject(0).getString("often"));
		assertEquals("\"王强\" 13900000011", often.getJSONObject(1).getString("often"));
	}

	@Test
	public void documentPageEncryptsAndDecryptsThroughTheBridge() {
		WorkTableActivity wt = MessageJobsTest.loginAndPull(LoginSteps.MULTI_EC_PHONE, LoginSteps.MULTI_EC_PASSWORD);
		MessageJobsTest.tapHomeApp(wt, "公文处理");
		WorkTableWebviewActivity doc = MessageJobsTest.openMessage(
				MessageJobsTest.messageList(MessageJobsTest.open(WorkTableOfficeDocActivity.class)), 1);
		WebViewAgent agent = (WebViewAgent) bridge(doc, "documentSport");
		for (String text : new String[] { "同意", "<approve>yes</approve>" }) {
			String cipher = agent.getEncryptKey(text);
			assertNotEquals(text, cipher);
			assertEquals(text, agent.getDecryptKey(cipher));
		}
	}

	@Test
	public void ecServiceAnswersAndCallsPageBack() {
		WorkTableWebviewActivity web = openAppPage();
		JSCallBackEcService ec = (JSCallBackEcService) bridge(web, "EcService");
		assertTrue(ec.getData("050", "{}").contains("关于五一放假安排的通知"));
		ec.sendData("", "{\"msgtype\":\"050\",\"msgdata\":\"{}\",\"erroraction\":1}", "showList");
		for (int i = 0; i < 100 && !String.valueOf(shadowOf(webView(web)).getLastLoadedUrl()).startsWith("javascript:showList("); i++) {
			LoginSteps.idle(50);
		}
		String url = shadowOf(webView(web)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript:showList(") && url.contains("关于五一放假安排的通知"));
	}

	@Test
	public void formReplyIsSentAndStored() {
		WorkTableWebviewActivity web = openMessage();
		WebViewAgent agent = (WebViewAgent) bridge(web, "documentSport");
		agent.process("<approve>yes</approve>", "同意", "approvereq");
		for (int i = 0; i < 100 && !page(web).contains("已受理"); i++) {
			LoginSteps.idle(50);
		}
		assertTrue(page(web), page(web).contains("approvereq 已受理"));
		Cursor c = DBHelper.getInstance(app()).getMessageReadableDatabase().rawQuery("select bak2 from userMsgTable where _id=?",
				new String[] { web.getIntent().getStringExtra("_id") });
		assertTrue(c.moveToFirst());
		assertEquals("同意", c.getString(0));
		c.close();
	}

	@Test
	public void appPageReplyIsSentThoughItsIntentHasNoProcessType() {
		WorkTableWebviewActivity web = openAppPage();
		((WebViewAgent) bridge(web, "documentSport")).process("<approve>yes</approve>", "同意", "approvereq");
		for (int i = 0; i < 100 && !page(web).contains("已受理"); i++) {
			LoginSteps.idle(50);
		}
		assertTrue(page(web), page(web).contains("approvereq 已受理"));
	}

	@Test
	public void recentContactsArePickedBackIntoPage() {
		WorkTableWebviewActivity web = openAppPage();
		WebViewAgent agent = (WebViewAgent) bridge(web, "mailSport");
		agent.putLastContact("[{\"name\":\"王强\",\"phone\":\"13900000011\"}]");
		agent.localLaseContact("1");
		Intent request = shadowOf(web).getNextStartedActivityForResult().intent;
		WorkLocalAddressActivity pick = Robolectric.buildActivity(WorkLocalAddressActivity.class, request).setup().get();
		ListView lv = (ListView) pick.findViewById(R.id.lv_contact);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("王强", ((android.widget.TextView) row.findViewById(R.id.call_log_name_tv)).getText().toString());
		lv.performItemClick(row, 0, 0);
		pick.findViewById(R.id.allbtn).performClick();
		shadowOf(web).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("javascript:pushLastContact('[{\"name\":\"王强\",\"phone\":\"13900000011\"}]')",
				shadowOf(webView(web)).getLastLoadedUrl());
	}

	@Test
	public void phoneContactsArePickedBackIntoPage() {
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts.DISPLAY_NAME, "赵敏");
		v.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
		Uri contact = app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v);
		v = new ContentValues();
		v.put(ContactsContract.Data.CONTACT_ID, Long.parseLong(contact.getLastPathSegment()));
		v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "13900000012");
		v.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		app().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);

		WorkTableWebviewActivity web = openAppPage();
		((WebViewAgent) bridge(web, "mailSport")).localContact();
		Intent request = shadowOf(web).getNextStartedActivityForResult().intent;
		WorkLocalAddressBookActivity pick = Robolectric.buildActivity(WorkLocalAddressBookActivity.class, request).setup().get();
		ListView lv = (ListView) pick.findViewById(R.id.lv_contact);
		for (int i = 0; i < 100 && (lv.getAdapter() == null || lv.getAdapter().getCount() == 0); i++) {
			LoginSteps.idle(50);
		}
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		pick.findViewById(R.id.allbtn).performClick();
		shadowOf(web).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("javascript:pushLocalContact('[{\"name\":\"赵敏\",\"phone\":\"13900000012\"}]')",
				shadowOf(webView(web)).getLastLoadedUrl());
	}

	@Test
	public void callLogGivesAfternoonCallsTheirHour() {
		Robolectric.setupContentProvider(PhoneContacts.class, CallLog.AUTHORITY);
		Calendar at = Calendar.getInstance();
		at.set(2024, Calendar.APRIL, 29, 15, 30, 0);
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, "13900000011");
		v.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		v.put(CallLog.Calls.DATE, at.getTimeInMillis());
		app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
		assertEquals("2024-04-29 15:30:00", ContactInfoService.getInstance(app()).getCallLogs().get(0).callData);
	}

	@Test
	public void videoLinkPlaysInMediaPlayer() {
		String url = "rtsp://media.example/notice.3gp";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		WorkTableWebviewActivity web = openAppPage();
		WebView wv = webView(web);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
		MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class,
				shadowOf(web).getNextStartedActivity()).setup().get();
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.play);
		shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next()
				.surfaceCreated(surface.getHolder());
		for (int i = 0; i < 100 && player.findViewById(R.id.ctr_bar).getVisibility() != View.VISIBLE; i++) {
			LoginSteps.idle(50);
		}
		assertEquals(View.VISIBLE, player.findViewById(R.id.ctr_bar).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.progress_layout).getVisibility());
	}

	@Test
	public void eachAttachmentLinkIsKeptInTheLogs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WorkTableWebviewActivity web = openAppPage();
		new File(FileManager.LOG_CACHE_DIR, "pageCallBackJs.txt").delete(); // the log folder is a real folder, kept between tests
		String url = "http://203.0.113.10:8087/download/";
		for (String name : new String[] { "a.doc", "b.xls" }) {
			shadowOf(webView(web)).getDownloadListener().onDownloadStart(url + name, "", "attachment; filename=" + name,
					"application/octet-stream", 100);
		}
		for (String log : new String[] { "pageCallBackJs.txt", "logAll.txt" }) {
			String text = new String(Files.readAllBytes(Paths.get(FileManager.LOG_CACHE_DIR, log)), "UTF-8");
			assertTrue(log, text.contains("下载地址：" + url + "a.doc\r\n") && text.contains("下载地址：" + url + "b.xls\r\n"));
		}
	}

	@Test
	public void callWithoutPhoneNumberOnlyWarns() {
		WorkTableWebviewActivity web = openAppPage();
		((WebViewAgent) bridge(web, "mailSport")).callPhone("");
		assertEquals("电话号码为空！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(web).getNextStartedActivity());
	}
}
