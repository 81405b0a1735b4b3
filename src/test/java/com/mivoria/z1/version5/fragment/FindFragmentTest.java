/*
 * Checks that the find tab, added to a bare AppCompatActivity, asks the cloud for homepage content
 * and lists the articles it gets back. setUp seeds CloudFeedback with one slide and two articles.
 * The test waits for the homepage request, then keeps laying out the outer RecyclerView until its
 * nested article list has two rows. Finally it reads each row's title, view count and like count.
 */
package com.mivoria.z1.version5.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudFeedback;
import com.mivoria.z1.cloud.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The find tab as the main screen hosts it: the homepage articles that the cloud holds.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        CloudFeedback.of(cloud)
                .addSlide("http://127.0.0.1/slide1.png")
                .addArticle("网关离线怎么办", "http://127.0.0.1/a1.png", "120", "8", "http://127.0.0.1/a1.html")
                .addArticle("如何添加场景", "http://127.0.0.1/a2.png", "56", "3", "http://127.0.0.1/a2.html");
    }

    /**
     * RecyclerView creates its row views only during layout, so this forces a measure and layout
     * pass: exactly 480 pixels wide and at most 1600 tall, then laid out at the measured height.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 480, v.getMeasuredHeight());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theHomepageArticlesAreListed() throws InterruptedException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FindFragment find = new FindFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, find).commitNow();
        // awaitRequest waits up to 5000 ms for the homepage call; a null result means the fragment
        // never asked.
        assertNotNull(cloud.awaitRequest("cms/article/homepage", 5000));
        assertEquals("发现", text(find.getView(), R.id.tv_title));

        RecyclerView page = find.getView().findViewById(R.id.rv_content);
        // Layout runs inside the polled condition because the articles arrive after the request.
        // Each poll lays the list out again until the nested list shows both rows.
        assertTrue(TestCloud.waitOnMain(() -> {
            layout(page);
            RecyclerView articles = page.findViewById(R.id.rv_find_articles);
            return articles != null && articles.getChildCount() == 2;
        }));
        assertEquals(2, page.getChildCount()); // the banner and the articles
        RecyclerView articles = page.findViewById(R.id.rv_find_articles);
        View first = articles.getChildAt(0);
        assertEquals("网关离线怎么办", text(first, R.id.tv_title));
        assertEquals("120", text(first, R.id.tv_pageview));
        assertEquals("8", text(first, R.id.tv_likes));
        assertEquals("如何添加场景", text(articles.getChildAt(1), R.id.tv_title));
    }
}
