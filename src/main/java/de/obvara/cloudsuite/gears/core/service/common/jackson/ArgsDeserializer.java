/*
 * Turns a JSON object into IArgs by first reading it as a plain map and then converting that map.
 */
package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.util.Map;

/**
 * Reads a JSON object into an {@link IArgs}.
 */
public class ArgsDeserializer extends JsonDeserializer<IArgs> {

	@Override
	public IArgs deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
		Map<?, ?> map = ctxt.readValue(parser, Map.class);
		// A null map is returned as null args instead of being converted.
		return map == null ? null : ArgTools.toArgs(map);
	}

}
