/*
 * Drives the home page through Robolectric against the cloud from TestCloud.pointAppAtCloud. setUp
 * signs a phone in and saves its token, adds one house with a place and one device, and seeds
 * Constans with the list the main page would hold. Each test opens the page through open, which
 * records its controller so tearDown can close it. It then clicks rows, confirms dialogs and polls
 * the main looper until the cloud's answer reaches the views. The rename helper serves both the
 * name row and the area row, since both open a dialog with the same ids.
 */
package com.mivoria.z1.homemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.ChangeBgPicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A home's page, opened from the homes list with the row's id, name and isOwner. */
@RunWith(RobolectricTestRunner.class)
public class MyNewHomeActivityTest {
    private CloudStandIn cloud;
    private CloudHouses.House home;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        CloudAccount.of(cloud).setPassword("13800000000", "secret1");
        String token = CloudAccount.of(cloud).signIn("13800000000");
        SharedpreferencesUtil.save("tokenId", token);
        SharedpreferencesUtil.save("sessionId", token);
        home = CloudHouses.of(cloud).addHouse("我的家", "");
        // The place is set straight on the cloud's house object, and the page must then show it in
        // tv_home_position.
        home.place = "深圳南山";
        // This one device in the house gives the "1个设备" count that the first test waits for.
        CloudHouses.of(cloud).putDevice("z1", "网关", "101", home);
        // the main page keeps the homes it listed
        Constans.setHomeListEntity(JSON.parseObject("{\"flag\":1,\"data\":[{\"id\":\"" + home.id
                + "\",\"name\":\"我的家\",\"houseCategory\":2,\"isOwner\":1}]}", HomeListEntity.class));
        // This field is static, so a value left by another test would carry over unless it is
        // reset here.
        Constans.deviceNumListPosition = 0;
    }

    @After
    public void tearDown() {
        // Only pages opened through open are listed here; each runs pause, stop and destroy, the
        // reverse of setup.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Builds the page as the homes list would start it and runs it to the resumed state with
     * setup. The name and isOwner extras are fixed and only the id varies; the controller is kept
     * for tearDown.
     */
    private MyNewHomeActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyNewHomeActivity.class)
                .putExtra("id", id).putExtra("name", "我的家").putExtra("isOwner", 1);
        ActivityController<MyNewHomeActivity> c = Robolectric.buildActivity(MyNewHomeActivity.class, intent).setup();
        started.add(c);
        return c.get();
    }

    private static String text(MyNewHomeActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Types into the latest RenameNameDialog and saves. */
    private static void rename(String typed) {
        // Takes the newest dialog, so it must be called right after the click that opens the
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(typed);
        dialog.findViewById(R.id.dialog_confirm_sure).performClick();
    }

    @Test
    public void theDetailsShowAndTheNameAreaAndBackgroundChange() throws InterruptedException {
        MyNewHomeActivity page = open(home.id);
        // The device count comes back from the cloud, so the test polls until the page shows it,
        // and only then checks the place and area beside it.
        assertTrue(TestCloud.waitOnMain(() -> "1个设备".equals(text(page, R.id.tv_home_number))));
        assertEquals("深圳南山", text(page, R.id.tv_home_position));
        // The house was added with no area, so the page shows 0.0 followed by the square-metre
        // sign.
        assertEquals("0.0㎡", text(page, R.id.tv_home_area));

        page.findViewById(R.id.rl_home_name).performClick();
        rename("海边的家");
        // A rename is sent to house/addHouse with the existing id, and the cloud's house then
        // carries the new name.
        assertEquals(home.id, cloud.awaitRequest("house/addHouse", 5000).json().getString("id"));
        assertTrue(TestCloud.waitOnMain(() -> "海边的家".equals(text(page, R.id.tv_home_name_hehe))));
        assertEquals("海边的家", home.name);

        page.findViewById(R.id.rl_home_area).performClick();
        rename("120");
        assertTrue(TestCloud.waitOnMain(() -> "120㎡".equals(text(page, R.id.tv_home_area))));
        // Saving the area uses the same dialog, but the house name must stay as renamed.
        assertEquals("海边的家", home.name);

        page.findViewById(R.id.rl_home_pic).performClick();
        // The picture row starts the picture chooser with the house id, and the chooser is then
        // built from that same intent.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(home.id, next.getStringExtra("id"));
        ChangeBgPicActivity pictures = Robolectric.buildActivity(ChangeBgPicActivity.class, next).setup().get();
        pictures.findViewById(R.id.iv_wallpaper3).performClick();
        // Choosing the third wallpaper starts a service with the house id as parentId, and the
        // chooser finishes.
        assertEquals(home.id, shadowOf(pictures).getNextStartedService().getStringExtra("parentId"));
        assertTrue(pictures.isFinishing());
        ImageView picture = page.findViewById(R.id.iv_home_pic_hehe);
        // The home page already shows the chosen drawable, which is checked by the resource it was
        // created from.
        assertEquals(R.drawable.pic_wallpaper03, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aBlankNameIsNotSavedAndDeletingRemovesTheHome() throws InterruptedException {
        MyNewHomeActivity page = open(home.id);
        assertTrue(TestCloud.waitOnMain(() -> "我的家".equals(text(page, R.id.tv_home_name_hehe))));
        page.findViewById(R.id.rl_home_name).performClick();
        rename("   ");
        // awaitRequest gives null when nothing arrives in time; within 300 ms no request for a
        // name of only spaces is seen.
        assertNull(cloud.awaitRequest("house/addHouse", 300));

        page.findViewById(R.id.rl_delete_home).performClick();
        // The delete row first asks for confirmation, and the sure button of that dialog sends the
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
        assertEquals(home.id, cloud.awaitRequest("house/delHouse", 5000).param("id"));
        // The house must be gone from the cloud, and only after that does the test wait for the
        // page to close.
        assertTrue(TestCloud.waitOnMain(() -> CloudHouses.of(cloud).house(home.id) == null));
        assertTrue(TestCloud.waitOnMain(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // it closes a second after
            return page.isFinishing();
        }));
    }

    @Test
    public void anUnknownHomeShowsTheServersRefusal() throws InterruptedException {
        open("h404");
        // No house h404 exists, so the page shows the cloud's refusal text 场所不存在 as a toast.
        assertTrue(TestCloud.waitOnMain(() -> "场所不存在".equals(TestLink.toastText())));
    }
}
