package com.renroren.jrh.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.renroren.jrh.MainActivity;
import com.renroren.jrh.R;
import com.renroren.jrh.stub.BackendStub;
import com.renroren.jrh.utils.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendStub backend;
    private File zip;

    @Before
    public void startBackend() throws Exception {
        zip = tmp.newFile("ui.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("css/"));
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html><body>33</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        backend = new BackendStub(Collections.singletonMap("13800000000", "123456")).start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static Dialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no update dialog");
    }

    private static String installedPath() {
        return SharedPreferencesManager.getInstance().getStringValue("htmlpath", "");
    }

    @Test
    public void newerVersionIsInstalledAndLoadedOnUpdate() throws Exception {
        backend.publish(zip, "33", "", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = waitForDialog();

        File dir = new File(activity.getFilesDir(), "version/ui-mobile-33");
        File index = new File(dir, "index.html");
        assertTrue(index.exists());
        assertTrue(new File(dir, "css").isDirectory());
        assertFalse(new File(activity.getFilesDir(), "version/ui-mobile-33.zip").exists());
        assertEquals(dir.getPath(), installedPath());
        assertEquals("33", SharedPreferencesManager.getInstance().getStringValue("versioncode", ""));

        WebView webView = (WebView) activity.findViewById(100);
        dialog.findViewById(R.id.upgradeleft).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());

        activity.sendBroadcast(new Intent("action_upgrade"));
        dialog = waitForDialog();
        dialog.findViewById(R.id.upgraderight).performClick();
        assertEquals(index.toURI().toString(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void forcedUpdateOffersOnlyTheUpdateButton() throws Exception {
        backend.publish(zip, "33", "", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = waitForDialog();
        assertNull(dialog.findViewById(R.id.upgradeleft));
        assertNotNull(dialog.findViewById(R.id.upgraderight));
    }

    @Test
    public void onlyValidNewerPackagesForThisPhoneAreInstalled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesManager.getInstance().updateStringValue("usermobile", "13800000000");
        UpgradeManager manager = new UpgradeManager(context);

        backend.publish(zip, "33", "", false, "0123456789abcdef0123456789abcdef", null);
        manager.startUpgrade();
        backend.publish(zip, "33", "", false, null, "1");
        manager.startUpgrade();
        backend.publish(zip, "32", "", false);
        manager.startUpgrade();
        backend.publish(zip, "33", "13900000000", false);
        manager.startUpgrade();
        assertEquals("", installedPath());

        backend.publish(zip, "33", "13900000000,13800000000", false);
        manager.startUpgrade();
        assertTrue(installedPath().endsWith("ui-mobile-33"));

        // the next check on return to the foreground waits 24 h from this install
        assertFalse(UpgradeManager.isStartUpgradeCheck());
        SharedPreferencesManager.getInstance().updateStringValue("upgradetime",
                String.valueOf(System.currentTimeMillis() - Duration.ofHours(25).toMillis()));
        assertTrue(UpgradeManager.isStartUpgradeCheck());
    }
}
