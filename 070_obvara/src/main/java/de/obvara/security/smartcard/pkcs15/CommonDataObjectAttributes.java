package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * An object defining some attributes shared by all data objects.
 * 
 */
public class CommonDataObjectAttributes extends ASN1Based {

	static class Factory extends ASN1Based.Factory<CommonDataObjectAttributes> {
	}

	/**
	 * The declaring class of the nested Factory is this class, so the factory creates
	 * CommonDataObjectAttributes.
	 */
	public final static Factory FACTORY = new Factory();

	public CommonDataObjectAttributes() {
		super();
	}

}
