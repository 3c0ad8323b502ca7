/*
 * Bundles, for one acquirer id, four tables (aid, bin, brand and capk), each kept as a content
 * string plus a version string, in a serializable bean with plain accessors. Nothing here parses
 * the contents or compares versions; callers decide what the strings mean.
 */
package br.com.ralvelio.a900.internal.models;

import java.io.Serializable;

public class TerminalAcquirerTables implements Serializable {

	/**
	 * Defaults to 0 until set, so an instance that never had setAcquirerId called reports acquirer
	 * 0.
	 */
	private int acquirerId;
	/**
	 * Content and version are independent fields: updating one table's content does not touch its
	 * version, so callers must set both to keep a pair consistent.
	 */
	private String aidContent;
	private String aidVersion;
	private String binContent;
	private String binVersion;
	private String brandContent;
	private String brandVersion;
	private String capkContent;
	private String capkVersion;

	public int getAcquirerId() {
		return acquirerId;
	}

	public String getAidContent() {
		return aidContent;
	}

	public String getAidVersion() {
		return aidVersion;
	}

	public String getBinContent() {
		return binContent;
	}

	public String getBinVersion() {
		return binVersion;
	}

	public String getBrandContent() {
		return brandContent;
	}

	public String getBrandVersion() {
		return brandVersion;
	}

	public String getCapkContent() {
		return capkContent;
	}

	public String getCapkVersion() {
		return capkVersion;
	}

	public void setAcquirerId(int acquirerId) {
		this.acquirerId = acquirerId;
	}

	public void setAidContent(String aidContent) {
		this.aidContent = aidContent;
	}

	public void setAidVersion(String aidVersion) {
		this.aidVersion = aidVersion;
	}

	public void setBinContent(String binContent) {
		this.binContent = binContent;
	}

	public void setBinVersion(String binVersion) {
		this.binVersion = binVersion;
	}

	public void setBrandContent(String brandContent) {
		this.brandContent = brandContent;
	}

	public void setBrandVersion(String brandVersion) {
		this.brandVersion = brandVersion;
	}

	public void setCapkContent(String capkContent) {
		this.capkContent = capkContent;
	}

	public void setCapkVersion(String capkVersion) {
		this.capkVersion = capkVersion;
	}
}
