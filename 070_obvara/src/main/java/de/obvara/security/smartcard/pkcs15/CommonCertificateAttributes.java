package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;


/**
 * An object defining some attributes shared by all certificates objects.
 * 
 */
public class CommonCertificateAttributes extends ASN1Based {

	static class Factory extends ASN1Based.Factory<CommonCertificateAttributes> {
	}

	/**
	 * The declaring class of the nested Factory is this class, so the factory creates
	 * CommonCertificateAttributes.
	 */
	public final static Factory FACTORY = new Factory();

	/** initialized in {@link #initializeAfterCreation()} */
	private Identifier identifier;

	public CommonCertificateAttributes() {
		super();
	}

	/**
	 * The unique identification of this object.
	 * 
	 */
	public Identifier getIdentifier() {
		return identifier;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// Element 0 holds the identifier. An empty sequence passes null to the factory.
		identifier = Identifier.FACTORY.create(ASN1Tools.getObjectAt(getValueHolder(), 0));
	}

	protected String toStringSequence() {
		StringBuffer result = new StringBuffer();
		result.append(getIdentifier());
		return result.toString();
	}

}
