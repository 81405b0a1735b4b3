/*
 * Starts the web page screen through SignedInMain and reads the URL its WebView last loaded, using
 * the Robolectric shadow. The about screen's agreement row leads to a fixed help URL built from
 * the app id. An intent with platform "find" loads the linkUrl it gives, and its share icon shows
 * a toast saying WeChat is not installed. An unknown platform loads nothing.
 */
package com.mivoria.z1.fragment.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mivoria.z1.R;
import com.mivoria.z1.SignedInMain;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.mine.aboutversion.AboutVersionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page screen: the page each caller names, and sharing it without WeChat. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private SignedInMain app;

    @Before
    public void setUp() {
        app = new SignedInMain(TestCloud.pointAppAtCloud(), "小明");
    }

    @After
    public void tearDown() {
        app.close();
    }

    private static String loaded(Activity page) {
        // Returns null when the screen never asked the WebView to load a page.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void theAgreementRowOfAboutOpensTheAgreementPage() {
        Activity about = app.start(new Intent(RuntimeEnvironment.getApplication(), AboutVersionActivity.class));
        about.findViewById(R.id.tv_user_agreement).performClick();
        // Starts the intent the agreement row queued on the about screen.
        Activity page = app.start(shadowOf(about).getNextStartedActivity());
        assertEquals("https://static.appvendor.example/help/" + DifferConstans.APPID_S_VOICE + "/agreement.html", loaded(page));
    }

    @Test
    public void anArticleCannotBeSharedWithoutWeChatAndAnUnknownPageLoadsNothing() {
        // Built on the cloud's base URL; the screen must load exactly this string.
        String article = TestCloud.CLOUD.baseUrl() + "cms/article/1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("platform", "find");
        intent.putExtra("linkUrl", article);
        intent.putExtra("title", "新品发布");
        Activity page = app.start(intent);
        assertEquals(article, loaded(page));
        page.findViewById(R.id.iv_funtion).performClick();
        // With WeChat absent, the share icon shows the not_installed_Wechat string as a toast.
        assertEquals(page.getString(R.string.not_installed_Wechat), TestLink.toastText());

        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        unknown.putExtra("platform", "nowhere");
        // For platform "nowhere", no URL is ever loaded.
        assertNull(loaded(app.start(unknown)));
    }
}
