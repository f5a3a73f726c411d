package com.rentatix.security.certstore.certs.keystore;

import java.util.List;

import com.rentatix.tools.deprecated.FileExtension;
import com.rentatix.tools.deprecated.IFileExtensionSet;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

/**
 * The kinds of key store files the desktop reads, for the file dialogs of the key store wizards.
 */
public class CommonKeystoreImporterFactory {

	static private final MessageBundle Msg = MessageBundleTools.getMessageBundle(CommonKeystoreImporterFactory.class);

	/**
	 * Fills the file dialog's filters and their names from the set: entry i of one list belongs to
	 * entry i of the other; a name shows the label and the extensions.
	 */
	static public void fillFileFilter(IFileExtensionSet set, List<String> filters, List<String> names) {
		for (FileExtension extension : set.getExtensions()) {
			String filter = extension.getFilter();
			filters.add(filter.length() == 0 ? "*" : filter); //$NON-NLS-1$
			names.add(extension.getLabel() + " (" + filter.replace(';', ',') + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * An empty kind "all key stores" to collect the extensions of every kind.
	 */
	static public FileExtension getFileExtensionAllTemplate() {
		return new FileExtension(Msg.getString("CommonKeystoreImporterFactory.All")); //$NON-NLS-1$
	}

	static public FileExtension getFileExtensionATZ() {
		return new FileExtension(Msg.getString("CommonKeystoreImporterFactory.ATZ"), "atz"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static public FileExtension getFileExtensionCER() {
		return new FileExtension(Msg.getString("CommonKeystoreImporterFactory.CER"), "cer", "crt", "der"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	static public FileExtension getFileExtensionCRY() {
		return new FileExtension(Msg.getString("CommonKeystoreImporterFactory.CRY"), "cry"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static public FileExtension getFileExtensionJKS() {
		return new FileExtension(Msg.getString("CommonKeystoreImporterFactory.JKS"), "jks", "ks"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	static public FileExtension getFileExtensionPEM() {
		return new FileExtension(Msg.getString("CommonKeystoreImporterFactory.PEM"), "pem"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static public FileExtension getFileExtensionPKCS12() {
		return new FileExtension(Msg.getString("CommonKeystoreImporterFactory.PKCS12"), "p12", "pfx"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	static public FileExtension getFileExtensionPKCS7() {
		return new FileExtension(Msg.getString("CommonKeystoreImporterFactory.PKCS7"), "p7b", "p7c"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private CommonKeystoreImporterFactory() {
	}
}
