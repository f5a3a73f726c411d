/*
 * Plain holder of three strings, each null until set; the timestamp is kept as text, so its format
 * is whatever the producer writes.
 */
package de.obvara.cloudsuite.gears.core.service.meta.api;

/**
 * The version of the running server: version, build and build timestamp.
 */
public class ResponseVersion {

	private String version;

	private String build;

	private String timestamp;

	public String getBuild() {
		return build;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getVersion() {
		return version;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
