/*
 * Builds SmartcardCertificateImporter instances and places them in the public-certificate
 * category. When an instance is created, the certificates named by the creation arguments are read
 * under the key "certificateIdentifier" through CertificateProviderTools. They are then copied
 * into a new list that the importer takes over.
 */
package de.obvara.stage.security.device.smartcard.certs;


import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.virtualkeystore.importer.CommonCertificateImporterFactory;
import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for an importer of the certificates selected by the creation
 * arguments.
 */
public class SmartcardCertificateImporterFactory extends CommonCertificateImporterFactory {
	public static final String ID = SmartcardCertificateImporterFactory.class.getName();

	public static final MessageBundle Msg = PACKAGE.Messages;

	public SmartcardCertificateImporterFactory() {
		super();
	}

	@Override
	protected Object basicCreateInstance(IArgs creationArgs) throws ObjectCreationException {
		SmartcardCertificateImporter importer = new SmartcardCertificateImporter(this);
		List<?> ids = null;
		try {
			// The result is copied into a new ArrayList, so the importer's list does not depend on
			// the collection that CertificateProviderTools returns.
			ids = new ArrayList<IX509Certificate>(CertificateProviderTools.getCertificates(creationArgs, "certificateIdentifier", null));
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
		importer.setCertificatesToImport((List<IX509Certificate>) ids);
		return importer;
	}

	@Override
	public ICategory getCategory() {
		// Resolves the category from the registry on each call, using this fixed id.
		return CategoryRegistry.get().lookupCategory("com.rentatix.category.security.certstore.cert.publiccertificate");
	}

	public String getDescription() {
		return Msg.getString("SmartcardCertificateImporterFactory.Description");
	}

	public String getLabel() {
		return Msg.getString("SmartcardCertificateImporterFactory.Label");
	}

}
