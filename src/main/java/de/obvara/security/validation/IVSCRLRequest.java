package de.obvara.security.validation;

import de.obvara.security.crl.IX509CRL;

/**
 * State of one CRL looked at for a certificate.
 */
public interface IVSCRLRequest extends IVSRevocationRequest {

	public IX509CRL getCRL();

}
