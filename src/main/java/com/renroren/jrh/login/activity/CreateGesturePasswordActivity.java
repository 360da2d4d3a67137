/*
 * Runs a two-stage gesture setup on a LockPatternView. The first drawing of at least
 * MIN_PATTERN_SIZE cells is remembered, and a second drawing must match it cell for cell and in
 * order. A match saves the pattern through the application's LockPatternUtils, sets the gesture
 * flag in shared preferences and opens MainActivity with isNeedLoad. A mismatch drops the first
 * drawing, so the user starts again. Error feedback turns the header red, puts the view in Wrong
 * mode and posts a clear two seconds later. Starting a new touch or clearing the pattern cancels
 * that pending clear, so it cannot wipe a fresh drawing.
 */
package com.renroren.jrh.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.renroren.jrh.MainActivity;
import com.renroren.jrh.R;
import com.renroren.jrh.RenrorenApplication;
import com.renroren.jrh.login.view.LockPatternView;
import com.renroren.jrh.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建手势密码：绘制一次（至少 4 个点），再绘制一次确认
 */
public class CreateGesturePasswordActivity extends Activity {

    private static final int MIN_PATTERN_SIZE = 4;

    private TextView mHeaderText;

    private LockPatternView mLockPatternView;

    /**
     * The first pattern drawn; null while in the first stage.
     */
    private List<LockPatternView.Cell> mChosenPattern = null;

    /**
     * showWrong posts this on the view. Pattern start, pattern clear and onDestroy remove it, so
     * it fires only when a wrong drawing is left untouched for the full delay.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null)
                return;

            if (mChosenPattern == null) {
                // A drawing that is too short leaves mChosenPattern null, so the next attempt is
                // again a first stage. For example, 3 cells are rejected and 4 are accepted.
                if (pattern.size() < MIN_PATTERN_SIZE) {
                    showWrong(R.string.lockpattern_recording_incorrect_too_short);
                    return;
                }
                // The list is copied so that later changes to the list the view passed in cannot
                // alter the remembered pattern.
                mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
                mHeaderText.setText(R.string.lockpattern_need_to_confirm);
                mHeaderText.setTextColor(Color.BLACK);
                // The grid is cleared at once, with no delay, so the confirmation is drawn on an
                // empty grid.
                mLockPatternView.clearPattern();
            } else if (samePattern(mChosenPattern, pattern)) {
                RenrorenApplication.getInstance().getLockPatternUtils().saveLockPattern(pattern);
                SharedPreferencesManager.getInstance().updateBooleanValue(
                        SharedPreferencesManager.SHAREDPREFERENCES_KEY_ISSETGESTURE, true);
                Toast.makeText(CreateGesturePasswordActivity.this,
                        R.string.gesture_password_done, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(CreateGesturePasswordActivity.this, MainActivity.class);
                intent.putExtra("isNeedLoad", true);
                startActivity(intent);
                // Finishing keeps this setup screen off the back stack once the gesture is saved.
                finish();
            } else {
                // start over from the first stage
                mChosenPattern = null;
                showWrong(R.string.lockpattern_need_to_unlock_wrong);
            }
        }
    };

    /**
     * Removing the runnable before posting it again means repeated errors restart the two-second
     * timer instead of stacking several clears.
     */
    private void showWrong(int headerResId) {
        mHeaderText.setText(headerResId);
        mHeaderText.setTextColor(Color.RED);
        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        mLockPatternView.removeCallbacks(mClearPatternRunnable);
        mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
    }

    /**
     * Compares row and column at each position, so the same cells drawn in another order do not
     * match. A size difference fails before any cell is read.
     */
    private static boolean samePattern(List<LockPatternView.Cell> a, List<LockPatternView.Cell> b) {
        if (a.size() != b.size())
            return false;
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getRow() != b.get(i).getRow()
                    || a.get(i).getColumn() != b.get(i).getColumn())
                return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_create);

        mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text);
        mHeaderText.setText(R.string.lockpattern_recording_intro_header);
        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending clear so that the runnable does not run on the view of a destroyed
        // activity.
        mLockPatternView.removeCallbacks(mClearPatternRunnable);
    }
}
