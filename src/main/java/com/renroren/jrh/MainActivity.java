/*
 * Hosts the Cordova web view and, on launch, decides whether to show the gesture unlock screen,
 * the password input screen or the H5 main page. The page is loaded from a downloaded folder's
 * index.html when one is recorded and present, otherwise from launchUrl. An upgrade check runs on
 * a one-thread pool, and a broadcast receiver opens activity and custom pages or prompts for an
 * upgrade. Shared preference flags for the H5 path and the new-version state are the state shared
 * with the upgrade code, and resetDefaultVersion must run before the page is first loaded because
 * it can clear that path.
 */
package com.renroren.jrh;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.renroren.jrh.activity.activity.ActivityWebViewActivity;
import com.renroren.jrh.custom.activity.CustomWebViewActivity;
import com.renroren.jrh.login.activity.UnlockGesturePasswordActivity;
import com.renroren.jrh.login.activity.UserInputActivity;
import com.renroren.jrh.upgrade.UpgradeManager;
import com.renroren.jrh.utils.SharedPreferencesManager;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
	private static final String TAG = "MainActivity";
	private static final String BROADCAST_PERMISSION = "com.renroren.jrh.permission.BROADCAST";

	/**
	 * Time of the first back press in a double-press exit; -1 means no press is pending.
	 */
	private long backTimeStamp = -1;
	/**
	 * Set in onStop from whether the app process is still in the foreground, so onStart repeats
	 * the upgrade work only after a return from the background, not after leaving another screen
	 * of this app.
	 */
	private boolean isOnForeground = true;
	/**
	 * Keeps loadHtmlUrl from reloading the page unless it is forced.
	 */
	private boolean isLoad = false;
	private AlertDialog upgradeDialog = null;
	/**
	 * True between onStop and onStart; the receiver uses it to skip the upgrade dialog while the
	 * screen is not visible.
	 */
	private boolean activityStop = false;

	private UpgradeManager upgradeManager = null;

	/**
	 * One worker runs upgrade tasks one at a time, in the order they were queued.
	 */
	private final ExecutorService threadPool = Executors
			.newFixedThreadPool(1);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs before startOtherActivity because it may clear the H5 path that loadHtmlUrl reads.
		resetDefaultVersion();

		registerBroadcastReceiver();

		// Clears the new-version flag at each launch, so the flag is not carried over from a
		// previous run.
		SharedPreferencesManager.getInstance().updateBooleanValue(
				SharedPreferencesManager.SHAREDPREFERENCES_KEY_HAVANEWVERSION, false);
		startOtherActivity();

		upgradeManager = new UpgradeManager(this);
		// The upgrade work runs off the main thread.
		threadPool.execute(new UpgradeThread());

	}


	@Override
	protected void onNewIntent(Intent intent) {
		// A caller returning to this activity can set isNeedLoad to have the page loaded; if the
		// page is already loaded, the call does nothing.
		if (intent != null) {
			boolean isNeedLoad = intent.getBooleanExtra("isNeedLoad", false);
			if (isNeedLoad) {
				loadHtmlUrl(false);
			}
		}
		super.onNewIntent(intent);
	}

	/**
	 * Reads stored flags to pick the first screen. For example, when it is not the first run, a
	 * gesture is set and a token exists, the unlock screen opens. When a mobile number and a token
	 * exist, password input opens without a back button. Otherwise the page loads. In the first
	 * two branches the page is not loaded here.
	 */
	private void startOtherActivity() {
		boolean isFirstRun = SharedPreferencesManager.getInstance()
				.getBooleanValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_ISFIRSTRUN, true);
		boolean isSetGesture = SharedPreferencesManager.getInstance()
				.getBooleanValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_ISSETGESTURE, false);
		String mobile = SharedPreferencesManager.getInstance().getStringValue(
				SharedPreferencesManager.SHAREDPREFERENCES_KEY_USERMOBILE, "");
		String token = SharedPreferencesManager.getInstance().getStringValue(
				SharedPreferencesManager.SHAREDPREFERENCES_KEY_TOKEN, "");
		if (!isFirstRun) {
			if (isSetGesture&&!token.isEmpty()) {
				// 解锁界面
				Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_bottom_out);
			} else if(!mobile.isEmpty()&&!token.isEmpty()){
				// 密码输入界面
				Intent intent = new Intent(this, UserInputActivity.class);
				intent.putExtra("isShowBack", false);
				startActivity(intent);
				overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_bottom_out);
			}else {
				// 加载 h5 主页
				loadHtmlUrl(false);
			}
		} else {
			//是第一次启动
			// 加载 h5 主页
			SharedPreferencesManager.getInstance().updateBooleanValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_ISFIRSTRUN, false);
			loadHtmlUrl(false);
		}
	}

	/**
	 * 加载 主页面
	 * isForce : 是否强制刷新
	 */
	private void loadHtmlUrl(boolean isForce) {
		// isLoad is set even when the fallback launchUrl is used, so a later unforced call does
		// not switch to a newer local index.html.
		if (!isLoad||isForce) {
			String htmlPath = SharedPreferencesManager.getInstance()
					.getStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_HTMLPATH, "");
			if (!htmlPath.isEmpty()) {
				// For example, a path of /x/www gives /x/www/index.html, which is loaded as a file
				// URI only if it exists.
				String indexUrl = htmlPath + File.separator + "index.html";
				File indexFile = new File(indexUrl);
				if (indexFile.exists()) {
					URI uri = indexFile.toURI();
					loadUrl(uri.toString());
				} else {
					loadUrl(this.launchUrl);
				}
			} else {
				loadUrl(this.launchUrl);
			}

			isLoad = true;
		}
	}

	@Override
	protected void onStart() {
		this.activityStop = false;
		// When returning from the background, a pending new version is shown at once; otherwise
		// another check is queued only when UpgradeManager allows it.
		if (isOnForeground==false) {
			// 是否UI层更新
			boolean haveNewVersion = SharedPreferencesManager.getInstance()
					.getBooleanValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_HAVANEWVERSION, false);

			if (haveNewVersion) {
				// 显示 升级提示
				this.showAlert();
			} else{
				if (UpgradeManager.isStartUpgradeCheck()) {
					threadPool.execute(new UpgradeThread());
				}
			}
			isOnForeground = true;
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();	
		this.activityStop = true;
		// Checked after super.onStop. If another screen of this app is on top, the process still
		// counts as foreground.
		isOnForeground = isAppOnForeground();
	}

	@Override
	public void onDestroy() {
		// Lets a queued upgrade task finish, but accepts no new ones.
		threadPool.shutdown();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {

		// For example, a press at 10000 ms shows the tip. A press at 12000 ms is within 3000 ms
		// and exits. A press at 14000 ms instead is more than 3000 ms later, so it shows the tip
		// again and restarts the window.
		if (backTimeStamp == -1
				|| (System.currentTimeMillis() - backTimeStamp) > 3000) {
			backTimeStamp = System.currentTimeMillis();
			Toast.makeText(MainActivity.this, this.getString(R.string.exit_tip),
					Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
			
			// The receiver is unregistered here, on the exit path, before finish.
			unregisterReceiver(this.mBroadcastReceiver);
			
			this.finish();
		}
	}

	class UpgradeThread implements Runnable {

		@Override
		public void run() {
			// upgradeManager is assigned in onCreate before the first task is queued.
			if (upgradeManager!=null) {
				upgradeManager.startUpgrade();
			}				
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * App是否在前台
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		// Returns true only for a process named after the package with foreground importance. A
		// null list counts as not in the foreground.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The same receiver is registered once for each of the three actions. Only senders holding
	 * BROADCAST_PERMISSION are delivered, and the null handler means delivery on the main thread.
	 */
	public void registerBroadcastReceiver() {
		// 注册接收升级、活动页面、自定义页面的广播，只接收持有本应用签名权限的发送方
		IntentFilter intentfilter = new IntentFilter("action_upgrade");
		this.registerReceiver(this.mBroadcastReceiver, intentfilter, BROADCAST_PERMISSION, null);

		IntentFilter activityIntentFilter = new IntentFilter("action_activity");
		this.registerReceiver(this.mBroadcastReceiver, activityIntentFilter, BROADCAST_PERMISSION, null);

		IntentFilter customIntentFilter = new IntentFilter("action_custom");
		this.registerReceiver(this.mBroadcastReceiver, customIntentFilter, BROADCAST_PERMISSION, null);

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			
			String action = intent.getAction();
			// The extras are passed on unchanged, so a missing url, title or htmldata reaches the
			// target screen as null.
			if (action.equals("action_activity")) {
				// 打开活动页面
				String url = intent.getStringExtra("activityurl");
				Intent launchIntent = new Intent(MainActivity.this,
						ActivityWebViewActivity.class);
				launchIntent.putExtra("activityurl", url);
				MainActivity.this.startActivity(launchIntent);

				
				MainActivity.this.overridePendingTransition(
						R.anim.push_bottom_in, R.anim.push_bottom_out);
			} else if (action.equals("action_custom")) {
				// 自定义H5页面
				String url = intent.getStringExtra("activityurl");
				String title = intent.getStringExtra("title");
				String htmldata = intent.getStringExtra("htmldata");
				Intent launchIntent = new Intent(MainActivity.this,
						CustomWebViewActivity.class);
				launchIntent.putExtra("activityurl", url);
				launchIntent.putExtra("title", title);
				launchIntent.putExtra("htmldata", htmldata);
				MainActivity.this.startActivity(launchIntent);

				
				MainActivity.this.overridePendingTransition(
						R.anim.push_bottom_in, R.anim.push_bottom_out);
			} else if (action.equals("action_upgrade")) {
				// 提示用户版本升级
				if (!MainActivity.this.activityStop) {
					MainActivity.this.showAlert();
				}
			}

		}
	};

	private void showAlert() {
		// The flag is read again here, so a broadcast that arrives after the flag was cleared
		// shows nothing.
		boolean haveNewVersion = SharedPreferencesManager.getInstance()
				.getBooleanValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_HAVANEWVERSION, false);
		if (haveNewVersion) {
			boolean isForce = SharedPreferencesManager.getInstance()
					.getBooleanValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_UPGRADISFORCE, false);
			// The force layout is the default, and the normal layout is used only when the force
			// flag is false.
			int layoutId = R.layout.upgradeview_force;
			if (!isForce) {
				layoutId = R.layout.upgradeview;
				
			}
			
			// A dialog that is already showing is kept, so repeated broadcasts do not stack
			// dialogs.
			if ((upgradeDialog == null )|| !upgradeDialog.isShowing()) {
				upgradeDialog = new AlertDialog.Builder(MainActivity.this)
						.create();
				upgradeDialog.setCanceledOnTouchOutside(false);
				upgradeDialog.show();

				// The content view is set after show(), on the dialog's window.
				upgradeDialog.getWindow().setContentView(
						layoutId);

				View btnView = upgradeDialog.getWindow().findViewById(
						R.id.upgradeleft);
				// If a button is not in the chosen layout, it gets no listener.
				if (btnView != null) {
					btnView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							upgradeDialog.dismiss();
						}
					});
				}

				btnView = upgradeDialog.getWindow().findViewById(
						R.id.upgraderight);
				if (btnView != null) {
					btnView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

				
							// Forces a reload so a newly stored H5 path takes effect, then clears
							// the flag so the prompt does not come back.
							loadHtmlUrl(true);

							SharedPreferencesManager.getInstance()
									.updateBooleanValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_HAVANEWVERSION,
											false);
							upgradeDialog.dismiss();
						}
					});
				}
			}
		}
	}

	/**
	 * 本地 H5 版本号为空或不高于内置版本时，重置为内置 H5 版本
	 */
	private void resetDefaultVersion() {
		String localUiVerCode = SharedPreferencesManager.getInstance()
				.getStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_UPGRADE_VERSIONCODE, "");
		if (localUiVerCode.isEmpty()) {
			SharedPreferencesManager.getInstance().updateStringValue(
					SharedPreferencesManager.SHAREDPREFERENCES_KEY_HTMLPATH, "");
			SharedPreferencesManager.getInstance().updateBooleanValue(
					SharedPreferencesManager.SHAREDPREFERENCES_KEY_HAVANEWVERSION, false);
			SharedPreferencesManager.getInstance().updateStringValue(
					SharedPreferencesManager.SHAREDPREFERENCES_KEY_UPGRADE_VERSIONCODE,
					SharedPreferencesManager.SHAREDPREFERENCES_VALUE_UPGRADE_DEFAULTVERSIONCODE);
		} else {
			// For example, a stored code of 3 with a built-in code of 5 resets to the built-in
			// page, while 7 keeps the downloaded one. A non-numeric stored code makes
			// Integer.valueOf throw NumberFormatException.
			Integer localVerCode = Integer.valueOf(localUiVerCode);
			Integer defaultVerCode = Integer.valueOf(SharedPreferencesManager.SHAREDPREFERENCES_VALUE_UPGRADE_DEFAULTVERSIONCODE);
			if (localVerCode <= defaultVerCode) {
				SharedPreferencesManager.getInstance().updateStringValue(
						SharedPreferencesManager.SHAREDPREFERENCES_KEY_HTMLPATH, "");
				SharedPreferencesManager.getInstance().updateBooleanValue(
						SharedPreferencesManager.SHAREDPREFERENCES_KEY_HAVANEWVERSION, false);
				SharedPreferencesManager.getInstance().updateStringValue(
						SharedPreferencesManager.SHAREDPREFERENCES_KEY_UPGRADE_VERSIONCODE,
						SharedPreferencesManager.SHAREDPREFERENCES_VALUE_UPGRADE_DEFAULTVERSIONCODE);
			}
		}
	}
}
