/*
 * Keeps a static reference to the application and sets up SharedPreferencesManager with this
 * context before any activity reads preferences. It also creates one LockPatternUtils that screens
 * fetch through getLockPatternUtils. Posting STARTGUESTUREACTIVITY to appMsgHandle opens the
 * gesture guide screen.
 */
package com.renroren.jrh;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.renroren.jrh.login.activity.GuideGesturePasswordActivity;
import com.renroren.jrh.login.utils.LockPatternUtils;
import com.renroren.jrh.utils.SharedPreferencesManager;

public class RenrorenApplication extends Application {

	private static RenrorenApplication mInstance;
	public static final int STARTGUESTUREACTIVITY = 100;
	
	private LockPatternUtils mLockPatternUtils;

	public static RenrorenApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		mInstance = this;
		
		SharedPreferencesManager.getInstance().initWithContext(this);
		
		mLockPatternUtils = new LockPatternUtils(this);
		
	}

	/**
	 * 启动手势密码设置界面
	 */
	void startGestureActivity() {
		boolean isNeedUpdate = SharedPreferencesManager.getInstance()
				.getBooleanValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_NEEDUPDATEGESTURE, false);
		if (isNeedUpdate) {
			Intent intent = new Intent(this, GuideGesturePasswordActivity.class);
			// NEW_TASK is needed because the activity is started from the application context
			// rather than from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// Clearing the flag after the launch means the guide opens only once for each time the
			// flag is set.
			SharedPreferencesManager.getInstance().updateBooleanValue(
					SharedPreferencesManager.SHAREDPREFERENCES_KEY_NEEDUPDATEGESTURE, false);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the application, and
	 * other message codes are ignored.
	 */
	public Handler appMsgHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STARTGUESTUREACTIVITY:
				startGestureActivity();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * 获取 LockPatternUtils
	 */
	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}
}
