/*
 * Reply to the update check: the newest version name and its download URL.
 */
package com.galbetra.app.taxi.model;

public class VersionInfo {
	private String Version;
	private String Url;

	public VersionInfo() {
	}

	public String getVersion() {
		return Version;
	}

	public String getUrl() {
		return Url;
	}
}
