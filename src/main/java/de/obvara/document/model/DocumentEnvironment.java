package de.obvara.document.model;

import de.obvara.tools.locator.FileLocatorFactory;
import de.obvara.tools.locator.ILocatorFactory;

/**
 * Settings of the document layer: the locator factory documents are looked up with.
 */
public class DocumentEnvironment {

	static private final DocumentEnvironment INSTANCE = new DocumentEnvironment();

	static public DocumentEnvironment get() {
		return INSTANCE;
	}

	private ILocatorFactory locatorFactory = FileLocatorFactory.BASEDIR;

	protected DocumentEnvironment() {
		super();
	}

	public ILocatorFactory getLocatorFactory() {
		return locatorFactory;
	}

	public void setLocatorFactory(ILocatorFactory locatorFactory) {
		this.locatorFactory = locatorFactory;
	}
}
