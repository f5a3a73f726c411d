/*
 * Factory for the attribute certificate importer: it creates a bare importer whose locators the
 * base class then sets, announces the file extensions routed to it and places it in a category
 * looked up by a fixed identifier.
 */
package de.obvara.security.virtualkeystore.importer.attr;

import de.obvara.security.certificate.provider.keystore.CommonKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.virtualkeystore.importer.FileBasedCertificateImporter;
import de.obvara.security.virtualkeystore.importer.FileBasedCertificateImporterFactory;
import de.obvara.security.virtualkeystore.importer.keystore.CommonKeystoreImporterFactory;
import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.file.FileExtension;
import de.obvara.tools.file.FileExtensionSet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.util.Arrays;

public class AttributeCertificateImporterFactory extends
        FileBasedCertificateImporterFactory {

    private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ID = AttributeCertificateImporterFactory.class
			.getName();

	@Override
	protected FileBasedCertificateImporter basicCreateImporter(IArgs args) {
		AttributeCertificateImporter importer = new AttributeCertificateImporter(
				this);
		return importer;
	}

    @Override
    public FileExtensionSet getSupportedFileExtensions() {
		FileExtensionSet set = new FileExtensionSet();
		// Builds one combined entry from the all-files template plus the X.509 and ATZ type lists,
		// then adds the separate CER and ATZ entries; CertificateImporterTools matches a locator's
		// extension case-insensitively against the strings of this set.
		FileExtension extension = CommonKeystoreImporterFactory.getFileExtensionAllTemplate();
        extension.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_X509));
        extension.addAllExtensions(Arrays.asList(CommonKeyStore.TYPES_ATZ));
		set.addExtension(extension);
		set.addExtension(CommonKeystoreImporterFactory.getFileExtensionCER());
		set.addExtension(CommonKeystoreImporterFactory.getFileExtensionATZ());
		return set;
	}

	@Override
	public ICategory getCategory() {
		// The lookup result depends on what the registry holds under this identifier.
		return CategoryRegistry.get().lookupCategory("com.rentatix.category.security.certstore.cert.publiccertificate"); //$NON-NLS-1$
	}
}
