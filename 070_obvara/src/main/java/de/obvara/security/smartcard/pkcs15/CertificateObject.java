package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Primitive;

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
	static class Factory extends Pkcs15Object.Factory {
		@SuppressWarnings("rawtypes")
		protected Factory(Class instanceClass) {
			super(instanceClass);
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected de.obvara.security.smartcard.pkcs15.ASN1BasedObject.Factory selectSubtypeFactory(
				ASN1Primitive derObject) throws ObjectCreationException {
			// Null falls through to create's own null handling.
			if (derObject == null) {
				return null;
			} else if (derObject instanceof ASN1Sequence) {
				// Every sequence is taken as an X.509 certificate.
				return X509CertificateObject.FACTORY;
			}
			// Subtype selection runs before tag unwrapping in create, so tagged objects and other
			// types are rejected here.
			throw new ObjectCreationException("CertificateObject based on " + derObject + " not supported");
		}
	}

	public final static Factory FACTORY = new Factory(CertificateObject.Factory.class.getDeclaringClass());

	/** initialized in {@link #initializeAfterCreation()} */
	private CommonCertificateAttributes commonCertificateAttributes;

	public CertificateObject(ASN1Object baseObject) {
		super(baseObject);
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
	public void initializeAfterCreation() {
		super.initializeAfterCreation();
		try {
			// Parsed after the superclass has initialized. The checked error is wrapped because
			// this method declares none.
			commonCertificateAttributes = (CommonCertificateAttributes) CommonCertificateAttributes.FACTORY
					.create(baseGetClassAttributes());
		} catch (ObjectCreationException e) {
			throw new ComponentException("error initializing object", e);
		}
	}

	public boolean isX509() {
		return false;
	}

	@Override
	protected String toStringSequence() {
		StringBuffer result = new StringBuffer();
		result.append(super.toStringSequence());
		result.append(getCommonCertificateAttributes());
		return result.toString();
	}

}
