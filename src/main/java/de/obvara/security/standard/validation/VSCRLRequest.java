package de.obvara.security.standard.validation;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.validation.IVSCRLRequest;

/**
 * The check of a certificate against one CRL (see {@link IVSCRLRequest}); the CRL is the target.
 */
public class VSCRLRequest extends VSRevocationRequest implements IVSCRLRequest {

	public VSCRLRequest(IX509CRL crl) {
		super(new DefaultValidationTarget(crl));
	}

	@Override
	public IX509CRL getCRL() {
		return getValidationTarget() == null ? null : (IX509CRL) getValidationTarget().getImpl();
	}

}
