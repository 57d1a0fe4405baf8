/*
 * Holds update details read from a response string. The fields are set only when every check in
 * the constructor passes and "vc" is greater than the value h.a gives for the context. In every
 * other case callers see null strings and a version code of 0.
 */
package com.qe.zaa.update;

import a.e;
import a.h;
import a.k;
import a.m;

import android.content.Context;

import org.json.JSONObject;

public class AppUpdateInfo {
	private String versionName;
	private String updateTips;
	private String url;
	private int versionCode;
	public AppUpdateInfo(Context context, String data) {
		super();
		try {
			if (m.a(data)) {
				return;
			}
			JSONObject json = k.a(data);
			if (json == null) {
				return;
			}
			int ret = k.a(json, "c", 0);
			if (ret != 0) {
				return;
			}
			JSONObject value = k.a(json, "d", (JSONObject) null);
			if (value == null) {
				return;
			}
			String url = k.a(value, "url", (String) null);
			if (m.a(url)) {
				return;
			}
			int versionCode = k.a(value, "vc", 0);
			// Only a strictly greater code counts: with a "vc" of 12 and a result of 12, nothing
			// is set.
			if (versionCode > h.a(context)) {
				String versionName = k.a(value, "vn", (String) null);
				String updateTips = k.a(value, "tips", (String) null);
				this.setUpdateTips(updateTips);
				this.setUrl(url);
				this.setVersionCode(versionCode);
				this.setVersionName(versionName);
			}
		} catch (Throwable ee) {
			e.a(ee);
		}
	}
	
	/**
	 * Setters are package-private, so only code in this package can change the values after
	 * construction.
	 */
	void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
	void setUpdateTips(String updateTips) {
		this.updateTips = updateTips;
	}
	
	void setUrl(String url) {
		this.url = url;
	}
	
	public String getUpdateTips() {
		return updateTips;
	}

	public String getUrl() {
		return url;
	}

	public int getVersionCode() {
		return versionCode;
	}


	public String getVersionName() {
		return versionName;
	}

}
