package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.design.widget.IFieldDefinition;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDSignatureLock;

/**
 * Parameters passed to a {@link IPDDocumentSigner} instance.
 * 
 */
public class PDDocumentSignerParameters {

	/**
	 * A convenience default instance
	 */
	public static final PDDocumentSignerParameters DEFAULT = new PDDocumentSignerParameters();

	/**
	 * Defaults to false, so approval signatures are created unless this is set.
	 */
	private boolean createCertificationSignature;

	/**
	 * Stays null until setPermissions is called. createDocMDP calls getValue on it.
	 */
	private EnumPermissions permissions;

	private PDSignatureLock lock;

	private IFieldReference fieldReference;

	private IFieldDefinition fieldDefinition;

	/**
	 * The {@link IFieldDefinition} to use for creating the signature.
	 */
	public IFieldDefinition getFieldDefinition() {
		return fieldDefinition;
	}

	/**
	 * A {@link IFieldReference} for signing. May be <code>null</code>.
	 */
	public IFieldReference getFieldReference() {
		return fieldReference;
	}

	/**
	 * The {@link PDSignatureLock} for signing. May be <code>null</code>.
	 */
	public PDSignatureLock getLock() {
		return lock;
	}

	/**
	 * If this method returns <code>true</code> a certification signature (docmdp) should be created.
	 */
	public boolean isCreateCertificationSignature() {
		return createCertificationSignature;
	}

	public void setCreateCertificationSignature(boolean doCertify) {
		this.createCertificationSignature = doCertify;
	}

	public void setFieldDefinition(IFieldDefinition fieldDefinition) {
		this.fieldDefinition = fieldDefinition;
	}

	public void setFieldReference(IFieldReference signaturePosition) {
		this.fieldReference = signaturePosition;
	}

	public void setLock(PDSignatureLock lock) {
		this.lock = lock;
	}

	/**
	 * Null is replaced by the META default, so after any call to this setter getPermissions never
	 * returns null.
	 */
	public void setPermissions(EnumPermissions permissions) {
		if (permissions == null) {
			permissions = (EnumPermissions) EnumPermissions.META.getDefault();
		}
		this.permissions = permissions;
	}

	public EnumPermissions getPermissions() {
		return permissions;
	}

}
