package de.obvara.cloudsuite.gears.core.service.viewer.impl;

/**
 * An aspect of the viewed document, for JSON serialization.
 */
public class ResponseGetAspect {

	private Object aspect;

	public Object getAspect() {
		return aspect;
	}

	public void setAspect(Object aspect) {
		this.aspect = aspect;
	}

}
