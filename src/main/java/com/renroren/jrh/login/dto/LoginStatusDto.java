/*
 * Holds the fields of a login status answer, all as strings. It has setters for all ten fields but
 * getters for only four of them: response code, token, unlock time and remain count.
 */
package com.renroren.jrh.login.dto;

public class LoginStatusDto {
	private String responseCode;
	private String responseMessage;
	private String lastLoginTime;
	private String mobile;
	private String realName;
	private String token;
	private String userID;
	private String userName;
	private String unlockTime;
	/**
	 * Kept as text even though it holds a count. A caller that needs the number must parse it and
	 * handle a null or non-numeric value.
	 */
	private String remainCount;

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUnlockTime() {
		return unlockTime;
	}

	public void setUnlockTime(String unlockTime) {
		this.unlockTime = unlockTime;
	}

	public String getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(String remainCount) {
		this.remainCount = remainCount;
	}
}
