package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;


/**
 * An object defining some attributes shared by all authentication objects.
 * 
 */
public class CommonAuthenticationObjectAttributes extends ASN1Based {

	static class Factory extends ASN1Based.Factory<CommonAuthenticationObjectAttributes> {
	}

	/**
	 * The declaring class of the nested Factory is this class, so the factory creates
	 * CommonAuthenticationObjectAttributes.
	 */
	public final static Factory FACTORY = new Factory();

	/** initialized in {@link #initializeAfterCreation()} */
	private Identifier identifier;

	public CommonAuthenticationObjectAttributes() {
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
