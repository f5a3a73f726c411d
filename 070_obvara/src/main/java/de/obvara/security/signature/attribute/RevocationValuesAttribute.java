/*
 * Bundles CRLs and OCSP responses into one attribute with a fixed OID. Both arrays are kept and
 * returned exactly as passed, with no null or length check.
 */
package de.obvara.security.signature.attribute;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;

public class RevocationValuesAttribute implements IRevocationValuesAttribute {

	private final IX509CRL[] crls;

	private final IOCSPResponse[] ocsps;

	public RevocationValuesAttribute(IX509CRL[] crls, IOCSPResponse[] ocsps) {
		super();
		this.crls = crls;
		this.ocsps = ocsps;
	}

	public IX509CRL[] getCRLs() {
		return crls;
	}

	public IOCSPResponse[] getOCSPs() {
		return ocsps;
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.24";
	}

}
