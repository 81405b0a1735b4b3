package com.mivoria.z1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.MainActivity4;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A signed-in start: an account whose session is saved as sign-in saves it, a house with a device
 * in its living room, and the launcher that then opens the main screen; the screens it starts are
 * closed by {@link #close()}.
 */
public final class SignedInMain {
    public static final String PHONE = "13800000000";

    private final List<ActivityController<?>> started = new ArrayList<>();
    public CloudHouses.House house;
    public String session;

    /** The account (password secret1, the nickname) signed in, its house 我的家 with 客厅灯 (d1). */
    public SignedInMain(CloudStandIn cloud, String nickName) {
        CloudAccount account = CloudAccount.of(cloud);
        account.setPassword(PHONE, "secret1");
        account.account(PHONE).nickName = nickName;
        session = account.signIn(PHONE);
        SharedpreferencesUtil.save("isAgreePrivacy", true);
        SharedpreferencesUtil.save("sessionId", session);
        SharedpreferencesUtil.save("tokenId", session);
        SharedpreferencesUtil.save("userphone", PHONE);
        SharedpreferencesUtil.save("houseId", "");
        SharedpreferencesUtil.save("userName", "");
        Constans.deviceNumListPosition = 0;
        Constans.isUseDefFlag = true;
        Constans.roomPosition = 0;
        house = CloudHouses.of(cloud).addHouse("我的家", "");
        Map<String, Object> livingRoom = new LinkedHashMap<>();
        livingRoom.put("addressTypeCode", "1");
        livingRoom.put("addressTypeName", "客厅");
        house.addresses.add(livingRoom);
        CloudHouses.of(cloud).putDevice("d1", "客厅灯", "001", house).fields.put("addressId", "1");
    }

    /** Starts the launcher, which goes to the main screen with the saved session; that screen. */
    public MainActivity4 openMain() {
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity4.class.getName(), next.getComponent().getClassName());
        return (MainActivity4) start(next);
    }

    /** Builds and shows the screen the intent names. */
    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
            started.add(c);
            ShadowLooper.idleMainLooper();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The page of that type among the main screen's pages. */
    public static <T extends Fragment> T page(FragmentActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    public void close() {
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished itself
            }
        }
    }
}
