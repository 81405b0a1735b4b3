/*
 * Inflates the panel layout, takes its title view and records the three title callbacks, in order,
 * as text in events. Tests check that the back area and the function icon reach the listener, that
 * the back text and the home name also report back once shown, and that a second tap on the same
 * control within a second is dropped while another control still answers.
 */
package com.mivoria.z1.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mivoria.z1.R;
import com.mivoria.z1.listener.OnTitleItemClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleViewTest {
    private View screen;
    private TitleView title;
    private final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The panel layout holds the title view the tests act on.
        screen = LayoutInflater.from(activity).inflate(R.layout.fragment_scene_panel, null);
        activity.setContentView(screen);
        title = screen.findViewById(R.id.title_view);
        title.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                events.append("back;");
            }

            @Override
            public void onFunction() {
                events.append("function;");
            }

            @Override
            public void onFunctionText() {
                events.append("text;");
            }
        });
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Runs posted main-thread work so any callback has fired before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAreaAndFunctionReachTheListener() {
        title.setHead("Panel");
        // Gives the function icon an image before it is clicked.
        title.setHeadFuntion(R.drawable.red_circle);

        click(R.id.rl_back);
        click(R.id.iv_funtion);

        assertEquals("back;function;", events.toString());
    }

    @Test
    public void backTextAndHomeNameAlsoReportBack() {
        title.setBackTxt("Cancel");
        // The back text only shows once it has been set.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_back_txt).getVisibility());
        click(R.id.tv_back_txt);

        title.setHeadHomeVisible();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_home_name).getVisibility());
        click(R.id.ll_home_name);

        assertEquals("back;back;", events.toString());
    }

    @Test
    public void aSecondClickWithinASecondIsDropped() throws InterruptedException {
        // NoDoubleClickListener reads the wall clock (app classes are not on Robolectric's clock).
        click(R.id.rl_back);
        // Taken just after the first accepted click, so it is never earlier than that click.
        long passed = System.currentTimeMillis();
        click(R.id.rl_back);
        assertEquals("back;", events.toString());

        // Each control keeps its own time: the function answers at once.
        click(R.id.iv_funtion);
        assertEquals("back;function;", events.toString());

        // Sleeps until at least a second has passed since the first click; Math.max keeps the
        // sleep from going negative when that second is already over.
        Thread.sleep(Math.max(0, passed + 1000 - System.currentTimeMillis()));
        click(R.id.rl_back);
        assertEquals("back;function;back;", events.toString());
    }
}
