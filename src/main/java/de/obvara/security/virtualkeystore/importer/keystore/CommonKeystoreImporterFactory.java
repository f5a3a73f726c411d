package de.obvara.security.virtualkeystore.importer.keystore;

import de.obvara.security.certificate.provider.keystore.CommonKeyStore;
import de.obvara.security.virtualkeystore.importer.FileBasedCertificateImporter;
import de.obvara.security.virtualkeystore.importer.FileBasedCertificateImporterFactory;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.file.FileExtension;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

/**
 * Base of the factories for importers reading key store files, with the file extensions of the
 * key store and certificate types.
 */
public abstract class CommonKeystoreImporterFactory extends FileBasedCertificateImporterFactory {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * An extension entry to be filled with all types an importer reads.
	 */
	public static FileExtension getFileExtensionAllTemplate() {
		return new FileExtension(Msg.getString("CommonKeystoreImporterFactory.All")); //$NON-NLS-1$
	}

	public static FileExtension getFileExtensionATZ() {
		return new FileExtension(Msg.getString("CommonKeystoreImporterFactory.ATZ"), CommonKeyStore.TYPES_ATZ); //$NON-NLS-1$
	}

	public static FileExtension getFileExtensionCER() {
		return new FileExtension(Msg.getString("CommonKeystoreImporterFactory.CER"), CommonKeyStore.TYPES_X509); //$NON-NLS-1$
	}

	public static FileExtension getFileExtensionJKS() {
		return new FileExtension(Msg.getString("CommonKeystoreImporterFactory.JKS"), CommonKeyStore.TYPES_JKS); //$NON-NLS-1$
	}

	public static FileExtension getFileExtensionPKCS12() {
		return new FileExtension(Msg.getString("CommonKeystoreImporterFactory.PKCS12"), CommonKeyStore.TYPES_PKCS12); //$NON-NLS-1$
	}

	protected abstract CommonKeystoreImporter basicCreateKeystoreImporter(IArgs args);

	@Override
	protected FileBasedCertificateImporter basicCreateImporter(IArgs args) {
		return basicCreateKeystoreImporter(args);
	}

	/**
	 * No category unless a subclass names one.
	 */
	@Override
	public ICategory getCategory() {
		return null;
	}
}
