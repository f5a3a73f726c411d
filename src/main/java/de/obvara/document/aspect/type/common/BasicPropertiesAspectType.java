package de.obvara.document.aspect.type.common;

import de.obvara.document.aspect.CommonAspectType;

/**
 * The basic properties of a document (page count).
 */
public class BasicPropertiesAspectType extends CommonAspectType {

	public static final String ID = "basicProperties";

	public BasicPropertiesAspectType() {
		super(ID);
	}

}
