/*
 * Tests sharing a home with another phone number from the members screen, against the test cloud's
 * accounts and houses. setUp creates two accounts, signs in as the owner and adds a home owned by
 * that account. signIn stores the returned token as both tokenId and sessionId, together with the
 * phone. share must wait for the screen's picture-code request, because the right code is looked
 * up in the cloud by that request's randomStr. tearDown closes every screen opened through
 * TestScreens.start.
 */
package com.mivoria.z1.homemanage;

import static com.mivoria.z1.version5.TestScreens.closeStarted;
import static com.mivoria.z1.version5.TestScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Sharing a home, from its page (MyNewHomeActivity passes the id and isOwner). */
@RunWith(RobolectricTestRunner.class)
public class HomeGroupActivityTest {
    private static final String OWNER = "13800000000";
    private static final String FRIEND = "13900000000";

    private CloudStandIn cloud;
    private CloudAccount accounts;
    private CloudHouses.House home;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        accounts = CloudAccount.of(cloud);
        accounts.setPassword(OWNER, "secret1");
        accounts.setPassword(FRIEND, "secret2");
        signIn(OWNER);
        home = CloudHouses.of(cloud).addHouse("我的家", "");
        // The home belongs to OWNER, so the owner's row leads the member list in the assertions.
        home.ownerId = accounts.account(OWNER).userId;
    }

    @After
    public void tearDown() {
        closeStarted();
    }

    private void signIn(String phone) {
        String token = accounts.signIn(phone);
        SharedpreferencesUtil.save("tokenId", token);
        SharedpreferencesUtil.save("sessionId", token);
        SharedpreferencesUtil.save("userphone", phone);
    }

    private HomeGroupActivity open() {
        return start(HomeGroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeGroupActivity.class)
                .putExtra("id", home.id).putExtra("isOwner", 1));
    }

    /** Types the phone and the picture code the stand-in showed, and taps 添加. */
    private void share(HomeGroupActivity group, String phone, boolean rightCode) {
        // The picture code exists only after the screen has requested it, so typing waits for that
        // request.
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("code") != null));
        String code = accounts.pictureCode(cloud.lastRequest("code").param("randomStr"));
        ((EditText) group.findViewById(R.id.editText)).setText(phone);
        ((EditText) group.findViewById(R.id.editText_code)).setText(rightCode ? code : code.equals("0000") ? "1111" : "0000");
        group.findViewById(R.id.bt_share_add).performClick();
    }

    /** The members' rows, laid out. */
    private static List<String> rows(HomeGroupActivity group) {
        // Lays the screen out first so the recycler has child views for the rows to be read from.
        TestScreens.layOut(group);
        return HomeManageActivityTest.rows(group.findViewById(R.id.my_share_list), R.id.tv_member_name);
    }

    @Test
    public void aHomeSharedWithAPhoneIsListedForThatUser() throws InterruptedException {
        HomeGroupActivity group = open();
        share(group, FRIEND, true);
        // Up to 5000 ms for the share request to be sent after the tap.
        assertEquals(FRIEND, cloud.awaitRequest("house/shareHouse", 5000).param("toPhone"));
        assertTrue(TestCloud.waitOnMain(() -> rows(group).equals(List.of(OWNER, FRIEND))));

        // Signing in as the friend replaces the saved tokens and phone, so the homes list is
        // fetched for that account.
        signIn(FRIEND);
        HomeManageActivity homes = start(HomeManageActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeManageActivity.class));
        RecyclerView list = homes.findViewById(R.id.rv_home_manage);
        assertTrue(TestCloud.waitOnMain(() -> HomeManageActivityTest.rows(list, R.id.tv_home_name).equals(List.of("我的家"))));
        // The shared marker shows the friend's row is a home shared with them, not one they own.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_home_shared).getVisibility());
    }

    @Test
    public void aWrongPictureCodeOrTheOwnPhoneIsRefused() throws InterruptedException {
        HomeGroupActivity group = open();
        // Sharing with one's own phone is refused on the screen: a toast at once and no shareHouse
        // request.
        share(group, OWNER, true);
        assertEquals("不能分享给自己", TestLink.toastText());
        assertNull(cloud.awaitRequest("house/shareHouse", 300));

        // The second share reuses the latest picture-code request. With a wrong code the request
        // is still sent and the cloud refuses it.
        share(group, FRIEND, false);
        cloud.awaitRequest("house/shareHouse", 5000);
        assertTrue(TestCloud.waitOnMain(() -> "图片验证码错误".equals(TestLink.toastText())));
        // Only the owner's row is left after the refused share.
        assertEquals(1, ((RecyclerView) group.findViewById(R.id.my_share_list)).getChildCount());
    }

    @Test
    public void aRemovedMemberLeavesTheListAndTheOwnRowStays() throws InterruptedException {
        HomeGroupActivity group = open();
        share(group, FRIEND, true);
        RecyclerView members = group.findViewById(R.id.my_share_list);
        assertTrue(TestCloud.waitOnMain(() -> rows(group).equals(List.of(OWNER, FRIEND))));

        ((ViewGroup) members.getChildAt(1).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
        // The member is removed by userId, not by phone.
        assertEquals(accounts.account(FRIEND).userId, cloud.awaitRequest("house/delSharerHouse", 5000).param("partnerId"));
        assertTrue(TestCloud.waitOnMain(() -> rows(group).equals(List.of(OWNER))));
        assertTrue(CloudHouses.of(cloud).members(home).isEmpty());

        ((ViewGroup) members.getChildAt(0).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        assertEquals("不能删除自己的家庭", TestLink.toastText());
    }
}
