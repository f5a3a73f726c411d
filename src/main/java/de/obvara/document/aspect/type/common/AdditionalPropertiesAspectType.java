package de.obvara.document.aspect.type.common;

import de.obvara.document.aspect.CommonAspectType;

/**
 * The additional (descriptive) properties of a document: author, title, dates...
 */
public class AdditionalPropertiesAspectType extends CommonAspectType {

	public static final String ID = "additionalProperties";

	public AdditionalPropertiesAspectType() {
		super(ID);
	}

}
