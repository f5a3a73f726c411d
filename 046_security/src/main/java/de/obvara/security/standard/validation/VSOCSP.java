/*
 * Specializes the revocation base class for OCSP requests under the OCSP interface, and every
 * constructor passes a null validation target to the superclass.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IValidationTarget;

public class VSOCSP
		extends VSRevocation<IVSOCSPRequest> implements
		IVSOCSP {

	public VSOCSP() {
		// The cast makes null bind to the superclass constructor that takes an IValidationTarget.
		super((IValidationTarget) null);
	}

	public VSOCSP(int flags) {
		// Behaves like the no-argument constructor but also passes the caller's flags to the
		// superclass.
		super((IValidationTarget) null, flags);
	}

}
