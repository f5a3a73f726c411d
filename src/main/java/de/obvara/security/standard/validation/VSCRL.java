package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IValidationTarget;

/**
 * The CRL checks of a certificate (see {@link IVSCRL}).
 */
public class VSCRL extends VSRevocation<IVSCRLRequest> implements IVSCRL {

	public VSCRL() {
		super((IValidationTarget) null);
	}

	public VSCRL(int state) {
		super((IValidationTarget) null, state);
	}

}
