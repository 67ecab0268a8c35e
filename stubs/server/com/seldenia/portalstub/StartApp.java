// Starts the app under Robolectric against the stand-in portal server and prints the launcher's screen
// (each view's class, id name and text) to stdout and target/login-screen.txt. Not a *Test, so it runs
// only when asked for: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.seldenia.portalstub;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldenia.wcity.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void showLoginScreen() throws Exception {
        PortalServer server = PortalServer.startForTests();
        System.out.println("portal stub on 127.0.0.1:" + server.getPort());
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        StringBuilder sb = new StringBuilder();
        dump(activity.findViewById(android.R.id.content), 0, sb);
        System.out.println(sb);
        File out = new File(System.getProperty("user.dir"), "target/login-screen.txt");
        out.getParentFile().mkdirs();
        Writer w = new OutputStreamWriter(new FileOutputStream(out), "UTF-8");
        try {
            w.write(sb.toString());
        } finally {
            w.close();
        }
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception e) {
                sb.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.getVisibility() != View.VISIBLE) {
            sb.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, sb);
            }
        }
    }
}
