package de.obvara.cloudsuite.gears.demo.model;

/**
 * A document of a demo user: its (unique) name and the file it is stored in.
 */
public class DemoDoc {

	private String name;

	private String path;

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
