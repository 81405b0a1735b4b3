/*
 * Opens the gang chooser with the extras the code step sends, picks a cell in its grid and
 * confirms. For a scene panel, type 018, the screen posts subset/add and then opens the panel
 * detail. For a switch panel, type 008, it goes straight to the light list without any add
 * request. An unknown gateway gets a refusal in the reply and a toast. setUp registers gateway gw1
 * with house h1, which the first test then finds on the added panel.
 */
package com.mivoria.z1.panel485;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.ybl.panel.YblPanelDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;
import java.util.Map;

/** The gangs of a panel put on a 485 converter, as the code step (Panel485SetCodeActivity) opens it. */
@RunWith(RobolectricTestRunner.class)
public class Choose485ChildDetailActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // houseId "h1" here is what the first test expects on the added panel, so the panel takes
        // its house from this gateway record.
        cloud.deviceOrNew("gw1").fields.putAll(Map.of("houseId", "h1", "name", "网关", "deviceType", "000"));
    }

    /**
     * kind becomes deviceTypeCode and ziId picks the gateway; the fixed extras give address number
     * 5, room 4 and converter conv1, which the assertions look for.
     */
    private static Choose485ChildDetailActivity open(String kind, String ziId) {
        Intent intent = new Intent().putExtra("deviceTypeCode", kind).putExtra("addressNo", "5").putExtra("sendSetAddress", "1")
                .putExtra("ziId", ziId).putExtra("addressId", "4").putExtra("code", "c485").putExtra("deviceId", "conv1")
                .putExtra("deviceModel", "0");
        return Robolectric.buildActivity(Choose485ChildDetailActivity.class, intent).setup().get();
    }

    private static void choose(Choose485ChildDetailActivity screen, int position) {
        RecyclerView grid = screen.findViewById(R.id.rv_choose_house_type);
        // A RecyclerView creates no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_choose_cell).performClick();
    }

    @Test
    public void aScenePanelIsAddedWithItsGangsInTheConvertersRoom() throws Exception {
        Choose485ChildDetailActivity screen = open("018", "gw1");
        // A scene panel offers five cells, so position 4 is the last.
        assertEquals(5, ((RecyclerView) screen.findViewById(R.id.rv_choose_house_type)).getAdapter().getItemCount());
        choose(screen, 4);
        screen.findViewById(R.id.bt_start_config).performClick();

        CloudStandIn.Request add = cloud.awaitRequest("subset/add", 5000);
        // The last of the five cells, position 4, is sent as subtype "6" and passed on as
        // panelType "6".
        assertEquals("6", add.param("subtype"));
        JSONObject body = add.json();
        // The converter's deviceId becomes the parentId, and addressNo 5 comes straight from the
        // intent.
        assertEquals("conv1", body.getString("parentId"));
        assertEquals("5", body.getString("addressNo"));
        // The detail screen starts only after the add reply arrives, hence the wait.
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent panel = shadowOf(screen).getNextStartedActivity();
        assertEquals(YblPanelDetailActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals("6", panel.getStringExtra("panelType"));
        Map<String, Object> added = cloud.device(panel.getStringExtra("id")).fields;
        assertEquals("h1", added.get("houseId"));
        assertEquals("4", added.get("addressId"));
        assertEquals("018", added.get("deviceType"));
    }

    @Test
    public void aSwitchPanelGoesOnToItsLights() {
        Choose485ChildDetailActivity screen = open("008", "gw1");
        // A switch panel offers four cells; position 2 gives a deviceCount of "3" and three
        // entries in mNettyEntities.
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.rv_choose_house_type)).getAdapter().getItemCount());
        choose(screen, 2);
        screen.findViewById(R.id.bt_start_config).performClick();

        // Read without waiting: this path starts the light list on the click itself, with no cloud
        // round trip.
        Intent lights = shadowOf(screen).getNextStartedActivity();
        assertEquals(Light485ListActivity.class.getName(), lights.getComponent().getClassName());
        assertEquals("3", lights.getStringExtra("deviceCount"));
        assertEquals(3, ((Collection<?>) lights.getSerializableExtra("mNettyEntities")).size());
        // Proves that the switch-panel path never calls subset/add.
        assertNull(cloud.lastRequest("subset/add"));
    }

    @Test
    public void aGatewayTheCloudDoesNotKnowIsRefused() throws Exception {
        Choose485ChildDetailActivity screen = open("018", "gone");
        choose(screen, 0);
        screen.findViewById(R.id.bt_start_config).performClick();

        // The add is still sent for the unknown gateway; the refusal comes back in its reply.
        cloud.awaitRequest("subset/add", 5000);
        assertTrue(TestCloud.waitOnMain(() -> "网关不存在".equals(TestLink.toastText())));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
