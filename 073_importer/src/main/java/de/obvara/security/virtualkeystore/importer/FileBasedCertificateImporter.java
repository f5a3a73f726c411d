/*
 * Runs a file import over several sources: the factory stores the locators through setLocators,
 * then a run walks them in array order, calls the per-locator hook each subclass implements, and
 * concatenates the returned entry lists into one result.
 */
package de.obvara.security.virtualkeystore.importer;

import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * Common base for file importers.
 * 
 */
public abstract class FileBasedCertificateImporter extends
		CommonCertificateImporter implements IFileBasedCertificateImporter {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ILocator[] locators;

	public FileBasedCertificateImporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected List<IVirtualKeyStoreEntry> importCertificates() throws Exception {
		List<IVirtualKeyStoreEntry> certificates = new ArrayList<IVirtualKeyStoreEntry>();
		try {
			// Locators must be set before a run; entries keep array order, so locators yielding
			// one and three entries give a list of four.
			for (ILocator locator : getLocators()) {
				certificates.addAll(importCertificates(locator));
			}
			return certificates;
		} catch (GeneralSecurityException e) {
			String message = Msg.getString(
					"FileBasedCertificateImporter.ErrorImport", new Object[] {});
			throw new Exception(message, e);
		} catch (IOException e) {
			String message = Msg.getString(
					"FileBasedCertificateImporter.ErrorImport", new Object[] {});
			throw new Exception(message, e);
		}
	}

	public ILocator[] getLocators() {
		return locators;
	}

	protected abstract List<IVirtualKeyStoreEntry> importCertificates(
			ILocator locator) throws IOException, GeneralSecurityException;

	public void setLocators(ILocator[] locators) {
		this.locators = locators;
	}

}
