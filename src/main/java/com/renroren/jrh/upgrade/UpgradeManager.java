/*
 * Checks the server for a newer packaged HTML UI, downloads it as a zip, checks its size and MD5,
 * and unpacks it under the app's files/version directory. When the result has an index.html it
 * records the new path and version and broadcasts "action_upgrade". startUpgrade calls
 * checkUpgrade, downloadVersion and fileIsValidity in that order and stops at the first false.
 * These steps share upgradeModule, which parseUpgradeInfo fills, and downloadZipPathFileName,
 * which downloadVersion sets. isStartUpgradeCheck lets callers limit checks by the time that
 * saveCurrentDate records.
 */
package com.renroren.jrh.upgrade;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renroren.jrh.upgrade.dto.UpgradeModule;
import com.renroren.jrh.utils.FileUtil;
import com.renroren.jrh.utils.HttpClient;
import com.renroren.jrh.utils.Md5Util;
import com.renroren.jrh.utils.SharedPreferencesManager;
import com.renroren.jrh.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeManager {
	private Context context = null;
	private String downloadZipPathFileName = null;// 下载的压缩包路径及文件名
	private String TAG = "UpgradeManager";
	/**
	 * Filled in place by parseUpgradeInfo and kept between runs, so a field absent from a later
	 * response keeps its earlier value.
	 */
	private UpgradeModule upgradeModule = new UpgradeModule();
	/**
	 * Set for the length of a run and reset on every return path, so a call made while it is true
	 * returns at once.
	 */
	private boolean isChecking = false;

	public UpgradeManager(Context context) {
		this.context = context;
	}

	public void startUpgrade() {
		if (context == null) {
			return;
		}
		if (isChecking == true) {
			return;
		}

		isChecking = true;

		if (!checkUpgrade()) {
			isChecking = false;
			return;
		}

		if (!downloadVersion()) {
			isChecking = false;
			return;
		}

		if (!fileIsValidity()) {
			isChecking = false;
			return;
		}

		try {
			File zipFile = new File(downloadZipPathFileName);

			// For versionCode "12" this gives <filesDir>/version/ui-mobile-12, which sits beside
			// the zip's own directory.
			String destPath = context.getFilesDir() + File.separator + "version" + File.separator + "ui-mobile-"
					+ upgradeModule.getVersionCode();

			ZipUtils.upZipFile(zipFile, destPath);
			// The zip is deleted after unpacking even when index.html turns out to be missing.
			zipFile.delete();
			File indexFile = new File(destPath + File.separator + "index.html");
			// Preferences change and the broadcast goes out only when the unpacked tree has
			// index.html. Otherwise the previous HTML path stays in use.
			if (indexFile.exists()) {
				SharedPreferencesManager.getInstance().updateStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_HTMLPATH, destPath);
				SharedPreferencesManager.getInstance().updateStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_UPGRADE_VERSIONCODE, upgradeModule.getVersionCode());

				SharedPreferencesManager.getInstance().updateBooleanValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_HAVANEWVERSION, true);
				
				SharedPreferencesManager.getInstance().updateBooleanValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_UPGRADISFORCE, upgradeModule.getIsForce());
				
				saveCurrentDate();
				
				Intent mIntent = new Intent("action_upgrade");
				context.sendBroadcast(mIntent);
			}

		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}

		isChecking = false;
	}

	/**
	 * True when the server version is above both the stored and the bundled default version, and
	 * either no test list is given or the stored phone is on it.
	 */
	private boolean checkUpgrade() {
		try {
			String urlAddr = "https://m.app.example/jrrest/appmanager/version";
			JSONObject returnJson = HttpClient.sendGet(urlAddr);
			if (returnJson == null) {
				return false;
			}
			parseUpgradeInfo(returnJson);

			if (!isValidity(upgradeModule)) {
				return false;
			}

			String versionCode = SharedPreferencesManager.getInstance().getStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_UPGRADE_VERSIONCODE, "");

			// the bundled html version is the lower bound for the stored version
			if (versionCode.isEmpty()) {
				versionCode = SharedPreferencesManager.SHAREDPREFERENCES_VALUE_UPGRADE_DEFAULTVERSIONCODE;
				SharedPreferencesManager.getInstance().updateStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_UPGRADE_VERSIONCODE, versionCode);
			} else {
				// Non-numeric stored or server version strings make Integer.valueOf throw
				// NumberFormatException, and that exception is not among those caught here.
				Integer localVerCode = Integer.valueOf(versionCode);
				Integer defaultVerCode = Integer.valueOf(SharedPreferencesManager.SHAREDPREFERENCES_VALUE_UPGRADE_DEFAULTVERSIONCODE);
				// A stored version at or below the default is raised to the default. With a stored
				// 3 and a default of 5, 5 is written back and used.
				if (localVerCode <= defaultVerCode) {
					versionCode = SharedPreferencesManager.SHAREDPREFERENCES_VALUE_UPGRADE_DEFAULTVERSIONCODE;
					SharedPreferencesManager.getInstance().updateStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_UPGRADE_VERSIONCODE, versionCode);
				}
			}

			Integer localVerCode = Integer.valueOf(versionCode);
			Integer serverVerCode = Integer.valueOf(upgradeModule.getVersionCode());

			// With a local 5, a server 6 continues and a server 5 or lower stops the upgrade.
			if (serverVerCode <= localVerCode) {
				return false;
			}

			if (isTestUpgrade(upgradeModule)) {
				String mobile = SharedPreferencesManager.getInstance().getStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_USERMOBILE, "");

				if (mobile.isEmpty()) {
					return false;
				} else {
					// Entries are split on commas without trimming, so in "a, b" the second entry
					// keeps its leading space and cannot match a stored phone.
					String[] mobiles = upgradeModule.getTestMobile().split("\\,");
					for (int i = 0; i < mobiles.length; i++) {
						String testMobile = mobiles[i];
						if (testMobile.equalsIgnoreCase(mobile)) {
							return true;
						}
					}
					return false;
				}
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.toString());
			return false;
		} catch (KeyManagementException e) {
			Log.e(TAG, e.toString());
			return false;
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Builds <filesDir>/version/ui-mobile-<versionCode>.zip, creates the directory when absent,
	 * and is true only when HttpClient.downloadFile reports success.
	 */
	private boolean downloadVersion() {
		boolean isSucess = false;
		if (upgradeModule == null || upgradeModule.getUrl().isEmpty() || upgradeModule.getVersionCode().isEmpty()) {
			return isSucess;
		}
		String path = context.getFilesDir().getPath();
		String zipFileName = "ui-mobile-" + upgradeModule.getVersionCode() + ".zip";
		String zipPath = path + File.separator + "version" + File.separator;
		File zipDir = new File(zipPath);
		if (!zipDir.exists()) {
			zipDir.mkdirs();
		}

		// Recorded before the download, so fileIsValidity and startUpgrade read this path even if
		// the transfer fails.
		downloadZipPathFileName = zipPath + zipFileName;

		try {
			if (HttpClient.downloadFile(upgradeModule.getUrl(), downloadZipPathFileName)) {
				isSucess = true;
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.toString());
		} catch (KeyManagementException e) {
			Log.e(TAG, e.toString());
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
		return isSucess;
	}

	/**
	 * Reads the "ui-android" object. A missing key makes get or getString throw, the exception is
	 * logged, and later fields are skipped while earlier ones keep their new values. force "1"
	 * sets the upgrade as forced, and any other value clears it.
	 */
	private void parseUpgradeInfo(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		try {
			JSONObject androidJson = (JSONObject)jsonObject.get("ui-android");
			if (androidJson != null) {
				String value = androidJson.getString("testMobile");
				if (value != null) {
					upgradeModule.setTestMobile(value);
				}

				value = androidJson.getString("fileSize");
				if (value != null) {
					upgradeModule.setFileSize(value);
				}

				value = androidJson.getString("versionName");
				if (value != null) {
					upgradeModule.setVersionName(value);
				}

				value = androidJson.getString("url");
				if (value != null) {
					upgradeModule.setUrl(value);
				}

				value = androidJson.getString("versionCode");
				if (value != null) {
					upgradeModule.setVersionCode(value);
				}

				value = androidJson.getString("md5");
				if (value != null) {
					upgradeModule.setMd5(value);
				}

				value = androidJson.getString("force");

				if (value != null) {
					if (value.equalsIgnoreCase("1")) {
						upgradeModule.setIsForce(true);
					} else {
						upgradeModule.setIsForce(false);
					}
				}
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Requires non-empty versionCode, versionName, url, md5 and fileSize. testMobile and force are
	 * optional.
	 */
	private boolean isValidity(UpgradeModule upgradeModule) {
		if (upgradeModule == null) {
			return false;
		}

		if (upgradeModule.getVersionCode() == null || upgradeModule.getVersionCode().isEmpty()) {
			return false;
		}

		if (upgradeModule.getVersionName() == null || upgradeModule.getVersionName().isEmpty()) {
			return false;
		}

		if (upgradeModule.getUrl() == null || upgradeModule.getUrl().isEmpty()) {
			return false;
		}

		if (upgradeModule.getMd5() == null || upgradeModule.getMd5().isEmpty()) {
			return false;
		}

		if (upgradeModule.getMd5() == null || upgradeModule.getMd5().isEmpty()) {
			return false;
		}

		if (upgradeModule.getFileSize() == null || upgradeModule.getFileSize().isEmpty()) {
			return false;
		}
		return true;
	}

	private boolean isTestUpgrade(UpgradeModule upgradeModule) {
		if (upgradeModule == null) {
			return false;
		}

		if (upgradeModule.getTestMobile() == null || upgradeModule.getTestMobile().isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * True only when the zip exists, its length equals fileSize parsed as a long, and its MD5
	 * matches ignoring case. For fileSize "1024", a 1024-byte file goes on to the MD5 check and
	 * any other length fails.
	 */
	private boolean fileIsValidity() {
		boolean isSucess = false;
		if (downloadZipPathFileName == null || downloadZipPathFileName.isEmpty()) {
			return isSucess;
		}

		if (upgradeModule == null) {
			return isSucess;
		}

		File zipFile = new File(downloadZipPathFileName);
		if (zipFile.exists()) {
			long fileSise = FileUtil.getFileSize(downloadZipPathFileName);
			if (fileSise == Long.valueOf(upgradeModule.getFileSize())) {
				String fildMd5 = Md5Util.md5sum(downloadZipPathFileName);
				if (fildMd5.equalsIgnoreCase(upgradeModule.getMd5())) {
					isSucess = true;
				}
			}
		}
		return isSucess;
	}
	
	/**
	 * Stores epoch milliseconds as a string, and it is called only after a successful install.
	 */
	private void saveCurrentDate() {
		String strTime = String.valueOf(System.currentTimeMillis());
		SharedPreferencesManager.getInstance().updateStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_UPGRADETIME, strTime);
	}
	
	/**
	 * True when no time is stored or more than 86400000 ms have passed. A saved 1000 with a
	 * current 86401001 gives a gap of 86400001 and a new check, while a gap of exactly 86400000
	 * gives none.
	 */
	public static boolean isStartUpgradeCheck() {
		boolean isNeedCheck = true;
		String strTime = SharedPreferencesManager.getInstance().getStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_UPGRADETIME, "");
		if (!strTime.isEmpty()) {
			long currentTime = System.currentTimeMillis();
			long prevTime = Long.valueOf(strTime);
			// check at most once every 24 hours
			if (currentTime - prevTime > 86400000L) {
				isNeedCheck = true;
			}
			else {
				isNeedCheck = false;
			}
		}
		return isNeedCheck;
	}
}
