package com.renroren.jrh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.renroren.jrh.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The README's start, not a test: Android (here Robolectric) creates RenrorenApplication and
 * MainActivity while the backend stand-in runs; prints the screen shown and the page loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendStub backend = new BackendStub(Collections.singletonMap("13800000000", "123456")).start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            System.out.println("screen: " + (next == null ? MainActivity.class.getName() : next.getComponent().getClassName()));
            System.out.println("page: " + shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl());
        } finally {
            backend.stop();
        }
    }
}
