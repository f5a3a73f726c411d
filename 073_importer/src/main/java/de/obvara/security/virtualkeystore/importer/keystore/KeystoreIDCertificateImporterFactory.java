/*
 * Builds keystore importers that import ID entries and configures each one from the call arguments
 * with the current ID password, a new ID password and a copy flag. It also reports which keystore
 * file extensions it accepts.
 */
package de.obvara.security.virtualkeystore.importer.keystore;

import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.file.FileExtension;
import de.obvara.tools.file.FileExtensionSet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.util.Arrays;

public class KeystoreIDCertificateImporterFactory extends
		CommonKeystoreImporterFactory {

	public static final String ID = KeystoreIDCertificateImporterFactory.class
			.getName();

	@Override
	protected CommonKeystoreImporter basicCreateKeystoreImporter(IArgs args) {
		// Passes this factory to the importer. The three settings below are read from the args by
		// name: both passwords default to an empty secret, and copy defaults to true.
		KeystoreIDCertificateImporter importer = new KeystoreIDCertificateImporter(
				this);
		Secret idPassword = ArgTools.getSecretHide(args, "idPassword",
				Secret.EMPTY);
		importer.setIdPassword(idPassword);
		Secret idPasswordNew = ArgTools.getSecretHide(args, "idPasswordNew",
				Secret.EMPTY);
		importer.setIdPasswordNew(idPasswordNew);
		boolean copy = ArgTools.getBool(args, "copy", true);
		importer.setCopy(copy);
		return importer;
	}

	@Override
	public FileExtensionSet getSupportedFileExtensions() {
		FileExtensionSet set = new FileExtensionSet();
		set.addExtension(getFileExtensionJKS());
		set.addExtension(getFileExtensionPKCS12());
		// The combined extension collects every JKS and PKCS12 type name from KeyStoreFacade, next
		// to the two single-format extensions added above.
		FileExtension extension = getFileExtensionAllTemplate();
		extension.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_JKS));
		extension.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_PKCS12));
		set.addExtension(extension);
		return set;
	}
}
