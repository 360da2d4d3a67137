/*
 * Exercises the MobileLogin Cordova plugin inside a Robolectric MainActivity. Before each test the
 * plugin is fetched from the activity's web view. exec then calls the plugin with one string
 * argument and idles the main looper, so posted work has run before the asserts. The tests cover
 * saving, reading and deleting login info, rejecting incomplete input and unknown actions, opening
 * the activity page, and the custom page answering its caller when closed.
 */
package com.calbetor.mobilelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.renroren.jrh.MainActivity;
import com.renroren.jrh.R;
import com.renroren.jrh.activity.activity.ActivityWebViewActivity;
import com.renroren.jrh.custom.activity.CustomWebViewActivity;
import com.renroren.jrh.login.activity.GuideGesturePasswordActivity;
import com.renroren.jrh.utils.SharedPreferencesManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MobileLoginTest {

    /** Records what the plugin answers the H5 caller. */
    static class RecordingCallback extends CallbackContext {
        /**
         * Stays null until the plugin answers, so null means the caller is still waiting.
         */
        PluginResult result;

        RecordingCallback() {
            // The web view argument is null because sendPluginResult is overridden and never
            // passes the result on.
            super("cb", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
        }

        boolean ok() {
            // getStatus() returns an int, so it is compared with the ordinal of Status.OK.
            return result != null && result.getStatus() == PluginResult.Status.OK.ordinal();
        }
    }

    private MainActivity activity;
    private MobileLogin plugin;

    @Before
    public void startApp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // appView is declared on CordovaActivity, so it is read by reflection to reach the plugin
        // manager.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        plugin = (MobileLogin) ((CordovaWebView) appView.get(activity)).getPluginManager().getPlugin("MobileLogin");
    }

    private RecordingCallback exec(String action, String arg) throws Exception {
        RecordingCallback callback = new RecordingCallback();
        assertTrue(plugin.execute(action, new JSONArray().put(arg), callback));
        // Idling runs anything the plugin posted to the main thread, such as starting an activity,
        // before the callback is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return callback;
    }

    @Test
    public void savesReadsAndDeletesLoginInfo() throws Exception {
        // Phone, password and token are all present. The next test shows that a missing token is
        // rejected.
        String info = "{\"phone\":\"13800000000\",\"password\":\"secret\",\"token\":\"t1\"}";
        assertTrue(exec("saveLoginInfo", info).ok());
        // The password must not be stored as the plain text.
        assertNotEquals("secret", SharedPreferencesManager.getInstance().getStringValue("userpasswd", ""));
        // The first save for this phone must open the gesture guide.
        Intent guide = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(GuideGesturePasswordActivity.class.getName(), guide.getComponent().getClassName());

        // Reading back must return the original password, so the stored form has to be reversible.
        JSONObject stored = new JSONObject(exec("getLoginInfo", null).result.getMessage());
        assertEquals("13800000000", stored.getString("phone"));
        assertEquals("secret", stored.getString("password"));
        assertEquals("t1", stored.getString("token"));

        // the same phone again asks for no new gesture
        assertTrue(exec("saveLoginInfo", info).ok());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        assertTrue(exec("deleteLoginInfo", null).ok());
        // After deletion, a fresh MainActivity must start no other screen and must load the
        // bundled start page into the web view with id 100.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(next).getNextStartedActivity());
        assertEquals("file:///android_asset/www/index.html",
                shadowOf((WebView) next.findViewById(100)).getLastLoadedUrl());
    }

    @Test
    public void rejectsIncompleteInfoAndUnknownActions() throws Exception {
        // An empty argument and a missing token both fail with the same message, and no token may
        // be written.
        RecordingCallback empty = exec("saveLoginInfo", "");
        assertFalse(empty.ok());
        assertEquals("Expected one non-empty string argument.", empty.result.getStrMessage());
        RecordingCallback noToken = exec("saveLoginInfo", "{\"phone\":\"13800000000\",\"password\":\"secret\"}");
        assertFalse(noToken.ok());
        assertEquals("Expected one non-empty string argument.", noToken.result.getStrMessage());
        assertEquals("", SharedPreferencesManager.getInstance().getStringValue("logintoken", ""));

        // execute returns false for an unknown action, while exec asserts true for the known ones.
        assertFalse(plugin.execute("noSuchAction", new JSONArray(), new RecordingCallback()));
    }

    @Test
    public void opensTheActivityPage() throws Exception {
        // Without a url, the plugin opens nothing.
        exec("openActivity", "{\"title\":\"no url\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // another app lacks the signature permission, so its broadcast opens nothing
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // The broadcast is sent from the other package's context. Idling then gives any receiver
        // the chance to react before the check.
        activity.createPackageContext(other.packageName, 0).sendBroadcast(
                new Intent("action_activity").putExtra("activityurl", "https://other.example/"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A url is passed on as the activityurl extra, and the started page loads it.
        exec("openActivity", "{\"url\":\"https://m.app.example/act.html\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWebViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityWebViewActivity page = Robolectric.buildActivity(ActivityWebViewActivity.class, intent).setup().get();
        assertEquals("https://m.app.example/act.html",
                shadowOf((WebView) page.findViewById(R.id.activityWebview)).getLastLoadedUrl());
    }

    @Test
    public void customPageAnswersTheCallerWhenClosed() throws Exception {
        RecordingCallback callback = exec("openWebView",
                "{\"url\":\"https://m.app.example/\",\"htmldata\":\"<p>hi</p>\",\"title\":\"标题\"}");
        // openWebView must leave the callback unanswered until the page is closed.
        assertNull(callback.result);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomWebViewActivity.class.getName(), intent.getComponent().getClassName());

        // Building the page from the captured intent checks the extras end to end: title, inline
        // HTML and base URL.
        CustomWebViewActivity page = Robolectric.buildActivity(CustomWebViewActivity.class, intent).setup().get();
        assertEquals("标题", ((TextView) page.findViewById(R.id.titlebarId)).getText().toString());
        ShadowWebView.LoadDataWithBaseURL loaded =
                shadowOf((WebView) page.findViewById(R.id.activityWebview)).getLastLoadDataWithBaseURL();
        assertEquals("<p>hi</p>", loaded.data);
        assertEquals("https://m.app.example/", loaded.baseUrl);

        // Clicking the back area must answer the waiting callback with OK and finish the page.
        page.findViewById(R.id.backLayout).performClick();
        assertTrue(callback.ok());
        assertTrue(page.isFinishing());
    }
}
