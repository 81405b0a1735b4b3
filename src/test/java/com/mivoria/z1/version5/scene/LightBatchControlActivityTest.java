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
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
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
    private String house;
    private String mode;
    /**
     * Second mode in the same house, used to show that saved values belong to one mode.
     */
    private String other;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        house = CloudHouses.of(cloud).addHouse("我的家", "").id;
        mode = SceneSetup.addMode(house, "观影");
        other = SceneSetup.addMode(house, "睡前");
    }

    /** As a house layout's mode detail opens it. */
    private LightBatchControlActivity open(String modeId, String houseId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightBatchControlActivity.class);
        intent.putExtra("modeId", modeId);
        intent.putExtra("houseId", houseId);
        // setup() runs the screen through create, start and resume, so the sliders already hold
        // the loaded values when it returns.
        return Robolectric.buildActivity(LightBatchControlActivity.class, intent).setup().get();
    }

    /**
     * Collects the text of every toast shown in the app so far, in order, skipping toasts with no
     * view. It reads the android.R.id.message view, and the list grows across every screen a test
     * opens.
     */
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
        LightBatchControlActivity screen = open(mode, house);
        // A mode with nothing saved opens at the default of 100%.
        assertEquals("100%", ((TextView) screen.findViewById(R.id.tv_light_num)).getText().toString());
        ((SeekBar) screen.findViewById(R.id.light_seek_bar)).setProgress(40);
        ((SeekBar) screen.findViewById(R.id.warm_seek_bar)).setProgress(70);
        assertEquals("40%", ((TextView) screen.findViewById(R.id.tv_light_num)).getText().toString());

        screen.findViewById(R.id.tv_save_light).performClick();
        assertTrue(TestCloud.waitOnMain(() -> toasts().contains("设置成功")));
        // Exactly one request means the warm slider's change to 70 is not sent by the brightness
        // save.
        assertEquals(1, cloud.requests("scene/batchLight").size());
        CloudStandIn.Request sent = cloud.lastRequest("scene/batchLight");
        assertEquals("light", sent.param("lightType"));
        assertEquals("40", sent.param("brightness"));
        assertEquals(mode, sent.param("modeId"));
        assertEquals(house, sent.param("houseId"));

        LightBatchControlActivity again = open(mode, house);
        assertEquals(40, ((SeekBar) again.findViewById(R.id.light_seek_bar)).getProgress());
        // Warm is back at 100 because its 70 was never saved, so reopening shows only saved
        // values.
        assertEquals(100, ((SeekBar) again.findViewById(R.id.warm_seek_bar)).getProgress());
        // another mode keeps its own values
        assertEquals(100, ((SeekBar) open(other, house).findViewById(R.id.light_seek_bar)).getProgress());

        // Saving warm on the reopened screen sends that slider's current 100 with lightType color.
        again.findViewById(R.id.tv_save_warm).performClick();
        assertTrue(TestCloud.waitOnMain(() -> cloud.requests("scene/batchLight").size() == 2));
        assertEquals("color", cloud.lastRequest("scene/batchLight").param("lightType"));
        assertEquals("100", cloud.lastRequest("scene/batchLight").param("brightness"));
    }

    @Test
    public void aRefusedSaveShowsTheCloudsMessageAndKeepsNothing() {
        LightBatchControlActivity screen = open(mode, "");
        ((SeekBar) screen.findViewById(R.id.light_seek_bar)).setProgress(30);
        screen.findViewById(R.id.tv_save_light).performClick();
        assertTrue(TestCloud.waitOnMain(() -> toasts().contains("请先选择模式")));
        assertNotNull(cloud.lastRequest("scene/batchLight"));

        // Reopening at 100 shows that the refused 30 was not kept.
        assertEquals(100, ((SeekBar) open(mode, "").findViewById(R.id.light_seek_bar)).getProgress());
    }

    @Test
    public void theSavedSettingIsGivenToTheModesLightsWhenItRuns() {
        SceneSetup.device("d1", house, "客厅灯", "008", "z1", "客厅");
        SceneSetup.device("c1", house, "客厅灯色温", "008", "z1", "客厅");
        // d1 points to c1 through relatedId, and c1 is the device that must get the warm value.
        cloud.device("d1").fields.put("relatedId", "c1");
        SceneSetup.link(house, mode, "d1");
        LightBatchControlActivity screen = open(mode, house);
        ((SeekBar) screen.findViewById(R.id.light_seek_bar)).setProgress(40);
        ((SeekBar) screen.findViewById(R.id.warm_seek_bar)).setProgress(70);
        screen.findViewById(R.id.tv_save_light).performClick();
        assertTrue(TestCloud.waitOnMain(() -> toasts().contains("设置成功")));
        screen.findViewById(R.id.tv_save_warm).performClick();
        // A second toast means the warm save also finished.
        assertTrue(TestCloud.waitOnMain(() -> toasts().size() == 2));

        SceneSetup.call("scene/houseScene/activeModel", java.util.Map.of("houseId", house, "modelId", mode), "");

        assertEquals("40", cloud.device("d1").status.get("brightness"));
        // The light slider's 40 goes to d1 and the warm slider's 70 goes to c1.
        assertEquals("70", cloud.device("c1").status.get("brightness"));
    }
}
