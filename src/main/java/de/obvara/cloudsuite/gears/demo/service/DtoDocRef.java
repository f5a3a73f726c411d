package de.obvara.cloudsuite.gears.demo.service;

/**
 * Refers to a document of the demo user by name.
 */
public class DtoDocRef {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
