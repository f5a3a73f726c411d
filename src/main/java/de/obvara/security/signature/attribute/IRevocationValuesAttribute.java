package de.obvara.security.signature.attribute;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;

/**
 * The revocation values (CRLs and OCSP responses) embedded in a signature.
 */
public interface IRevocationValuesAttribute extends IAttribute {

	public static final String OID = "1.2.840.113549.1.9.16.2.24";

	public IX509CRL[] getCRLs();

	public IOCSPResponse[] getOCSPs();
}
