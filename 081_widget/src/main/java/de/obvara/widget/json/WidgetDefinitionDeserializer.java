/*
 * Reads one whole JSON value as a tree and builds a WidgetDefinition from it. A standard
 * definition factory is attached first, then the definition configures itself from the object
 * wrapped as an element. Failures surface as Jackson exceptions.
 */
package de.obvara.widget.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.obvara.tools.jackson.JsonElementAdapter;
import de.obvara.widget.model.StandardWidgetDefinitionFactory;
import de.obvara.widget.model.WidgetDefinition;

import java.io.IOException;

public class WidgetDefinitionDeserializer extends
		CommonWidgetDeserializer<WidgetDefinition> {

	public WidgetDefinitionDeserializer(WidgetModule module) {
		super(module, WidgetDefinition.class);
	}

	@Override
	public WidgetDefinition deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		final ObjectCodec codec = jp.getCodec();
		final JsonNode node = codec.readTree(jp);
		try {
			WidgetDefinition result = new WidgetDefinition();
			result.setFactory(new StandardWidgetDefinitionFactory());
			// A JSON array or scalar fails this cast, and the catch below reports it as a
			// JsonMappingException.
			result.configure(new JsonElementAdapter((ObjectNode) node));
			return result;
		} catch (Exception e) {
			// A JsonProcessingException wrapped as the cause is rethrown unwrapped, keeping its
			// own message and location.
			if (e.getCause() instanceof JsonProcessingException) {
				throw (JsonProcessingException) e.getCause();
			}
			throw new JsonMappingException(jp,
					"cannot create WidgetDefinition", e);
		}
	}
}
