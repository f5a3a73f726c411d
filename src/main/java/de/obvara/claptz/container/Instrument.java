package de.obvara.claptz.container;

import de.obvara.tools.infoset.IElement;

/**
 * An instrument (plug-in): its id, the class loader of its classes and its descriptor, the
 * element "instrument" with the extension points it declares and the extensions it contributes:
 *
 * <pre>
 * &lt;instrument id="..."&gt;
 *   &lt;extensionPoint id="..." class="handler class"/&gt;
 *   &lt;extension point="..."&gt; items &lt;/extension&gt;
 * &lt;/instrument&gt;
 * </pre>
 *
 * Any element may carry "if" (a define, or "!define"): it counts only if the condition holds
 * (see {@link ClaptzContainer#ppDefine(String)}).
 */
public class Instrument {

	private final String id;

	private final ClassLoader classLoader;

	private final IElement descriptor;

	private final String source;

	public Instrument(String id, ClassLoader classLoader, IElement descriptor, String source) {
		this.id = id;
		this.classLoader = classLoader;
		this.descriptor = descriptor;
		this.source = source;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public IElement getDescriptor() {
		return descriptor;
	}

	public String getId() {
		return id;
	}

	/**
	 * Where the descriptor was read from.
	 */
	public String getSource() {
		return source;
	}

	@Override
	public String toString() {
		return "instrument " + id + " (" + source + ")";
	}

}
