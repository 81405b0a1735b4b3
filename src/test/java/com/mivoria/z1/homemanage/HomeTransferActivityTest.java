/*
 * Tests handing a home over to another account, proved by a picture code and an SMS code. setUp
 * creates three accounts, signs in as the owner and adds a home owned by that account with the
 * third account as a member. It then starts the transfer screen for that home, and tearDown closes
 * it. proveAndSubmit fills the steps in their needed order: the picture code can be read only once
 * the screen has asked for it, and the SMS code only once the get-code reply has come.
 */
package com.mivoria.z1.homemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Handing a home over, from its page (MyNewHomeActivity passes the id and isOwner). */
@RunWith(RobolectricTestRunner.class)
public class HomeTransferActivityTest {
    private static final String OWNER = "13800000000";
    private static final String HEIR = "13900000000";

    private CloudStandIn cloud;
    private CloudAccount accounts;
    private CloudHouses.House home;
    private ActivityController<HomeTransferActivity> controller;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        accounts = CloudAccount.of(cloud);
        accounts.setPassword(OWNER, "secret1");
        accounts.setPassword(HEIR, "secret2");
        // The third account is made a member below, so the transfer can be seen to drop members.
        accounts.setPassword("13700000000", "secret3");
        String token = accounts.signIn(OWNER);
        SharedpreferencesUtil.save("tokenId", token);
        SharedpreferencesUtil.save("sessionId", token);
        SharedpreferencesUtil.save("userphone", OWNER);
        home = CloudHouses.of(cloud).addHouse("我的家", "");
        home.ownerId = accounts.account(OWNER).userId;
        CloudHouses.of(cloud).addMember(home, accounts.account("13700000000").userId, "13700000000");
        controller = Robolectric.buildActivity(HomeTransferActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HomeTransferActivity.class).putExtra("id", home.id).putExtra("isOwner", 1)).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** The heir's number, the picture code, 获取验证码, then the SMS code typed (or a wrong one). */
    private void proveAndSubmit(boolean rightSms) {
        HomeTransferActivity screen = controller.get();
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("code") != null));
        ((EditText) screen.findViewById(R.id.editText)).setText(HEIR);
        ((EditText) screen.findViewById(R.id.editText_code)).setText(accounts.pictureCode(cloud.lastRequest("code").param("randomStr")));
        // Keeps the toast from before the tap so the wait below can tell when a new one appears.
        String before = TestLink.toastText();
        screen.findViewById(R.id.tv_getcode).performClick();
        // the code's reply (its toast) has arrived before the transfer's
        assertTrue(TestCloud.waitOnMain(() -> accounts.smsCode(HEIR) != null && TestLink.toastText() != null
                && !TestLink.toastText().equals(before)));
        String sms = accounts.smsCode(HEIR);
        ((EditText) screen.findViewById(R.id.edit_code)).setText(rightSms ? sms : sms.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.bt_share_add).performClick();
    }

    @Test
    public void theHomeGoesToTheHeirWithoutItsMembers() throws InterruptedException {
        proveAndSubmit(true);
        CloudStandIn.Request sent = cloud.awaitRequest("house/transfer", 5000);
        assertEquals(HEIR, sent.param("toPhone"));
        // isDelShared is true, and the member added in setUp is gone afterwards.
        assertEquals("true", sent.param("isDelShared"));
        assertTrue(TestCloud.waitOnMain(() -> "转移成功".equals(TestLink.toastText())));
        // Ownership changes on the cloud's house: home.ownerId is now the heir's userId.
        assertEquals(accounts.account(HEIR).userId, home.ownerId);
        assertTrue(CloudHouses.of(cloud).members(home).isEmpty());
    }

    @Test
    public void aMissingPictureCodeOrAWrongSmsCodeIsRefused() throws InterruptedException {
        HomeTransferActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.editText)).setText(HEIR);
        // With no picture code typed, the screen stops at the toast and sends no sms/sendCode
        // request within 300 ms.
        screen.findViewById(R.id.tv_getcode).performClick();
        assertEquals("请输入图片验证码", TestLink.toastText());
        assertNull(cloud.awaitRequest("sms/sendCode", 300));

        // The same screen is then filled properly but with a wrong SMS code.
        proveAndSubmit(false);
        cloud.awaitRequest("house/transfer", 5000);
        assertTrue(TestCloud.waitOnMain(() -> "验证码错误".equals(TestLink.toastText())));
        // The refused transfer leaves the owner as it was.
        assertEquals(accounts.account(OWNER).userId, home.ownerId);
    }
}
