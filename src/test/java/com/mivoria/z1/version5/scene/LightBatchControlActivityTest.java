package com.mivoria.z1.version5.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LightBatchControlActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
    }

    /** As a house layout's mode detail opens it. */
    private LightBatchControlActivity open(String modeId, String houseId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightBatchControlActivity.class);
        intent.putExtra("modeId", modeId);
        intent.putExtra("houseId", houseId);
        return Robolectric.buildActivity(LightBatchControlActivity.class, intent).setup().get();
    }

    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null) {
                texts.add(((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void eachSliderIsSentOnlyByItsOwnSaveAndOpensAgainAtTheSavedValue() {
        LightBatchControlActivity screen = open("m1", "h1");
        assertEquals("100%", ((TextView) screen.findViewById(R.id.tv_light_num)).getText().toString());
        ((SeekBar) screen.findViewById(R.id.light_seek_bar)).setProgress(40);
        ((SeekBar) screen.findViewById(R.id.warm_seek_bar)).setProgress(70);
        assertEquals("40%", ((TextView) screen.findViewById(R.id.tv_light_num)).getText().toString());

        screen.findViewById(R.id.tv_save_light).performClick();
        assertTrue(TestCloud.waitOnMain(() -> toasts().contains("设置成功")));
        assertEquals(1, cloud.requests("scene/batchLight").size());
        CloudStandIn.Request sent = cloud.lastRequest("scene/batchLight");
        assertEquals("light", sent.param("lightType"));
        assertEquals("40", sent.param("brightness"));
        assertEquals("m1", sent.param("modeId"));
        assertEquals("h1", sent.param("houseId"));

        LightBatchControlActivity again = open("m1", "h1");
        assertEquals(40, ((SeekBar) again.findViewById(R.id.light_seek_bar)).getProgress());
        assertEquals(100, ((SeekBar) again.findViewById(R.id.warm_seek_bar)).getProgress());
        // another mode keeps its own values
        assertEquals(100, ((SeekBar) open("m2", "h1").findViewById(R.id.light_seek_bar)).getProgress());

        again.findViewById(R.id.tv_save_warm).performClick();
        assertTrue(TestCloud.waitOnMain(() -> cloud.requests("scene/batchLight").size() == 2));
        assertEquals("color", cloud.lastRequest("scene/batchLight").param("lightType"));
        assertEquals("100", cloud.lastRequest("scene/batchLight").param("brightness"));
    }

    @Test
    public void aRefusedSaveShowsTheCloudsMessageAndKeepsNothing() {
        LightBatchControlActivity screen = open("m1", "");
        ((SeekBar) screen.findViewById(R.id.light_seek_bar)).setProgress(30);
        screen.findViewById(R.id.tv_save_light).performClick();
        assertTrue(TestCloud.waitOnMain(() -> toasts().contains("请先选择模式")));
        assertNotNull(cloud.lastRequest("scene/batchLight"));

        assertEquals(100, ((SeekBar) open("m1", "").findViewById(R.id.light_seek_bar)).getProgress());
    }
}
