/*
 * Opens the icon step with first-use extras and checks, through marked(), that exactly one mark is
 * visible. That mark is the first icon's on start, and then each clicked icon's in turn.
 */
package com.mivoria.z1.new433.switcher;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.mivoria.z1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Choosing what a socket powers: six icons, and the mark under the one chosen. */
@RunWith(RobolectricTestRunner.class)
public class SwitcherStepThreeActivityTest {
    /**
     * ICONS and MARKS pair by index: the icon at position i shows the mark at position i.
     */
    private static final int[] ICONS = {R.id.iv_nothing, R.id.iv_taideng, R.id.iv_chudian, R.id.iv_reshuihu,
            R.id.iv_qunuanqi, R.id.iv_dwx};
    private static final int[] MARKS = {R.id.iv_nothing_mark, R.id.iv_taideng_mark, R.id.iv_chudian_mark,
            R.id.iv_reshuihu_mark, R.id.iv_qunuanqi_mark, R.id.iv_dwx_mark};

    /**
     * Returns the positions in MARKS whose views are visible, in ascending order, so [0] means
     * only the first mark shows and an empty list means none does.
     */
    private static List<Integer> marked(SwitcherStepThreeActivity activity) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < MARKS.length; i++) {
            if (activity.findViewById(MARKS[i]).getVisibility() == View.VISIBLE) {
                out.add(i);
            }
        }
        return out;
    }

    @Test
    public void onlyTheChosenIconIsMarkedAndAPlainSocketIsTheFirstChoice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwitcherStepThreeActivity.class)
                .putExtra("isFirst", "1").putExtra("ziId", "z1").putExtra("addressId", "2");
        SwitcherStepThreeActivity activity = Robolectric.buildActivity(SwitcherStepThreeActivity.class, intent)
                .setup().get();
        // With isFirst "1" the first icon, a plain socket, starts chosen.
        assertEquals(List.of(0), marked(activity));

        // The order is shuffled and ends on 0, so each click moves the mark from a different
        // previous choice, including back to the starting one.
        for (int i : new int[]{3, 1, 5, 2, 4, 0}) {
            activity.findViewById(ICONS[i]).performClick();
            assertEquals(List.of(i), marked(activity));
        }
    }
}
