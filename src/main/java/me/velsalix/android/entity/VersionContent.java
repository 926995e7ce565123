/*
 * Carries the newest version string and the address of its installation package.
 */
package me.velsalix.android.entity;

/**
 * Content of s=User/get_version: the newest version and where its APK is.
 */
public class VersionContent {
	/**
	 * Both fields are plain Strings with no parsing here, so any comparison with the installed
	 * version is done by the caller.
	 */
	private String app_version;
	private String app_url;

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}

	@Override
	public String toString() {
		return "VersionContent [app_version=" + app_version + ", app_url=" + app_url + "]";
	}
}
