/*
 * Base for attribute info objects that carry only an immutable type string, which subclasses pass
 * in through the constructor.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.AttributeInfo;

public abstract class AttributeInfoImpl implements AttributeInfo {

	private final String type;

	public AttributeInfoImpl(String type) {
		this.type = type;
	}

	@Override
	public String getType() {
		return type;
	}
}
