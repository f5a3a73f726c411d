package de.obvara.claptz.container;

import de.obvara.tools.infoset.DocumentTools;
import de.obvara.tools.infoset.IElement;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Finds the instruments on the class path: every resource {@value #DESCRIPTOR} (one per jar or
 * class folder) is an instrument whose classes the same class loader loads.
 */
public class InstrumentJarProvider implements IInstrumentProvider {

	public static final String DESCRIPTOR = "META-INF/claptz/instrument.xml";

	private final ClassLoader classLoader;

	public InstrumentJarProvider() {
		this(null);
	}

	/**
	 * @param classLoader
	 *            the class loader searched; null: the thread's context class loader
	 */
	public InstrumentJarProvider(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	@Override
	public List<Instrument> findInstruments() throws IOException {
		ClassLoader loader = classLoader;
		if (loader == null) {
			loader = Thread.currentThread().getContextClassLoader();
		}
		if (loader == null) {
			loader = InstrumentJarProvider.class.getClassLoader();
		}
		List<Instrument> result = new ArrayList<>();
		for (Enumeration<URL> urls = loader.getResources(DESCRIPTOR); urls.hasMoreElements();) {
			URL url = urls.nextElement();
			IElement root;
			try (InputStream in = url.openStream()) {
				root = DocumentTools.parse(in).getRootElement();
			}
			String id = root.attributeValue("id", url.toString());
			result.add(new Instrument(id, loader, root, url.toString()));
		}
		return result;
	}

}
