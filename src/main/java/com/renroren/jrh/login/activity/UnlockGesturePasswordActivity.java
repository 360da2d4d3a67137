/*
 * Shows the gesture unlock screen and checks each finished pattern against the one held by the
 * application's lock pattern utilities. A match opens MainActivity with isNeedLoad set and closes
 * this screen. A miss counts toward a limit of five, shows the tries left, and clears the drawing
 * after 2 s. The fifth miss disables input and, 2 s later, starts a 30-second countdown whose end
 * re-enables input and resets the count. Two links lead to password login, one plain and one in
 * forget-gesture mode.
 */
package com.renroren.jrh.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.renroren.jrh.RenrorenApplication;
import com.renroren.jrh.MainActivity;
import com.renroren.jrh.R;
import com.renroren.jrh.login.view.LockPatternView;

import java.util.List;

/**
 * gesture suer input guesturepassword
 * <p/>
 */
public class UnlockGesturePasswordActivity extends Activity {

    private TextView mHeadTextView;

    private LockPatternView mLockPatternView;

    /**
     * Counts wrong patterns since the last lockout. Only the countdown's onFinish sets it back to
     * 0, so within one round it runs from 1 to 5.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;

    private Animation mShakeAnim;

    /**
     * Stays null until the first lockout starts, which is why onDestroy checks it before
     * cancelling.
     */
    private CountDownTimer mCountdownTimer = null;

    /**
     * Created along with the activity on its thread, so the lockout it posts runs there and can
     * touch views.
     */
    private Handler mHandler = new Handler();

    /**
     * One Toast is reused for every message, so a new text replaces the one on screen instead of
     * stacking.
     */
    private Toast mToast;

    /**
     * Posted on the pattern view 2 s after a wrong pattern to wipe the drawing.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

        public void onPatternStart() {
            // A new stroke cancels any pending wipe, so the fresh pattern is not cleared while it
            // is being drawn.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);

            patternInProgress();
        }

        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null)
                return;

            // The match decision comes entirely from the application's shared lock pattern
            // utilities.
            if (RenrorenApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

                Intent intent = new Intent(UnlockGesturePasswordActivity.this, MainActivity.class);
                intent.putExtra("isNeedLoad", true);
                startActivity(intent);

                showToast(getString(R.string.gesture_unlock_done));
                // Finishing removes this screen from the back stack, so Back in MainActivity does
                // not return here.
                finish();
            } else {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                mFailedPatternAttemptsSinceLastTimeout++;
                // five attempts are allowed before the lockout
                int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
                // retry never goes below 0 here because input is disabled at the fifth miss. After
                // 3 misses the header shows 2 tries left; at 5 it shows 0 and the lock toast
                // appears.
                if (retry >= 0) {
                    if (retry == 0)
                        showToast(getString(R.string.gesture_unlock_locktips));

                    mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
                    mHeadTextView.setTextColor(Color.RED);
                    mHeadTextView.startAnimation(mShakeAnim);
                }

                // At five failures input is disabled at once and the lockout starts 2 s later
                // instead of the pattern being cleared; clearing happens inside the lockout.
                if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
                    mLockPatternView.setEnabled(false);
                    mHandler.postDelayed(attemptLockout, 2000);
                } else {
                    // Below five misses, the wrong pattern stays visible for 2 s and is then
                    // wiped, unless a new stroke cancels the wipe first.
                    mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
                }
            }
        }

        private void patternInProgress() {
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }
    };

    /**
     * Runs once per lockout, on the main thread through mHandler, and owns the countdown stored in
     * mCountdownTimer.
     */
    Runnable attemptLockout = new Runnable() {
        @Override
        public void run() {
            mLockPatternView.clearPattern();//清除痕迹
            // Keeps input off for the whole countdown; only onFinish turns it back on.
            mLockPatternView.setEnabled(false);

            // With 30001 ms and 1 s ticks, the first tick sees about 30000 ms, so 30000/1000 - 1 =
            // 29 seconds are shown. Once under 2000 ms remain the value reaches 0, and the normal
            // prompt returns in black.
            mCountdownTimer = new CountDownTimer(
                    30001, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
                    if (secondsRemaining > 0) {
                        mHeadTextView.setText(getString(R.string.unlock_tips_begin)
                                + secondsRemaining
                                + getString(R.string.unlock_tips_end));
                    } else {
                        mHeadTextView.setText(R.string.gesture_password_input_passwd);
                        mHeadTextView.setTextColor(Color.BLACK);
                    }
                }

                @Override
                public void onFinish() {
                    mLockPatternView.setEnabled(true);
                    // Resetting here gives a fresh five tries after each lockout.
                    mFailedPatternAttemptsSinceLastTimeout = 0;
                }

            }.start();
        }
    };

    /**
     * The first call creates a centered toast; later calls only swap the text and show it again.
     */
    private void showToast(CharSequence message) {
        if (mToast == null) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.gesturepassword_unlock);

        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);
        mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);

        // Plain password login. isShowBack lets that screen offer a way back here.
        TextView passwdView = (TextView) findViewById(R.id.userpasswd_input);
        passwdView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UnlockGesturePasswordActivity.this, UserInputActivity.class);
                intent.putExtra("isShowBack", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        // Opens password login in forget mode, where a successful login leads to setting up a new
        // gesture instead of MainActivity.
        TextView forgetView = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
        forgetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UnlockGesturePasswordActivity.this, UserInputActivity.class);
                intent.putExtra("forgetguesture", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a pending lockout and stops the countdown so neither touches this screen's views
        // after it is gone.
        mHandler.removeCallbacks(attemptLockout);
        if (null != mCountdownTimer)
            mCountdownTimer.cancel();
    }

    /**
     * Back is swallowed, so the screen can only be left by unlocking or through one of the two
     * password links.
     */
    @Override
    public void onBackPressed() {

    }
}
