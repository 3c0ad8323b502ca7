/*
 * Serializable bean that describes an application version: its ids, name, description, version
 * code and name, and URLs for the download and the icon. It has only setters, so the values leave
 * the object through default serialization rather than through getters in this class.
 */
package br.com.ralvelio.a900.vo.response;

import java.io.Serializable;

public class GetLatestAppVersionResponseData implements Serializable {

	/**
	 * This and versionCode are Integer rather than int, so they stay null when absent instead of
	 * defaulting to 0.
	 */
	private Integer appId;
	private String applicationId;
	private String description;
	private String downloadURL;
	private String iconImageURL;
	private String name;
	private Integer versionCode;
	private String versionName;

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public void setIconImageURL(String iconImageURL) {
		this.iconImageURL = iconImageURL;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
