/*
 * Lets the user log in again with the stored mobile number and a typed password, doing the network
 * call off the UI thread. A button tap checks the input and the network, then queues a LoginThread
 * on a one-thread pool. The thread calls the login manager and maps the response code either to a
 * screen switch or to a Message for MessageHandle, which updates the tips text or shows a toast on
 * the main thread. Intent extras decide whether Back works and whether success leads to gesture
 * setup (forget mode) or to MainActivity.
 */
package com.renroren.jrh.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renroren.jrh.MainActivity;
import com.renroren.jrh.R;
import com.renroren.jrh.login.dto.LoginStatusDto;
import com.renroren.jrh.login.utils.LoginManager;
import com.renroren.jrh.utils.SharedPreferencesManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserInputActivity extends Activity {

    /**
     * These are the what codes LoginThread posts to MessageHandle. 1000 is a generic failure, 1001
     * a wrong password with a remaining count, and 1002 a locked account.
     */
    private static final int LOGIN_ERROR = 1000;

    private static final int LOGIN_ERROR_FAIL = 1001;

    private static final int LOGIN_ERROR_LOCK = 1002;


    private Button mUnlockButton;

    private TextView mTextViewTips;

    private String mMobile;

    private String mPasswd;

    private int mFailedCount = 0;

    private CountDownTimer mCountdownTimer = null;

    /**
     * Comes from the isShowBack extra. When false, the back area is hidden and the Back key does
     * nothing.
     */
    private boolean mIsShowBack = false;

    /**
     * In forget mode the title changes, and a successful login leads to gesture setup instead of
     * MainActivity.
     */
    private boolean mForgetGuesture = false;

    /**
     * A single worker thread means repeated taps queue their logins and run them one after
     * another, never in parallel.
     */
    private final ExecutorService threadPool = Executors.newFixedThreadPool(1);

    /**
     * Built with the activity on the main thread, so Messages sent from the worker are handled
     * there.
     */
    private Handler mHandler = new MessageHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinputpasswd);

        TextView titleBarView = (TextView) findViewById(R.id.titlebarId);
        titleBarView.setText(getString(R.string.input_unlock_title));

        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra counts as true, so callers that pass only forgetguesture still get a
            // back button.
            mIsShowBack = intent.getBooleanExtra("isShowBack", true);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.backLayout);
            if (null != linearLayout) {
                if (!mIsShowBack) {
                    linearLayout.setVisibility(View.INVISIBLE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    linearLayout.setClickable(true);
                    linearLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                        }
                    });
                }
            }

            mForgetGuesture = intent.getBooleanExtra("forgetguesture", false);
            if (mForgetGuesture) {
                titleBarView.setText(getString(R.string.input_unlock_forget_title));
            }
        }

        // Opens another instance of this screen in forget mode, so a user without a gesture can
        // log in and then create one.
        TextView createGuestureView = (TextView) findViewById(R.id.create_guestpassword);
        createGuestureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInputActivity.this, UserInputActivity.class);
                intent.putExtra("forgetguesture", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        boolean isSetGesture = SharedPreferencesManager.getInstance().getBooleanValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_ISSETGESTURE, false);
        // Hidden once a gesture exists, or when already in forget mode, where the link would just
        // reopen the same flow.
        if (isSetGesture || mForgetGuesture) {
            createGuestureView.setVisibility(View.INVISIBLE);
        }

        TextView mobileText = (TextView) findViewById(R.id.mobievalue);
        mTextViewTips = (TextView) findViewById(R.id.inputtips_text);
        // The mobile number comes only from preferences and cannot be edited here; it is an empty
        // string if none is stored.
        mMobile = SharedPreferencesManager.getInstance().getStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_USERMOBILE, "");
        mobileText.setText(mMobile);

        mUnlockButton = (Button) findViewById(R.id.userinput_done_btn);
        mUnlockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPassWd()) {
                    EditText editText = (EditText) findViewById(R.id.inputPassWd);
                    // The password is read again after checkPassWd and stored in the field
                    // LoginThread reads, so it must be set before execute.
                    mPasswd = editText.getText().toString().trim();
                    threadPool.execute(new LoginThread());
                }
            }
        });
    }

    /**
     * Returns true only for a non-empty trimmed password with a network available. Each failure
     * shows its own toast and stops the login.
     */
    private boolean checkPassWd() {
        boolean isOK = false;
        EditText editText = (EditText) findViewById(R.id.inputPassWd);
        String passwd = editText.getText().toString().trim();
        if (passwd.isEmpty()) {
            Toast.makeText(UserInputActivity.this, getString(R.string.input_passwdtips_empty), Toast.LENGTH_SHORT).show();
        } else if (!isNetworkConnected()) {
            Toast.makeText(UserInputActivity.this, getString(R.string.common_network_no), Toast.LENGTH_SHORT).show();
        } else {
            isOK = true;
        }
        return isOK;
    }

    /**
     * No active network returns null, which counts as offline.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != mCountdownTimer)
            mCountdownTimer.cancel();
        // shutdown refuses new submissions but lets an already queued or running login finish.
        threadPool.shutdown();
    }

    @Override
    public void onBackPressed() {
        // When the back area is hidden, Back is ignored, so the user has to log in to leave.
        if (mIsShowBack) {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Runs on the pool thread and blocks on the login call. Results that need UI changes are sent
     * as Messages, while on success it starts the next screen and finishes this one directly from
     * this thread.
     */
    class LoginThread implements Runnable {
        @Override
        public void run() {
            // A null result is treated the same as an unknown response code: the generic error
            // toast.
            LoginStatusDto statusDto = LoginManager.getInstance().login(mMobile, mPasswd);
            if (null == statusDto) {
                Message errorMsg = new Message();
                errorMsg.what = LOGIN_ERROR;
                mHandler.sendMessage(errorMsg);
            } else if (statusDto.getResponseCode().equalsIgnoreCase("422.loginpwd.iserror")) {
                Message errorMsg = new Message();
                errorMsg.what = LOGIN_ERROR_FAIL;
                errorMsg.obj = statusDto;
                mHandler.sendMessage(errorMsg);
            } else if (statusDto.getResponseCode().equalsIgnoreCase("422.user_islocked")) {
                Message errorMsg = new Message();
                errorMsg.what = LOGIN_ERROR_LOCK;
                errorMsg.obj = statusDto;
                mHandler.sendMessage(errorMsg);
            } else if (statusDto.getResponseCode().equalsIgnoreCase("00")) {
                if (mForgetGuesture) {
                    Intent intent = new Intent(UserInputActivity.this, GuideGesturePasswordActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(UserInputActivity.this, MainActivity.class);
                    intent.putExtra("isNeedLoad", true);
                    startActivity(intent);
                    finish();
                }
            } else {
                Message errorMsg = new Message();
                errorMsg.what = LOGIN_ERROR;
                mHandler.sendMessage(errorMsg);
            }
        }
    }

    /**
     * Runs on the main thread. Only the FAIL and LOCK cases cast obj, because only those Messages
     * carry a LoginStatusDto.
     */
    class MessageHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            LoginStatusDto errorMsg = null;

            Toast toast = null;
            String tipMsg = "";

            switch (msg.what) {
                case LOGIN_ERROR:
                    toast = Toast.makeText(UserInputActivity.this, R.string.input_unlock_error, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;

                case LOGIN_ERROR_FAIL:
                    mTextViewTips.setText(R.string.input_unlock_error);
                    mTextViewTips.setTextColor(Color.BLACK);

                    errorMsg = (LoginStatusDto) msg.obj;
                    // Builds the begin text, then the login result's remaining count (for example
                    // 3), then the end text, and shows it in red under the field.
                    tipMsg = getString(R.string.input_unlock_error_redirect_begin)
                            + errorMsg.getRemainCount()
                            + getString(R.string.input_unlock_error_redirect_end);

                    mTextViewTips.setText(tipMsg);
                    mTextViewTips.setTextColor(Color.RED);
                    break;

                case LOGIN_ERROR_LOCK:
                    // The inline tips are cleared because a lock is reported only as a centered
                    // toast that includes the unlock time.
                    mTextViewTips.setText("");

                    errorMsg = (LoginStatusDto) msg.obj;
                    tipMsg = getString(R.string.input_userlock_tip_begin)
                            + errorMsg.getUnlockTime()
                            + getString(R.string.input_userlock_tip_end);

                    toast = Toast.makeText(UserInputActivity.this, tipMsg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    Runnable attemptLockout = new Runnable() {
        private boolean isStartLockout = false;

        @Override
        public void run() {
            if (!isStartLockout) {
                isStartLockout = true;
                mUnlockButton.setEnabled(false);

                mCountdownTimer = new CountDownTimer(30001, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
                        if (secondsRemaining > 0) {
                            mTextViewTips.setText(getString(R.string.unlock_tips_begin)
                                    + secondsRemaining
                                    + getString(R.string.unlock_tips_end));
                            mTextViewTips.setTextColor(Color.RED);
                        } else {
                            mTextViewTips.setText(R.string.input_passwd_tips);
                            mTextViewTips.setTextColor(Color.BLACK);
                        }
                    }

                    @Override
                    public void onFinish() {
                        mUnlockButton.setEnabled(true);
                        mFailedCount = 0;
                        isStartLockout = false;
                    }

                }.start();
            }

        }
    };
}
