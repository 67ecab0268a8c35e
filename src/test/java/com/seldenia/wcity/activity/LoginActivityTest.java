package com.seldenia.wcity.activity;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.seldenia.worktable.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsLoginViews() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.version_txt));
        assertNotNull(activity.findViewById(R.id.logins));
    }
}
