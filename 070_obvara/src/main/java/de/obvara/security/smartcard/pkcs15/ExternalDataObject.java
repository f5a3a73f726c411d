/*
 * Concrete DataObject that takes all its parsing from its base class.
 */
package de.obvara.security.smartcard.pkcs15;

import org.bouncycastle.asn1.ASN1Object;

public class ExternalDataObject extends DataObject {

	public ExternalDataObject(final ASN1Object object) {
		super(object);
	}

}
