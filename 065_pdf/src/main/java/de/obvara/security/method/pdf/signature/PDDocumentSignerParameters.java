package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.design.widget.IFieldDefinition;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDSignatureLock;

import java.util.Collections;
import java.util.List;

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

	private IAppearanceCreator appearanceCreator;

	private List<ISignatureModifier> modifier = Collections.emptyList();

	private boolean skipPermissionCheck;

	/**
	 * The creator of a visible field's appearance; when null the signer's own is used.
	 */
	public IAppearanceCreator getAppearanceCreator() {
		return appearanceCreator;
	}

	/**
	 * The modifiers applied in order to the new signature dictionary. Never null.
	 */
	public List<ISignatureModifier> getModifier() {
		return modifier;
	}

	/**
	 * If <code>true</code> the signer does not check the document's permissions.
	 */
	public boolean isSkipPermissionCheck() {
		return skipPermissionCheck;
	}

	public void setAppearanceCreator(IAppearanceCreator appearanceCreator) {
		this.appearanceCreator = appearanceCreator;
	}

	public void setModifier(List<ISignatureModifier> modifier) {
		this.modifier = modifier == null ? Collections.emptyList() : modifier;
	}

	public void setSkipPermissionCheck(boolean skipPermissionCheck) {
		this.skipPermissionCheck = skipPermissionCheck;
	}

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
