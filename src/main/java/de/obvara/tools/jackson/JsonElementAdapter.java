package de.obvara.tools.jackson;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.obvara.tools.infoset.CommonElement;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

import java.util.Map;

/**
 * An {@link IElement} view of a JSON object, as it is at construction.
 * <p>
 * Objects become mapped child elements, arrays indexed child elements (their items named "item"),
 * other values attributes holding the value's text ("12", "true"). Within an array a plain value
 * becomes an "item" element with the value as text. JSON null is left out.
 */
public class JsonElementAdapter extends CommonElement {

	static protected void fill(IElement target, JsonNode node) {
		if (node.isArray()) {
			for (JsonNode item : node) {
				put(target, ElementTools.ELEM_ITEM, item);
			}
		} else {
			for (Map.Entry<String, JsonNode> field : node.properties()) {
				put(target, field.getKey(), field.getValue());
			}
		}
	}

	static protected void put(IElement target, String name, JsonNode value) {
		if (value == null || value.isNull() || value.isMissingNode()) {
			return;
		}
		if (value.isArray()) {
			fill(target.newElementIndexed(name), value);
		} else if (value.isObject()) {
			fill(target.newElementMapped(name), value);
		} else if (target.isIndexed()) {
			target.newElement(name).setText(value.asText());
		} else {
			target.setAttributeValue(name, value.asText());
		}
	}

	public JsonElementAdapter(ObjectNode node) {
		this("json", node); //$NON-NLS-1$
	}

	public JsonElementAdapter(String name, ObjectNode node) {
		super(name);
		if (node != null) {
			fill(this, node);
		}
	}
}
