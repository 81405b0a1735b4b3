package com.mivoria.z1;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.cloud.CloudTcpServer;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.login.register.RegisterActivity;
import com.mivoria.z1.version4.MainActivity4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app as a user starts it, on the cloud stand-in, under Robolectric:
 * {@code mvn -q test -Dtest=StartApp -Dphone=13800000000 -Dpassword=secret1}. The stand-in first
 * holds a house (-Dhouse, default 我的家) with a living room and a device in it (-Ddevice, default
 * 客厅灯) and a weather report, and with -Dexisting=true the account of the phone and password too. The launcher's first start shows the agreement, which is accepted; the sign-in screen
 * signs the phone in, or, when the cloud has no such account, the sign-up screen signs it up with
 * the picture and SMS codes the stand-in hands out; then the main screen opens on its first page.
 * Each screen's visible text is printed, and a screenshot of it saved in target/start-app/.
 * Named so that surefire does not run it with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {
    private static final File OUT = new File("target/start-app");

    private int shots;

    @Test
    public void run() throws Exception {
        String phone = System.getProperty("phone", "13800000000");
        String password = System.getProperty("password", "secret1");
        CloudStandIn cloud = TestCloud.pointAppAtCloud();
        CloudHouses houses = CloudHouses.of(cloud);
        CloudHouses.House home = houses.addHouse(System.getProperty("house", "我的家"), "");
        Map<String, Object> livingRoom = new LinkedHashMap<>();
        livingRoom.put("addressTypeCode", "1");
        livingRoom.put("addressTypeName", "客厅");
        home.addresses.add(livingRoom);
        houses.putDevice("dev1", System.getProperty("device", "客厅灯"), "001", home).fields.put("addressId", "1");
        houses.setWeather("深圳", "晴", "26", "60", "优");
        if (Boolean.getBoolean("existing")) {
            CloudAccount.of(cloud).setPassword(phone, password);
        }
        OUT.mkdirs();
        say("cloud stand-in on " + cloud.baseUrl() + " (socket " + cloud.tcpAddress() + "), holding the house "
                + home.name + " with a device in its living room" + (Boolean.getBoolean("existing") ? " and the account " + phone : ""));

        // The system announces the network to the app's receiver, as Android does when it registers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", launcher);
        LoginActivity login = (LoginActivity) open(launcher);
        PopupWindow agreement = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (agreement != null && agreement.isShowing()) {
            show("agreement (first start)", agreement.getContentView().getRootView());
            agreement.getContentView().findViewById(R.id.tv_position_sure).performClick();
            say("agreed");
        }

        type(login, R.id.edit_username, phone);
        type(login, R.id.edit_pw, password);
        show("sign-in", login.getWindow().getDecorView());
        login.findViewById(R.id.bt_login).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        Activity signedIn = login;
        if (shadowOf(login).peekNextStartedActivity() == null) {
            say("sign-in refused: " + toast());
            login.findViewById(R.id.tv_register).performClick();
            RegisterActivity register = (RegisterActivity) open(shadowOf(login).getNextStartedActivity());
            signUp(cloud, register, phone, password);
            signedIn = register;
        }
        Intent main = shadowOf(signedIn).getNextStartedActivity();
        assertTrue("the main screen did not open", main != null
                && MainActivity4.class.getName().equals(main.getComponent().getClassName()));
        MainActivity4 home4 = (MainActivity4) open(main);
        await(() -> cloud.lastRequest("appliance/list") != null);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // the home page asks for the weather after 3 s
        await(() -> cloud.lastRequest("util/getWeather") != null);
        settle();
        show("main screen, first page", home4.getWindow().getDecorView());
        await(() -> cloud.tcpConnections().stream().anyMatch(c -> c.session() != null));
        for (CloudTcpServer.Connection c : cloud.tcpConnections()) {
            say("socket to the stand-in: connection #" + c.id + ", session " + c.session());
        }
    }

    /** Sign-up as a user does it: picture code, SMS code, password, the agreement ticked. */
    private void signUp(CloudStandIn cloud, RegisterActivity register, String phone, String password) throws Exception {
        CloudAccount account = CloudAccount.of(cloud);
        await(() -> cloud.lastRequest("code") != null);
        String pictureCode = account.pictureCode(cloud.lastRequest("code").param("randomStr"));
        type(register, R.id.edit_username, phone);
        type(register, R.id.editText_code, pictureCode);
        register.findViewById(R.id.tv_getcode).performClick();
        await(() -> account.smsCode(phone) != null || cloud.lastRequest("register/checkUserName") != null
                && cloud.lastRequest("register/checkUserName").reply().bodyText().contains("\"flag\":0"));
        String smsCode = account.smsCode(phone);
        assertNotNull("no SMS code was sent: " + toast(), smsCode);
        say("sign-up: picture code " + pictureCode + ", SMS code " + smsCode);
        type(register, R.id.edit_code, smsCode);
        type(register, R.id.edit_pw, password);
        CheckBox agree = register.findViewById(R.id.iv_select_unnor_reveal);
        if (!agree.isChecked()) {
            agree.performClick();
        }
        show("sign-up", register.getWindow().getDecorView());
        register.findViewById(R.id.bt_sure).performClick();
        await(() -> cloud.lastRequest("register") != null);
        settle();
        say("sign-up: " + toast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // it signs in a second later
        await(() -> shadowOf(register).peekNextStartedActivity() != null);
    }

    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    private static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** Lets replies arrive and the screen draw again. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static void await(java.util.function.BooleanSupplier condition) {
        TestCloud.waitOnMain(condition);
    }

    private static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return "";
        }
        View view = ShadowToast.getLatestToast().getView();
        TextView text = view == null ? null : view.findViewById(android.R.id.message);
        return text == null ? String.valueOf(ShadowToast.getTextOfLatestToast()) : text.getText().toString();
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    /** Prints the screen's visible texts in order and saves its picture. */
    private void show(String name, View root) throws IOException {
        List<String> texts = new ArrayList<>();
        visibleTexts(root, texts);
        File png = new File(OUT, (++shots) + "-" + name.replaceAll("[^A-Za-z0-9]+", "-").replaceAll("-+$", "") + ".png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(OUT, png.getName().replace(".png", ".txt")).toPath(),
                String.join("\n", texts).concat("\n").getBytes(StandardCharsets.UTF_8));
        say("== " + name + ": " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        for (String text : texts) {
            System.out.println("    " + text.replace("\n", " / "));
        }
    }

    /** The texts on screen, in drawing order: a field shows its hint while empty, a password its dots. */
    private static void visibleTexts(View v, List<String> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence text = tv.getText();
            if (tv.getTransformationMethod() != null && text.length() > 0) {
                text = tv.getTransformationMethod().getTransformation(text, tv);
            }
            if (text.length() == 0 && tv.getHint() != null) {
                text = tv.getHint();
            }
            String s = text.toString().trim();
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                visibleTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
