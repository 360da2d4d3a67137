package com.renroren.jrh.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.renroren.jrh.MainActivity;
import com.renroren.jrh.R;
import com.renroren.jrh.RenrorenApplication;
import com.renroren.jrh.login.activity.CreateGesturePasswordActivity;
import com.renroren.jrh.login.activity.GuideGesturePasswordActivity;
import com.renroren.jrh.login.activity.UnlockGesturePasswordActivity;
import com.renroren.jrh.login.activity.UserInputActivity;
import com.renroren.jrh.login.utils.LoginManager;
import com.renroren.jrh.login.view.LockPatternView;
import com.renroren.jrh.utils.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    /** Draws the cells (0..8, row by row) with one finger across the view. */
    private static void draw(LockPatternView view, int... cells) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            float x = (cell % 3 + 0.5f) * view.getWidth() / 3;
            float y = (cell / 3 + 0.5f) * view.getHeight() / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static UnlockGesturePasswordActivity openUnlockScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(UnlockGesturePasswordActivity.class,
                started(main, UnlockGesturePasswordActivity.class)).setup().get();
    }

    @Test
    public void newPhoneSetsUpGestureThenUnlocksWithIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginManager.getInstance().saveLoginInfo("{\"phone\":\"13800000000\",\"password\":\"secret\",\"token\":\"t1\"}");
        shadowOf(Looper.getMainLooper()).idle();

        GuideGesturePasswordActivity guide = Robolectric.buildActivity(GuideGesturePasswordActivity.class,
                started(main, GuideGesturePasswordActivity.class)).setup().get();
        guide.findViewById(R.id.gesturepwd_guide_btn).performClick();
        CreateGesturePasswordActivity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class,
                started(guide, CreateGesturePasswordActivity.class)).setup().get();
        LockPatternView createView = (LockPatternView) create.findViewById(R.id.gesturepwd_create_lockview);
        TextView header = (TextView) create.findViewById(R.id.gesturepwd_create_text);

        draw(createView, 0, 1, 2);
        assertEquals(create.getString(R.string.lockpattern_recording_incorrect_too_short), header.getText().toString());
        draw(createView, 0, 1, 2, 5);
        draw(createView, 0, 1, 2, 5, 8);
        assertEquals(create.getString(R.string.lockpattern_need_to_unlock_wrong), header.getText().toString());
        assertFalse(SharedPreferencesManager.getInstance().getBooleanValue("issetgesture", false));

        draw(createView, 0, 1, 2, 5);
        draw(createView, 0, 1, 2, 5);
        assertTrue(SharedPreferencesManager.getInstance().getBooleanValue("issetgesture", false));
        assertTrue(started(create, MainActivity.class).getBooleanExtra("isNeedLoad", false));
        assertTrue(create.isFinishing());

        UnlockGesturePasswordActivity unlock = openUnlockScreen();
        draw((LockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview), 0, 1, 2, 5);
        assertTrue(started(unlock, MainActivity.class).getBooleanExtra("isNeedLoad", false));
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void wrongPatternsCountDownAndLockOut() {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        prefs.updateBooleanValue("isfirstrun", false);
        prefs.updateBooleanValue("issetgesture", true);
        prefs.updateStringValue("logintoken", "t1");
        RenrorenApplication.getInstance().getLockPatternUtils().saveLockPattern(Arrays.asList(
                LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 2)));

        UnlockGesturePasswordActivity unlock = openUnlockScreen();
        LockPatternView view = (LockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview);
        TextView header = (TextView) unlock.findViewById(R.id.gesturepwd_unlock_text);

        draw(view, 0, 1, 2);
        assertEquals("密码错误，还可以再输入4次", header.getText().toString());
        assertEquals(Color.RED, header.getCurrentTextColor());
        for (int i = 0; i < 4; i++) {
            draw(view, 0, 1, 2);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(view.isEnabled());
        draw(view, 0, 4, 8);
        assertNull(shadowOf(unlock).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(view.isEnabled());

        unlock.findViewById(R.id.userpasswd_input).performClick();
        assertTrue(started(unlock, UserInputActivity.class).getBooleanExtra("isShowBack", false));
        unlock.findViewById(R.id.gesturepwd_unlock_forget).performClick();
        assertTrue(started(unlock, UserInputActivity.class).getBooleanExtra("forgetguesture", false));
    }
}
