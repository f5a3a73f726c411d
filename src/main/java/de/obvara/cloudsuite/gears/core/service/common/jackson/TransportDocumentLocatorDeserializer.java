package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.cfg.ContextAttributes;

import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads the base64 content of a transport document into a locator. The locator comes from the
 * {@link ITransportItemLocatorFactory} set in the reader's context attributes, else the content
 * is kept in memory.
 */
public class TransportDocumentLocatorDeserializer extends JsonDeserializer<ILocator> {

	public static final String ATTR_LOCATOR_FACTORY = ITransportItemLocatorFactory.class.getName();

	/** The name of content kept in memory (the document's name is not known here). */
	public static final String NAME_CONTENT = "content";

	public static ITransportItemLocatorFactory getLocatorFactory(DeserializationContext ctxt) {
		return (ITransportItemLocatorFactory) ctxt.getAttribute(ATTR_LOCATOR_FACTORY);
	}

	/**
	 * The attributes with <code>factory</code> as the locator factory.
	 */
	public static ContextAttributes setLocatorFactory(ContextAttributes attrs, ITransportItemLocatorFactory factory) {
		return attrs.withSharedAttribute(ATTR_LOCATOR_FACTORY, factory);
	}

	@Override
	public ILocator deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
		if (parser.currentToken() == JsonToken.VALUE_NULL) {
			return null;
		}
		byte[] data = parser.getBinaryValue();
		ITransportItemLocatorFactory factory = getLocatorFactory(ctxt);
		if (factory == null) {
			return new ByteArrayLocator(data, NAME_CONTENT);
		}
		ILocator locator = factory.createLocator(parser, ctxt);
		try (OutputStream out = locator.getOutputStream()) {
			out.write(data);
		}
		return locator;
	}

}
