/*
 * Tests the homes list screen together with creating a home and the auto-switch setting. setUp
 * creates and signs in one account, saving its token as both tokenId and sessionId; screens are
 * opened through TestScreens and closed in tearDown. rows reads one text view from each laid-out
 * row of a recycler and is also used by HomeGroupActivityTest. The main test runs listing,
 * opening, creating, refreshing on resume and saving the setting as one sequence, so each step
 * depends on the state the one before left.
 */
package com.mivoria.z1.homemanage;

import static com.mivoria.z1.version5.TestScreens.closeStarted;
import static com.mivoria.z1.version5.TestScreens.start;
import static com.mivoria.z1.version5.TestScreens.startController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.createfamily.ChooseRoomTypeActivity;
import com.mivoria.z1.createfamily.CreateFamilyActivity;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The homes list as the main page's house title and the person page open it. */
@RunWith(RobolectricTestRunner.class)
public class HomeManageActivityTest {
    private CloudStandIn cloud;
    private CloudAccount.Account me;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        CloudAccount.of(cloud).setPassword("13800000000", "secret1");
        me = CloudAccount.of(cloud).account("13800000000");
        String token = CloudAccount.of(cloud).signIn("13800000000");
        SharedpreferencesUtil.save("tokenId", token);
        SharedpreferencesUtil.save("sessionId", token);
    }

    @After
    public void tearDown() {
        closeStarted();
    }

    /**
     * Package-private so the sharing test reads its lists the same way. Only child views already
     * present are read, so callers lay out or wait first.
     */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    @Test
    public void homesAreListedOpenedCreatedAndAutoSwitchIsKept() throws InterruptedException {
        CloudHouses.House home = CloudHouses.of(cloud).addHouse("我的家", "");
        // Owned by the signed-in account, so opening it passes isOwner 1.
        home.ownerId = me.userId;
        ActivityController<HomeManageActivity> c = startController(HomeManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeManageActivity.class));
        HomeManageActivity manage = c.get();
        RecyclerView list = manage.findViewById(R.id.rv_home_manage);
        assertTrue(TestCloud.waitOnMain(() -> rows(list, R.id.tv_home_name).equals(List.of("我的家"))));

        list.getChildAt(0).performClick();
        Intent open = shadowOf(manage).getNextStartedActivity();
        assertEquals(MyNewHomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(home.id, open.getStringExtra("id"));
        assertEquals(1, open.getIntExtra("isOwner", 0));

        // The create screen is started from the intent this tap produced, so it gets the extras
        // the list screen puts in.
        manage.findViewById(R.id.rl_new_build_home).performClick();
        Intent next = shadowOf(manage).getNextStartedActivity();
        CreateFamilyActivity create = start(CreateFamilyActivity.class, next);
        ((EditText) create.findViewById(R.id.et_family_name)).setText(" 新家 ");
        create.findViewById(R.id.bt_next).performClick();
        assertEquals("新家", cloud.awaitRequest("house/addHouse", 5000).json().getString("name"));
        assertEquals(1, cloud.lastRequest("house/addHouse").json().getIntValue("houseCategory")); // a home, without floors
        // The room-type screen is started only after the add reply, so the test waits for it.
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(create).peekNextStartedActivity() != null));
        Intent rooms = shadowOf(create).getNextStartedActivity();
        assertEquals(ChooseRoomTypeActivity.class.getName(), rooms.getComponent().getClassName());
        assertEquals("新家", rooms.getStringExtra("houseName"));

        // Pausing and resuming the list screen makes it fetch again and show the new home.
        c.pause().resume();
        assertTrue(TestCloud.waitOnMain(() -> rows(list, R.id.tv_home_name).equals(List.of("我的家", "新家"))));

        CheckBox auto = manage.findViewById(R.id.cb_auto_change_home);
        // Toggling only after house/queryFamilyInfo has been asked keeps the tap after the
        // screen's own load.
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("house/queryFamilyInfo") != null));
        auto.performClick();
        assertEquals("true", cloud.awaitRequest("userInfo/saveAppSetting", 5000).param("autoSwitchHouse"));
        // A fresh screen reading the box as checked shows the setting was saved on the cloud and
        // read back, not only held by the first screen.
        HomeManageActivity again = start(HomeManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeManageActivity.class));
        assertTrue(TestCloud.waitOnMain(() -> ((CheckBox) again.findViewById(R.id.cb_auto_change_home)).isChecked()));
    }

    @Test
    public void aHomeWithoutANameIsNotCreated() throws InterruptedException {
        // Started directly with from set to HomeManageActivity instead of through the list's
        // button.
        CreateFamilyActivity create = start(CreateFamilyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateFamilyActivity.class).putExtra("from", "HomeManageActivity"));
        ((EditText) create.findViewById(R.id.et_family_name)).setText("  ");
        create.findViewById(R.id.bt_next).performClick();
        assertEquals("请输入家庭名称", TestLink.toastText());
        // A blank name after trimming stops before any request: nothing within 300 ms and no next
        // screen.
        assertNull(cloud.awaitRequest("house/addHouse", 300));
        assertNull(shadowOf(create).getNextStartedActivity());
    }
}
