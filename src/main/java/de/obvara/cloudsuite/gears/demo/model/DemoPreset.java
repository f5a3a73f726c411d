package de.obvara.cloudsuite.gears.demo.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A named set of settings the demo sends with its flows: per operation ("viewer", "signer",
 * "timestamper") the request parts ("args", "options", "configuration", "variables").
 */
public class DemoPreset {

	private String id;

	private Map<String, Object> settings = new HashMap<>();

	public DemoPreset() {
		super();
	}

	public DemoPreset(String id, Map<String, Object> settings) {
		this.id = id;
		this.settings = settings;
	}

	public String getId() {
		return id;
	}

	public Map<String, Object> getSettings() {
		return settings;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSettings(Map<String, Object> settings) {
		this.settings = settings;
	}

}
