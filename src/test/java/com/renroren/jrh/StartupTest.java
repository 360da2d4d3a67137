package com.renroren.jrh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.renroren.jrh.login.activity.UnlockGesturePasswordActivity;
import com.renroren.jrh.login.activity.UserInputActivity;
import com.renroren.jrh.utils.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private static SharedPreferencesManager prefs() {
        return SharedPreferencesManager.getInstance();
    }

    @Test
    public void firstRunLoadsHomePageAndBackAsksBeforeLeaving() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        WebView webView = (WebView) activity.findViewById(100);
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(prefs().getBooleanValue("isfirstrun", true));
        assertEquals("32", prefs().getStringValue("versioncode", ""));

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void laterRunsRouteToTheLoginScreens() {
        prefs().updateBooleanValue("isfirstrun", false);
        prefs().updateStringValue("usermobile", "13800000000");
        prefs().updateStringValue("logintoken", "token");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInputActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isShowBack", true));

        prefs().updateBooleanValue("issetgesture", true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnlockGesturePasswordActivity.class.getName(), next.getComponent().getClassName());

        prefs().updateStringValue("logintoken", "");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        assertEquals("file:///android_asset/www/index.html",
                shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl());
    }
}
