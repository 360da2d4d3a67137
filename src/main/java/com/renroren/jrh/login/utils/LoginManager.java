/*
 * Keeps the signed-in user's phone, AES-encrypted password and token in the shared preferences
 * singleton, and sends the login request to the server. saveLoginInfo parses a JSON string,
 * encrypts the password, stores all three values and posts a message to the application handler.
 * getLoginInfo and the no-argument login read the values back and decrypt the password. Both login
 * overloads choose loginHttp or loginHttps by the URL scheme, and those two map the response into
 * a LoginStatusDto through getJsonString and checkValue. A holder class supplies the single
 * instance, and readResolve returns that same instance after deserialization.
 */
package com.renroren.jrh.login.utils;

import android.os.Message;

import com.renroren.jrh.RenrorenApplication;
import com.renroren.jrh.login.dto.LoginStatusDto;
import com.renroren.jrh.utils.AES;
import com.renroren.jrh.utils.HttpClient;
import com.renroren.jrh.utils.HttpsClientUtil;
import com.renroren.jrh.utils.SharedPreferencesManager;

import java.io.IOException;
import java.io.Serializable;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton: the constructor is private, so every caller goes through getInstance.
 */
public class LoginManager implements Serializable {
	/**
	 * Reset to null at the start of each login call and exposed through getUnlockTime.
	 */
	private String unlockTime = null;
	
	private LoginManager() {
		
	}
	
	/**
	 * The JVM initializes the holder class on the first getInstance call and only once, so the
	 * instance is created lazily with no explicit locking.
	 */
	private static class SingletonHolder {
		static final LoginManager INSTANCE = new LoginManager();
	}
	
	public static LoginManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	public enum LoginStatus {
		LOGIN_STATUS_SUCCESS,
		LOGIN_STATUS_FAILED,
		LOGIN_STATUS_LOCKED,
	}

	public String getUnlockTime() {
		return unlockTime;
	}

	/**
	 * Deserialization hands back the existing singleton instead of the freshly read copy, so
	 * callers keep sharing one object and its unlockTime.
	 */
	private Object readResolve() {
		return getInstance();
	}
	
	/**
	 * Returns true only when phone, password and token are all present and non-empty and the
	 * encrypted password is non-empty. A missing key makes getString throw, and the catch turns
	 * that into false with nothing stored.
	 */
	public boolean saveLoginInfo(String loginInfo) {
		boolean isSucess = false;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(loginInfo);
			String userMobile = jsonObject.getString("phone");
			String userPasswd = jsonObject.getString("password");
			String token = jsonObject.getString("token");
			
			if (userMobile == null || userMobile.isEmpty()) {
				return isSucess;
			}
			
			if (userPasswd == null || userPasswd.isEmpty()) {
				return isSucess;
			}
			
			if (token == null || token.isEmpty()) {
				return isSucess;
			}
			
			AES aes = new AES();
			userPasswd = aes.encrypt(userPasswd.getBytes());
			if (!userPasswd.isEmpty()) {
				String userMobileSrc = SharedPreferencesManager.getInstance().getStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_USERMOBILE, "");
				// A login by the same phone as the stored one keeps the gesture setup and only
				// clears the need-update flag. A first login, where the stored phone is "", or a
				// different phone asks for a new gesture and marks none as set.
				if (!userMobileSrc.isEmpty() && ((!userMobileSrc.isEmpty() && userMobileSrc.equals(userMobile)))) {
					SharedPreferencesManager.getInstance().updateBooleanValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_NEEDUPDATEGESTURE, false);
				}
				else {
					SharedPreferencesManager.getInstance().updateBooleanValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_NEEDUPDATEGESTURE, true);
					SharedPreferencesManager.getInstance().updateBooleanValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_ISSETGESTURE, false);
				}
				// The new phone is written only after the comparison above, because that
				// comparison needs the previous user's phone.
				SharedPreferencesManager.getInstance().updateStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_USERMOBILE, userMobile);
				SharedPreferencesManager.getInstance().updateStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_UESRPASSWD, userPasswd);
				SharedPreferencesManager.getInstance().updateStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_TOKEN, token);
				
				// notify the application that the login state changed
				Message startActivityMsg = new Message();
				startActivityMsg.what = RenrorenApplication.STARTGUESTUREACTIVITY;
				RenrorenApplication.getInstance().appMsgHandle.sendMessage(startActivityMsg);
				
				// Success is reported only after the three values are stored and the message has
				// been posted.
				isSucess = true;
			}
		} catch (JSONException e) {
			
		}
		return isSucess;
	}
	
	/**
	 * Clears only the token. Phone and encrypted password stay, so isAutoLogin turns false while
	 * login() can still sign in with the stored credentials.
	 */
	public void deleteLoginInfo() {
		SharedPreferencesManager.getInstance().updateStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_TOKEN, "");
	}
	
	/**
	 * Returns an empty JSON object when no password is stored. Otherwise it holds phone, the
	 * decrypted password and token, and token may be "".
	 */
	public JSONObject getLoginInfo() {
		JSONObject jsonObject = new JSONObject();
		String userMobile = SharedPreferencesManager.getInstance().getStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_USERMOBILE, "");
		String userPassword = SharedPreferencesManager.getInstance().getStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_UESRPASSWD, "");
		String token = SharedPreferencesManager.getInstance().getStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_TOKEN, "");
		if (!(userPassword == null || userPassword.isEmpty())) {
			AES aes = new AES();
			userPassword = aes.decrypt(userPassword);
			try {
				jsonObject.put("phone", userMobile);
				jsonObject.put("password", userPassword);
				jsonObject.put("token", token);
			} catch (JSONException e) {
				
			}
		}
		return jsonObject;
	}
	/**
	 * True exactly when a non-empty token is stored.
	 */
	public boolean isAutoLogin() {
		boolean isAuto = true;
		String loginToken = SharedPreferencesManager.getInstance().getStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_TOKEN, "");
		if (loginToken.isEmpty()) {
			isAuto = false;
		}
		return isAuto;
	}
	
	/**
	 * Returns null when the request body cannot be built, when sendPost returns null, or on any
	 * JSON, I/O or TLS setup exception. Otherwise every DTO field is set, and a missing key gives
	 * "".
	 */
	public LoginStatusDto loginHttps(String userMobile, String userPassWord) {
		LoginStatusDto loginStatusDto = null;
		JSONObject data = new JSONObject();
		try {
			data.put("phone", userMobile);
			data.put("password", userPassWord);
		} catch (JSONException e) {
			return loginStatusDto;
		}
		try {
			String urlAddr = "https://m.app.example/jrrest/users/login";
			JSONObject returnJson = HttpsClientUtil.sendPost(urlAddr, data);
			if (returnJson == null) {
				loginStatusDto = null;
			} else {
				loginStatusDto = new LoginStatusDto();
				loginStatusDto.setResponseCode(checkValue(getJsonString(returnJson, "responseCode")));
				loginStatusDto.setResponseMessage(checkValue(getJsonString(returnJson, "responseMessage")));
				// getJSONObject throws when "content" is absent, so such a response ends in the
				// catch below and the method returns null.
				JSONObject jsonContent = returnJson.getJSONObject("content");
				if (jsonContent != null) {
					loginStatusDto.setLastLoginTime(checkValue(getJsonString(jsonContent, "lastLoginTime")));
					loginStatusDto.setMobile(checkValue(getJsonString(jsonContent, "mobile")));
					loginStatusDto.setRealName(checkValue(getJsonString(jsonContent, "realName"))); 
					loginStatusDto.setToken(checkValue(getJsonString(jsonContent, "token")));
					loginStatusDto.setUserID(checkValue(getJsonString(jsonContent, "userId"))); 
					loginStatusDto.setUserName(checkValue(getJsonString(jsonContent, "userName"))); 
					loginStatusDto.setUnlockTime(checkValue(getJsonString(jsonContent, "unlockTime")));
					loginStatusDto.setRemainCount(checkValue(getJsonString(jsonContent, "remainCount")));
					// Only a non-empty token replaces the stored one, so a response without a
					// token leaves the earlier token in place.
					if (!loginStatusDto.getToken().isEmpty()) {
						SharedPreferencesManager.getInstance().updateStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_TOKEN, loginStatusDto.getToken());
					}
				}
			}
		} catch (JSONException e) {
			loginStatusDto = null;
		} catch (IOException e) {
			loginStatusDto = null;
		} catch (NoSuchAlgorithmException e) {
			loginStatusDto = null;
		} catch (KeyManagementException e) {
			loginStatusDto = null;
		}
		return loginStatusDto;
	}
	/**
	 * Same request and response mapping as loginHttps but sent through HttpClient, and the
	 * returned token is not stored here.
	 */
	public LoginStatusDto loginHttp(String userMobile, String userPassWord) {
		LoginStatusDto loginStatusDto = null;
		JSONObject data = new JSONObject();
		try {
			data.put("phone", userMobile);
			data.put("password", userPassWord);
		} catch (JSONException e) {
			return loginStatusDto;
		}
		try {
			String urlAddr = "https://m.app.example/jrrest/users/login";
			JSONObject returnJson = HttpClient.sendPost(urlAddr, data);
			if (returnJson == null) {
				loginStatusDto = null;
			} else {
				loginStatusDto = new LoginStatusDto();
				loginStatusDto.setResponseCode(checkValue(getJsonString(returnJson, "responseCode")));
				loginStatusDto.setResponseMessage(checkValue(getJsonString(returnJson, "responseMessage")));
				JSONObject jsonContent = returnJson.getJSONObject("content");
				if (jsonContent != null) {
					loginStatusDto.setLastLoginTime(checkValue(getJsonString(jsonContent, "lastLoginTime")));
					loginStatusDto.setMobile(checkValue(getJsonString(jsonContent, "mobile")));
					loginStatusDto.setRealName(checkValue(getJsonString(jsonContent, "realName"))); 
					loginStatusDto.setToken(checkValue(getJsonString(jsonContent, "token")));
					loginStatusDto.setUserID(checkValue(getJsonString(jsonContent, "userId"))); 
					loginStatusDto.setUserName(checkValue(getJsonString(jsonContent, "userName"))); 
					loginStatusDto.setUnlockTime(checkValue(getJsonString(jsonContent, "unlockTime")));
					loginStatusDto.setRemainCount(checkValue(getJsonString(jsonContent, "remainCount")));
				}
			}
		} catch (JSONException e) {
			loginStatusDto = null;
		} catch (IOException e) {
			loginStatusDto = null;
		} catch (NoSuchAlgorithmException e) {
			loginStatusDto = null;
		} catch (KeyManagementException e) {
			loginStatusDto = null;
		}
		return loginStatusDto;
	}
	/**
	 * Signs in with the stored credentials. It returns null without any request when phone or
	 * password is empty, or when decryption yields an empty string.
	 */
	public LoginStatusDto login() {
		LoginStatusDto loginStatusDto = null;
		unlockTime = null;
		String userMobile = SharedPreferencesManager.getInstance().getStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_USERMOBILE, "");
		String userPassWord = SharedPreferencesManager.getInstance().getStringValue(SharedPreferencesManager.SHAREDPREFERENCES_KEY_UESRPASSWD, "");
		if (userMobile.isEmpty()) {
			return loginStatusDto;
		}
		if (userPassWord.isEmpty()) {
			return loginStatusDto;
		}
		AES aes = new AES();
		userPassWord = aes.decrypt(userPassWord);
		if (userPassWord.isEmpty()) {
			return loginStatusDto;
		}
		String urlAddr = "https://m.app.example/jrrest/users/login";
		
		if (urlAddr.startsWith("http://")) {
			loginStatusDto = loginHttp(userMobile, userPassWord);
		} else {
			loginStatusDto = loginHttps(userMobile, userPassWord);
		}
		return loginStatusDto;
	}	
	
	/**
	 * Same dispatch as login(), but with a plain password from the caller and no empty checks
	 * before the request.
	 */
	public LoginStatusDto login(String userMobile, String userPassWord) {
		LoginStatusDto loginStatusDto = null;
		unlockTime = null;

		String urlAddr = "https://m.app.example/jrrest/users/login";
		
		if (urlAddr.startsWith("http://")) {
			loginStatusDto = loginHttp(userMobile, userPassWord);
		} else {
			loginStatusDto = loginHttps(userMobile, userPassWord);
		}
		return loginStatusDto;
	}
	
	/**
	 * Returns "" for a null object, a null or empty key, or a key that makes getString throw.
	 */
	private String getJsonString(JSONObject jsonObject, String value) {
		if (jsonObject == null) {
			return "";
		}
		if (value == null || value.isEmpty()) {
			return "";
		}
		String strVal = "";
		try {
			strVal = jsonObject.getString(value);
		} catch (JSONException e) {
			
		}
		return strVal;
	}
	
	/**
	 * Turns null into "", so DTO fields and the isEmpty check on the token never see null.
	 */
	private String checkValue(String value) {
		if (value == null || value.isEmpty()) {
			return "";
		}
		return value;
	}
}
