/*
 * Builds PDFDocumentEncryptor instances configured from arguments and declares PDF as the only
 * supported document type.
 */
package de.obvara.security.document.type.pdf.encryption;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.type.pdf.PDFDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.processor.encryption.CommonDocumentEncryptorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * A factory for PDFDocumentEncryptor instances
 */
public class PDFDocumentEncryptorFactory extends CommonDocumentEncryptorFactory {

	/**
	 * The default factory id.
	 */
	public static final String ID = PDFDocumentEncryptorFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc,
			IArgs args) {
		PDFDocumentEncryptor encryptor = new PDFDocumentEncryptor(this, doc);

		// With no arguments the encryptor gets revision 3, metadata flag true, permissions -4 and
		// no passwords; revision 3 selects the V2 and R3 handlers, so the true metadata flag is
		// not used.
		encryptor.setRevision(ArgTools.getInt(args,
				PDFDocumentEncryptor.ARG_REVISION, 3));
		encryptor.setEncryptMetadata(ArgTools.getBoolStrict(args,
				PDFDocumentEncryptor.ARG_ENCRYPT_METADATA, true));
		encryptor.setPermissions(ArgTools.getInt(args,
				PDFDocumentEncryptor.ARG_PERMISSIONS, -4));
		encryptor.setOwnerPassword(ArgTools.getString(args,
				PDFDocumentEncryptor.ARG_OWNERPASSWORD, null));
		encryptor.setUserPassword(ArgTools.getString(args,
				PDFDocumentEncryptor.ARG_USERPASSWORD, null));
		return encryptor;
	}

	@Override
	public IDocumentType[] getSupportedDocumentTypes() {
		// The PDF document type is looked up again on each call and returned in a single-element
		// array.
		return new IDocumentType[] { DocumentOutlet.get().lookupDocumentType(
				PDFDocumentType.ID) };
	}

}
