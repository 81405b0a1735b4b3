/*
 * Robolectric tests open the article feed the way the find page does: FindFragment is hosted in a
 * plain activity, a link is tapped, and the intent it starts builds FindDetailActivity. setUp puts
 * two articles and one tutorial in a test cloud, so each feed can be told apart by count and
 * title. Views are measured and laid out at a fixed size by hand, since the tests read rows
 * through view holders. One test checks the latest feed's first page, its order and the web page
 * an article opens; the other checks that tutorials make a feed of their own.
 */
package com.mivoria.z1.version5.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudFeedback;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.fragment.person.WebViewActivity;
import com.mivoria.z1.version5.fragment.FindFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A feed of articles, opened from the find page's links, and an article opened from it. */
@RunWith(RobolectricTestRunner.class)
public class FindDetailActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // The titles and links added here are what the tests check in the rows and in the opened
        // article.
        CloudFeedback.of(cloud)
                .addArticle("网关离线怎么办", "", "120", "8", "http://127.0.0.1/a1.html")
                .addArticle("如何添加场景", "", "56", "3", "http://127.0.0.1/a2.html")
                .addTutorial("门锁安装教程", "", "9", "1", "http://127.0.0.1/t1.html");
    }

    private static void layout(View v) {
        // A fixed 480 by 1600 size is measured and laid out, so a RecyclerView places and binds
        // its rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
    }

    /** Taps the find page's link and opens the feed it starts. */
    private FindDetailActivity openFromFindPage(int link) {
        // A plain AppCompatActivity is enough to host FindFragment and record the intent its link
        // starts.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FindFragment find = new FindFragment();
        // commitNow creates the fragment's view before the method goes on.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, find).commitNow();
        // The page is laid out again on each check until the link's view exists.
        assertTrue(TestCloud.waitOnMain(() -> {
            layout(find.getView());
            return find.getView().findViewById(link) != null;
        }));
        find.getView().findViewById(link).performClick();
        Intent feed = shadowOf(host).getNextStartedActivity();
        // The feed is built from the very intent the link started, extras included.
        return Robolectric.buildActivity(FindDetailActivity.class, feed).setup().get();
    }

    private static RecyclerView list(FindDetailActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Laid out on every call so newly loaded rows get view holders.
        layout(list);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row not laid out, so callers lay out
        // the list first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void theLatestArticlesAreListedNewestFirstAndOneOpens() throws Exception {
        FindDetailActivity screen = openFromFindPage(R.id.tv_find_more);
        // The feed asks for page current 0 first.
        assertEquals("0", cloud.awaitRequest("cms/article/more/latest", 5000).param("current"));
        // The two articles are listed and the tutorial is not.
        assertTrue(TestCloud.waitOnMain(() -> list(screen).getAdapter().getItemCount() == 2));
        RecyclerView list = list(screen);
        // The article added second comes first, so the newest is on top and the first added is at
        // position 1.
        assertEquals("如何添加场景", title(list, 0));

        // Tapping row 1's picture opens that row's article in a WebViewActivity with its link and
        // title.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_model_type_pic).performClick();
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a1.html", article.getStringExtra("linkUrl"));
        assertEquals("网关离线怎么办", article.getStringExtra("title"));
    }

    @Test
    public void theProductTutorialsAreTheirOwnFeed() throws Exception {
        FindDetailActivity screen = openFromFindPage(R.id.tv_find_pdg);
        // The tutorial feed calls its own path, not the latest articles'.
        cloud.awaitRequest("cms/article/more/pdg", 5000);
        assertTrue(TestCloud.waitOnMain(() -> list(screen).getAdapter().getItemCount() == 1));
        // Only the tutorial is listed, at position 0.
        assertEquals("门锁安装教程", title(list(screen), 0));
    }
}
