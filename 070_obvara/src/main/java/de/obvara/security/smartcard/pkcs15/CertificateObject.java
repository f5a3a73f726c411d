package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * Base implementation of a certificate object.
 * 
 */
public class CertificateObject extends Pkcs15Object {

	/**
	 * A standard factory implementation for subclasses of
	 * {@link CertificateObject}
	 * 
	 */
	static class Factory<T extends CertificateObject> extends Pkcs15Object.Factory<T> {

		@SuppressWarnings("rawtypes")
		@Override
		protected ASN1Based.Factory selectSubtypeFactory(
				ASN1Encodable derObject) throws ObjectCreationException {
			// Null falls through to create's own null handling.
			if (derObject == null) {
				return null;
			} else if (derObject.toASN1Primitive() instanceof ASN1Sequence) {
				// Every sequence is taken as an X.509 certificate.
				return X509CertificateObject.FACTORY;
			}
			// Subtype selection runs before tag unwrapping in create, so tagged objects and other
			// types are rejected here.
			throw new ObjectCreationException("CertificateObject based on " + derObject + " not supported");
		}
	}

	public final static Factory<CertificateObject> FACTORY = new Factory<CertificateObject>();

	/** initialized in {@link #initializeAfterCreation()} */
	private CommonCertificateAttributes commonCertificateAttributes;

	public CertificateObject() {
		super();
	}

	public CommonCertificateAttributes getCommonCertificateAttributes() {
		return commonCertificateAttributes;
	}

	/**
	 * The unique identification of this object.
	 * 
	 */
	@Override
	public Identifier getIdentifier() {
		// Valid only after initializeAfterCreation; before that it throws NullPointerException.
		return getCommonCertificateAttributes().getIdentifier();
	}

	/**
	 * The path of the referenced <code>KeyObject</code>. May be
	 * <code>null</code>.
	 */
	public CardFilePath getPath() {
		// Always null at this level.
		return null;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// Parsed after the superclass has initialized.
		commonCertificateAttributes = CommonCertificateAttributes.FACTORY
				.create(baseGetClassAttributes());
	}

	public boolean isX509() {
		return false;
	}

	@Override
	protected void toStringMembers(StringBuilder sb, int indent) {
		super.toStringMembers(sb, indent);
		sb.append(getCommonCertificateAttributes());
	}

}
