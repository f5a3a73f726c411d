package de.obvara.security.virtualkeystore.importer;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.file.FileExtensionSet;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tool functions for the importer framework.
 */
public class CertificateImporterTools {

	/**
	 * All registered importer factories
	 * 
	 * @return Returns an array with all importer factories.
	 */
	public static IFactory[] getImporterFactories() {
		// Factories registered under ICertificateImporter, whether or not they are file based.
		return Outlet.get().lookupFactories(ICertificateImporter.class);
	}

	/**
	 * Return all registered factories for the file in <code>locator</code>
	 * 
	 * @param locator
	 * @return Array with all registered importer factories
	 */
	public static IFactory[] getImporterFactoriesForSource(ILocator locator) {
		// Every factory registered under IFileBasedCertificateImporter must implement
		// IFileBasedCertificateImporterFactory, or the cast below throws ClassCastException.
		IFactory[] factories = Outlet.get().lookupFactories(
				IFileBasedCertificateImporter.class);
		List<IFactory> result = new ArrayList<IFactory>();
		for (int i = 0; i < factories.length; i++) {
			IFileBasedCertificateImporterFactory fac = (IFileBasedCertificateImporterFactory) factories[i];
			FileExtensionSet facExtensions = fac.getSupportedFileExtensions();
			Iterator j = facExtensions.getFileExtensionStrings().iterator();
			while (j.hasNext()) {
				String extension = (String) j.next();
				// Extensions are compared ignoring case, so "CER" and "cer" match.
				if (LocatorTools.getExtension(locator)
						.equalsIgnoreCase(extension)) {
					result.add(fac);
					// Stop at the first matching extension so each factory is added at most once.
					break;
				}
			}
		}
		// Returns an empty array, never null, when no factory matches.
		return (IFactory[]) result.toArray(new IFactory[result.size()]);
	}

	/**
	 * Return the registered factory for the file in <code>locator</code>
	 * 
	 * @param locator
	 * @return The first registered importer factory for this file.
	 */
	public static IFileBasedCertificateImporterFactory getImporterFactoryForSource(
			ILocator locator) {
		IFactory[] factories = Outlet.get().lookupFactories(
				IFileBasedCertificateImporter.class);
		for (int i = 0; i < factories.length; i++) {
			IFileBasedCertificateImporterFactory fac = (IFileBasedCertificateImporterFactory) factories[i];
			FileExtensionSet facExtensions = fac.getSupportedFileExtensions();
			Iterator j = facExtensions.getFileExtensionStrings().iterator();
			while (j.hasNext()) {
				String extension = (String) j.next();
				if (LocatorTools.getExtension(locator)
						.equalsIgnoreCase(extension)) {
					// The first match in lookup order wins.
					return fac;
				}
			}
		}
		// No registered factory supports this extension.
		return null;
	}

	/**
	 * Static helpers only; not meant to be instantiated.
	 */
	private CertificateImporterTools() {
		super();
	}
}
