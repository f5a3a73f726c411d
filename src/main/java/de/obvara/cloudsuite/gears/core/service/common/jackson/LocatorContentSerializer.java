/*
 * Reads the whole locator content into memory and writes it as one base64 binary value.
 */
package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * Writes the content of a locator as base64.
 */
public class LocatorContentSerializer extends JsonSerializer<ILocator> {

	@Override
	public void serialize(ILocator value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
		byte[] data;
		// The stream is closed before writing, even if reading fails; every byte is buffered
		// first, so the content must fit in memory.
		try (InputStream in = value.getInputStream()) {
			data = StreamTools.getBytes(in);
		}
		gen.writeBinary(data);
	}

}
