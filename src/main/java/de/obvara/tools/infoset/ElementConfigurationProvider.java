package de.obvara.tools.infoset;

/**
 * Holds the application wide configuration element. Components read their section from it, for
 * example device providers from <code>deviceProviders/&lt;id&gt;</code>.
 * <p>
 * Until a root is set (by the program's start, e.g. from a parsed configuration file) the root is
 * an empty element named "configuration".
 */
public class ElementConfigurationProvider {

	private static final ElementConfigurationProvider ACTIVE = new ElementConfigurationProvider();

	static public ElementConfigurationProvider get() {
		return ACTIVE;
	}

	private IElement rootElement;

	protected ElementConfigurationProvider() {
		super();
	}

	synchronized public IElement getRootElement() {
		if (rootElement == null) {
			rootElement = ElementFactory.get().createElement("configuration");
		}
		return rootElement;
	}

	synchronized public void setRootElement(IElement rootElement) {
		this.rootElement = rootElement;
	}
}
