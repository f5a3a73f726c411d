/*
 * Wraps one selected preset for a response; the preset stays null when built with the no-argument
 * constructor until setPreset is called.
 */
package de.obvara.cloudsuite.gears.demo.service;

import de.obvara.cloudsuite.gears.demo.model.DemoPreset;

/**
 * The preset the demo user selected.
 */
public class ResponseGetSelectedPreset {

	private DemoPreset preset;

	public ResponseGetSelectedPreset() {
		super();
	}

	public ResponseGetSelectedPreset(DemoPreset preset) {
		this.preset = preset;
	}

	public DemoPreset getPreset() {
		return preset;
	}

	public void setPreset(DemoPreset preset) {
		this.preset = preset;
	}

}
