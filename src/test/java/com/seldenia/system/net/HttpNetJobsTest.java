package com.seldenia.system.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BasicHttpEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.seldenia.worktable.LoginSteps;
import com.seldenia.worktable.model.Client;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HttpNetJobsTest {

    private static final String ICONS = "http://203.0.113.10:8087/ecm/ewp_icon/";

    @Rule
    public TemporaryFolder cache = new TemporaryFolder();

    private final Object[] loaded = new Object[2];

    /** Loads url as the app grids do (LoginActivity started first, as the app starts), waiting up to polls x 50 ms. */
    private ImageView load(String url, int polls) {
        ImageView view = new ImageView(LoginSteps.start());
        AsyncImageLoader.ImageConfig config = new AsyncImageLoader.ImageConfig();
        config.savePath = cache.getRoot().getPath() + "/";
        AsyncImageLoader.instance().imageLoad(config, 0, url, view, new ImageLoaderListener() {
            public void imageLoad(ImageView imageView, Drawable resource, String imageName, int state) {
                loaded[0] = imageView;
                loaded[1] = resource;
            }
        });
        for (int i = 0; i < polls && loaded[0] == null; i++) {
            LoginSteps.idle(50);
        }
        return view;
    }

    @Test
    public void iconIsFetchedFromTheServerShownAndCached() {
        String url = ICONS + "notice.png";
        ImageView view = load(url, 200);
        assertSame(view, loaded[0]);
        assertEquals(16, ((BitmapDrawable) loaded[1]).getBitmap().getWidth());
        assertTrue(new File(cache.getRoot(), Integer.toString(url.hashCode())).length() > 0);
    }

    @Test
    public void missingIconShowsNothingAndCachesNothing() {
        String url = ICONS + "nosuchicon.png";
        load(url, 40);
        assertNull(loaded[1]);
        assertFalse(new File(cache.getRoot(), Integer.toString(url.hashCode())).exists());
    }

    @Test
    public void wapRequestsNameTheHostWithItsPortOnlyWhenTheUrlHasOne() {
        Client.ISCMWAP = true;
        try {
            HttpRequestBase get = HttpDataService.getGETCTWap("http://portal.example/tuip/portalAgent?a=1");
            assertEquals("portal.example", get.getFirstHeader("Host").getValue());
            assertEquals("portal.example", get.getFirstHeader("X-Online-Host").getValue());
            HttpRequestBase post = HttpDataService.getPOSTCTWap("http://portal.example:8087/tuip/portalAgent");
            assertEquals("portal.example:8087", post.getFirstHeader("X-Online-Host").getValue());
            assertEquals("portal.example", HttpDataService.getPOSTCTWap("http://portal.example/").getFirstHeader("Host").getValue());
        } finally {
            Client.ISCMWAP = false;
        }
    }

    @Test
    public void replyBodyKeepsItsLineBreaks() throws Exception {
        BasicHttpEntity body = new BasicHttpEntity();
        body.setContent(new ByteArrayInputStream("<a>1</a>\r\n<b>二</b>\n".getBytes("UTF-8")));
        assertEquals("<a>1</a>\r\n<b>二</b>\n", new String(HttpConnection.gzipInputStream(body), "UTF-8"));
    }
}
