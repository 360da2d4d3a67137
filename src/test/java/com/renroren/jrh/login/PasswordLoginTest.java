package com.renroren.jrh.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.renroren.jrh.MainActivity;
import com.renroren.jrh.R;
import com.renroren.jrh.login.activity.GuideGesturePasswordActivity;
import com.renroren.jrh.login.activity.UserInputActivity;
import com.renroren.jrh.login.utils.LoginManager;
import com.renroren.jrh.stub.BackendStub;
import com.renroren.jrh.utils.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    private BackendStub backend;

    /** Started inside the test, where the sandbox's TLS provider is already in place. */
    @Before
    public void startBackend() throws Exception {
        Map<String, String> accounts = new HashMap<>();
        accounts.put("13800000000", "123456");
        accounts.put("13900000000", "654321");
        backend = new BackendStub(accounts).start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The password screen as MainActivity opens it for a stored phone and token without a gesture. */
    private static UserInputActivity openPasswordScreen(String phone, boolean forgetMode) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        prefs.updateBooleanValue("isfirstrun", false);
        prefs.updateStringValue("usermobile", phone);
        prefs.updateStringValue("logintoken", "old-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInputActivity.class.getName(), intent.getComponent().getClassName());
        intent.putExtra("forgetguesture", forgetMode);
        return Robolectric.buildActivity(UserInputActivity.class, intent).setup().get();
    }

    private static void submit(UserInputActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.inputPassWd)).setText(password);
        activity.findViewById(R.id.userinput_done_btn).performClick();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 100);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent waitForStart(UserInputActivity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void rightPasswordEntersTheAppWithTheNewToken() throws Exception {
        UserInputActivity activity = openPasswordScreen("13800000000", false);
        submit(activity, " 123456 ");
        Intent intent = waitForStart(activity);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isNeedLoad", false));
        assertTrue(activity.isFinishing());
        assertNotEquals("old-token", SharedPreferencesManager.getInstance().getStringValue("logintoken", ""));
    }

    @Test
    public void forgetModeLeadsToTheGestureGuide() throws Exception {
        UserInputActivity activity = openPasswordScreen("13800000000", true);
        assertEquals(activity.getString(R.string.input_unlock_forget_title),
                ((TextView) activity.findViewById(R.id.titlebarId)).getText().toString());
        submit(activity, "123456");
        assertEquals(GuideGesturePasswordActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordsShowTriesLeftThenTheLock() throws Exception {
        UserInputActivity activity = openPasswordScreen("13900000000", false);
        TextView tips = (TextView) activity.findViewById(R.id.inputtips_text);
        submit(activity, "wrong");
        waitFor(() -> tips.getText().toString().equals("密码错误，还可以再输入4次"));
        assertEquals(Color.RED, tips.getCurrentTextColor());

        for (int i = 3; i >= 1; i--) {
            String expected = "密码错误，还可以再输入" + i + "次";
            submit(activity, "wrong");
            waitFor(() -> tips.getText().toString().equals(expected));
        }
        submit(activity, "wrong");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("账户已锁定，请于"));
        assertTrue(ShadowToast.getTextOfLatestToast().matches("账户已锁定，请于\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d后再试"));
    }

    @Test
    public void unknownPhoneGetsTheGenericError() throws Exception {
        UserInputActivity activity = openPasswordScreen("13700000000", false);
        submit(activity, "123456");
        waitFor(() -> activity.getString(R.string.input_unlock_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyPasswordOrNoNetworkSendsNothing() throws Exception {
        UserInputActivity activity = openPasswordScreen("13800000000", false);
        submit(activity, "   ");
        assertEquals(activity.getString(R.string.input_passwdtips_empty), ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(activity, "123456");
        assertEquals(activity.getString(R.string.common_network_no), ShadowToast.getTextOfLatestToast());
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("old-token", SharedPreferencesManager.getInstance().getStringValue("logintoken", ""));
    }

    @Test
    public void storedLoginLogsInWithoutArguments() {
        LoginManager.getInstance().saveLoginInfo("{\"phone\":\"13800000000\",\"password\":\"123456\",\"token\":\"t1\"}");
        assertEquals("00", LoginManager.getInstance().login().getResponseCode());
    }
}
