/*
 * Carries the CRLs and OCSP responses of a revocation values attribute and reports the interface's
 * fixed OID.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.attribute.IRevocationValuesAttribute;

/**
 * A plain {@link IRevocationValuesAttribute}.
 */
public class RevocationValuesAttribute implements IRevocationValuesAttribute {

	private final IX509CRL[] crls;

	private final IOCSPResponse[] ocsps;

	public RevocationValuesAttribute(IX509CRL[] crls, IOCSPResponse[] ocsps) {
		super();
		// Each null array becomes an empty one, so neither getter returns null and callers can
		// loop without checks.
		this.crls = crls == null ? new IX509CRL[0] : crls;
		this.ocsps = ocsps == null ? new IOCSPResponse[0] : ocsps;
	}

	@Override
	public IX509CRL[] getCRLs() {
		return crls;
	}

	@Override
	public IOCSPResponse[] getOCSPs() {
		return ocsps;
	}

	@Override
	public String getOID() {
		return OID;
	}
}
