/*
 * Carries the details of an available upgrade: version name and code, download url, file size,
 * md5, testMobile and whether it is forced. Every value except isForce is a string.
 */
package com.renroren.jrh.upgrade.dto;

public class UpgradeModule {
	private String testMobile;
	private String fileSize;
	private String versionName;
	private String url;
	/**
	 * Stored as text, so comparing versions needs parsing first. A string comparison would put
	 * "10" before "9".
	 */
	private String versionCode;
	private String md5;
	private boolean isForce;

	public String getTestMobile() {
		return testMobile;
	}

	public void setTestMobile(String testMobile) {
		this.testMobile = testMobile;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public boolean getIsForce() {
		return isForce;
	}

	public void setIsForce(boolean isForce) {
		this.isForce = isForce;
	}
}
