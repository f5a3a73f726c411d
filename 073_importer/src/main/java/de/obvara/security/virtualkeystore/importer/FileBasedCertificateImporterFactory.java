/*
 * Builds file-based importers from an argument set: the subclass creates the bare importer, then
 * this base reads the locator argument, turns it into an array of locators and hands that array to
 * the importer.
 */
package de.obvara.security.virtualkeystore.importer;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.BasicLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * Common base of the factories for {@link FileBasedCertificateImporter}s.
 * 
 * 
 */
public abstract class FileBasedCertificateImporterFactory extends
		CommonCertificateImporterFactory implements
		IFileBasedCertificateImporterFactory {

	protected abstract FileBasedCertificateImporter basicCreateImporter(
			IArgs args);

	@Override
	protected Object basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		FileBasedCertificateImporter importer = basicCreateImporter(args);
		ILocator[] locators = null;
		Object locatorObject = args.get(IFileBasedCertificateImporter.ARG_LOCATOR);
		// The locator argument may be an ILocator array, used as given, a String parsed into
		// locators, or any other value that ArgTools resolves to at most one locator; if none
		// results, the importer gets null.
		if (locatorObject instanceof ILocator[]){
			locators = (ILocator[]) locatorObject;
		} else if (locatorObject instanceof String){
			try {
				locators = LocatorTools.createLocators((String)locatorObject, BasicLocatorFactory.get());
			} catch (IOException e){
				throw new ObjectCreationException(e);
			}
		} else {
			ILocator locator = ArgTools.getLocator(args, IFileBasedCertificateImporter.ARG_LOCATOR, null, BasicLocatorFactory.get());
			if (locator != null){
				locators = new ILocator[]{locator};
			}
		}
		importer.setLocators(locators);
		return importer;
	}

	/**
	 * Matches the class that CertificateImporterTools passes to lookupFactories.
	 */
	@Override
	public Class getResultType() {
		return IFileBasedCertificateImporter.class;
	}

}
