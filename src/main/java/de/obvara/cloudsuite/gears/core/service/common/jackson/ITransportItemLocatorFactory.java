package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * Creates the locator that receives the content of a transport document while it is read.
 */
public interface ITransportItemLocatorFactory {

	public ILocator createLocator(JsonParser parser, DeserializationContext ctxt) throws IOException;

}
