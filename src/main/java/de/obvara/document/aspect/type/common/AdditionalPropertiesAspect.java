/*
 * Carries a document's additional properties in an open map from name to value, which the code
 * that builds the aspect fills directly.
 */
package de.obvara.document.aspect.type.common;

import de.obvara.document.aspect.CommonAspect;
import de.obvara.document.aspect.IAspectType;
import de.obvara.document.model.IDocument;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The additional properties of a document, by (display) name.
 */
public class AdditionalPropertiesAspect extends CommonAspect {

	private final Map<String, Object> properties = new LinkedHashMap<>();

	public AdditionalPropertiesAspect(IAspectType type, IDocument document) {
		super(type, document);
	}

	/**
	 * Returns the map itself, not a copy; entries keep their insertion order, and putting a name
	 * again replaces its earlier value.
	 */
	public Map<String, Object> getProperties() {
		return properties;
	}

}
