package de.obvara.security.certificate.export.common;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.BasicLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

/**
 * An abstract base class and helper methods for an exporter that exports
 * certificates to an OutputStream.
 * 
 */
public abstract class StreamCertificateExporter extends
		CommonCertificateExporter {

	/**
	 * The argument defining the {@link ILocator} of the output stream.
	 */
	public static final String ARG_LOCATOR = "locator";

	public static final String ARG_APPEND = "append";

	public static final String ARG_OVERWRITE = "overwrite";

	/**
	 * Append and overwrite both default to true when the arguments are absent.
	 */
	public static final boolean DEFAULT_APPEND = true;

	public static final boolean DEFAULT_OVERWRITE = true;

	/**
	 * Helper method to access the locator argument from the argument collection
	 * defining the link to the object
	 * 
	 * @param args
	 * @return The locator
	 */
	public static ILocator getLocator(IArgs args) {
		// Without a locator argument this returns null.
		return ArgTools.getLocator(args, ARG_LOCATOR, null,
				BasicLocatorFactory.get());
	}

	/**
	 * Returns the first free sibling name, e.g. "cert.der", then "cert.1.der", "cert.2.der". A
	 * locator without a parent is returned unchanged, even if it exists.
	 */
	public static ILocator makeUnique(ILocator locator) {
		int counter = 1;
		ILocator parentLocator = locator.getParent();
		if (parentLocator != null) {
			String basename = LocatorTools.getBaseName(locator);
			String extension = LocatorTools.getExtension(locator);
			while (locator.exists()) {
				locator = parentLocator.getChild(basename + "." //$NON-NLS-1$
						+ counter++ + "." + extension); //$NON-NLS-1$
			}
		}
		return locator;
	}

	private ILocator locator;

	/**
	 * These fields stay false until set; the factory fills them with the true defaults.
	 */
	private boolean append;

	private boolean overwrite;

	public StreamCertificateExporter(IFactory factory) {
		super(factory);
	}

	/**
	 * Method: locator
	 * 
	 * @return Returns the locator.
	 */
	public ILocator getLocator() {
		return locator;
	}

	public boolean isAppend() {
		return append;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	/**
	 * Method: locator
	 * 
	 * @param locator
	 *            The locator to set.
	 */
	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

}
