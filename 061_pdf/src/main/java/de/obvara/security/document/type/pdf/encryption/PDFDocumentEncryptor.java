/*
 * Encrypts a PDF document with a standard password security handler. Revision, passwords,
 * permission flags and the metadata flag are set on the instance before it runs. basicRun picks a
 * system and standard handler pair by revision and installs it on the structure document. It then
 * configures the standard handler and calls apply() on it.
 */
package de.obvara.security.document.type.pdf.encryption;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.crypt.COSSecurityException;
import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.crypt.StandardSecurityHandler;
import de.obvara.pdf.crypt.StandardSecurityHandlerR2;
import de.obvara.pdf.crypt.StandardSecurityHandlerR3;
import de.obvara.pdf.crypt.StandardSecurityHandlerR4;
import de.obvara.pdf.crypt.SystemSecurityHandler;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.st.STDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.security.processor.encryption.IDocumentEncryptor;
import de.obvara.tools.factory.IFactory;

/**
 * Encrypt a document.
 */
public class PDFDocumentEncryptor extends CommonDocumentProcessor implements
		IDocumentEncryptor {

	/**
	 * Argument names that PDFDocumentEncryptorFactory reads to fill the fields below.
	 */
	public static final String ARG_PERMISSIONS = "permissions";

	public static final String ARG_OWNERPASSWORD = "ownerPassword";

	public static final String ARG_USERPASSWORD = "userPassword";

	public static final String ARG_REVISION = "revision";

	public static final String ARG_ENCRYPT_METADATA = "metadata";

	private int permissions;

	private String userPassword;

	private String ownerPassword;

	private int revision;

	private boolean encryptMetadata;

	public PDFDocumentEncryptor(final IFactory factory, final IDocument doc) {
		super(factory, doc);
	}

	@Override
	protected void basicRun() throws Exception {
		PDDocument pdDoc = getPDDoc();
		STDocument stDoc = pdDoc.cosGetDoc().stGetDoc();
		StandardSecurityHandler securityHandler = null;
		ISystemSecurityHandler systemSecurityHandler = null;
		// Stays false unless revision 4 is chosen, so for revisions 2 and 3 the metadata setting
		// is ignored and false is passed to setEncryptMetadata.
		boolean tmpEncryptMetadata = false;
		// Revision 2 pairs a V1 system handler with R2, 3 pairs V2 with R3, and 4 pairs V4 with
		// R4; any other value, including the unset 0, throws before the document is changed.
		switch (getRevision()) {
		case 2:
			systemSecurityHandler = SystemSecurityHandler.createNewV1();
			securityHandler = new StandardSecurityHandlerR2();
			break;
		case 3:
			systemSecurityHandler = SystemSecurityHandler.createNewV2();
			securityHandler = new StandardSecurityHandlerR3();
			break;
		case 4:
			systemSecurityHandler = SystemSecurityHandler.createNewV4();
			securityHandler = new StandardSecurityHandlerR4();
			tmpEncryptMetadata = isEncryptMetadata();
			break;
		default:
			throw new COSSecurityException("unsupported revision " + revision);
		}
		// The standard handler is linked and the document switched over before passwords and
		// permissions are set; apply() runs only after all settings are in place.
		systemSecurityHandler.setSecurityHandler(securityHandler);
		stDoc.setSystemSecurityHandler(systemSecurityHandler);
		securityHandler.setEncryptMetadata(tmpEncryptMetadata);
		// A null password leaves that password unset; String.getBytes() encodes with the platform
		// default charset.
		if (getOwnerPassword() != null) {
			securityHandler.setOwnerPassword(getOwnerPassword().getBytes());
		}
		if (getUserPassword() != null) {
			securityHandler.setUserPassword(getUserPassword().getBytes());
		}
		securityHandler.basicSetPermissionFlags(getPermissions());
		securityHandler.apply();
		ok();
	}

	public String getOwnerPassword() {
		return ownerPassword;
	}

	protected PDDocument getPDDoc() {
		PDDocument doc = (PDDocument) getDocument().getImpl();
		return doc;
	}

	public int getPermissions() {
		return permissions;
	}

	public int getRevision() {
		return revision;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public boolean isEncryptMetadata() {
		return encryptMetadata;
	}

	public void setEncryptMetadata(boolean encryptMetadata) {
		this.encryptMetadata = encryptMetadata;
	}

	public void setOwnerPassword(String ownerPassword) {
		this.ownerPassword = ownerPassword;
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

}
