package de.obvara.cloudsuite.gears.demo.service;

import de.obvara.cloudsuite.gears.demo.model.DemoDoc;

import java.io.File;

/**
 * A document of the demo user as the demo page lists it: name and size.
 */
public class DtoDocState {

	private String name;

	private long size;

	public DtoDocState() {
		super();
	}

	public DtoDocState(DemoDoc document) {
		this.name = document.getName();
		this.size = document.getPath() == null ? 0 : new File(document.getPath()).length();
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(long size) {
		this.size = size;
	}

}
