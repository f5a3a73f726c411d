package de.obvara.document.common;

import de.obvara.document.model.DocumentEnvironment;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;

import java.io.IOException;

/**
 * Creates locators for documents named by text, through the locator factory of the
 * {@link DocumentEnvironment}.
 */
public class DocumentLocatorFactory implements ILocatorFactory {

	static private final DocumentLocatorFactory INSTANCE = new DocumentLocatorFactory();

	static public DocumentLocatorFactory get() {
		return INSTANCE;
	}

	protected DocumentLocatorFactory() {
		super();
	}

	public ILocator createLocator(String name) throws IOException {
		return DocumentEnvironment.get().getLocatorFactory().createLocator(name);
	}
}
