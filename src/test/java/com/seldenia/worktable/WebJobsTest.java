package com.seldenia.worktable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

	@Test
	public void probeMsg() throws Exception {
		LoginSteps.waitForStart(LoginSteps.submit(LoginSteps.start(), LoginSteps.PHONE, LoginSteps.PASSWORD));
		android.app.ActivityManager.MemoryInfo mem = new android.app.ActivityManager.MemoryInfo();
		mem.availMem = 512L << 20;
		shadowOf((android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
		Robolectric.buildService(com.seldenia.worktable.androidservice.ClientMessageService.class).create().startCommand(0, 1);
		Intent it = new Intent().putExtra("siappid", "notice001").putExtra("ecserpid", "ECHW").putExtra("name", "通知公告").putExtra("app_name", "通知公告");
		Activity list = null;
		android.widget.ListView lv = null;
		for (int i = 0; i < 10; i++) {
			LoginSteps.idle(500);
			list = Robolectric.buildActivity(MsgListForAppActivity.class, it).setup().get();
			LoginSteps.idle(50);
			lv = (android.widget.ListView) list.findViewById(R.id.MessageList);
			if (lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 1) break;
		}
		System.out.println("COUNT " + lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent page = null;
		for (int i = 0; i < 100 && page == null; i++) { LoginSteps.idle(50); page = shadowOf(list).getNextStartedActivity(); }
		System.out.println("PAGE " + page + " " + page.getExtras());
		WorkTableWebviewActivity web = Robolectric.buildActivity(WorkTableWebviewActivity.class, page).setup().get();
		android.view.ViewGroup main = (android.view.ViewGroup) web.findViewById(R.id.mainview);
		WebView wv = (WebView) main.getChildAt(0);
		System.out.println("LOADED " + shadowOf(wv).getLastLoadDataWithBaseURL().data);
	}

	public void probe() throws Exception {
		Intent next = LoginSteps.waitForStart(LoginSteps.submit(LoginSteps.start(), LoginSteps.PHONE, LoginSteps.PASSWORD));
		System.out.println("NEXT " + next);
		Activity cur = Robolectric.buildActivity(WorkTableHomeActivity.class).setup().get();
		GridView grid = null;
		for (int i = 0; i < 100; i++) {
			LoginSteps.idle(50);
			grid = (GridView) cur.findViewById(R.id.gridView1);
			if (grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 1) break;
		}
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent page = shadowOf(cur).getNextStartedActivity();
		System.out.println("PAGE " + page + " " + page.getExtras());
		WorkTableWebviewActivity web = Robolectric.buildActivity(WorkTableWebviewActivity.class, page).setup().get();
		android.view.ViewGroup main = (android.view.ViewGroup) web.findViewById(R.id.mainview);
		for (int i = 0; i < 100 && main.getChildCount() == 0; i++) LoginSteps.idle(50);
		WebView wv = (WebView) main.getChildAt(0);
		LoginSteps.idle(100);
		System.out.println("LOADED " + shadowOf(wv).getLastLoadDataWithBaseURL().data);
		System.out.println("LOADEDURL " + shadowOf(wv).getLastLoadedUrl());
	}
}
