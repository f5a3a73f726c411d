/*
 * Request body carrying the preset id that SvcDemo.setSelectedPreset passes to the backend.
 */
package de.obvara.cloudsuite.gears.demo.service;

public class RequestSelectPreset {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String name) {
		id = name;
	}
}
