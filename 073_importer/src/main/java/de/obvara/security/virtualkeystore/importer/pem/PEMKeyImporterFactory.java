/*
 * Creates PEM key importers and reads their private-key locator, certificate locator and password
 * from the call arguments under the importer's argument names.
 */
package de.obvara.security.virtualkeystore.importer.pem;

import de.obvara.security.virtualkeystore.importer.CommonCertificateImporterFactory;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.BasicLocatorFactory;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Import PEM PrivateKeys/Certificates.
 * 
 */
public class PEMKeyImporterFactory extends CommonCertificateImporterFactory {

	public static final String ID = PEMKeyImporterFactory.class.getName();

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		PEMKeyImporter importer = new PEMKeyImporter(this);
		// Locators are resolved through the basic locator factory, and an absent argument leaves
		// the locator null.
		importer.setPrivateKeyLocator(ArgTools.getLocator(args, PEMKeyImporter.ARG_PRIVATEKEY_LOCATOR, null,
				BasicLocatorFactory.get()));
		importer.setCertificateLocator(ArgTools.getLocator(args, PEMKeyImporter.ARG_CERTIFICATE_LOCATOR, null,
				BasicLocatorFactory.get()));
		// A missing password defaults to Secret.EMPTY.
		importer.setPassword(ArgTools.getSecretHide(args, PEMKeyImporter.ARG_PASSWORD, Secret.EMPTY));
		return importer;
	}

	@Override
	public ICategory getCategory() {
		// Returns null, so this factory reports no category.
		return null;
	}
}
