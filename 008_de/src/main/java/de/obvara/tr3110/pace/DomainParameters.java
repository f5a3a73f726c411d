/*
 * Maps a numeric PACE parameter id to domain parameters. Ids 8 to 18 each produce an
 * elliptic-curve instance for one standard named curve, and any other id throws
 * CardApplicationException. The base createKeyAgreementFunction returns null, so a usable function
 * comes only from a subclass override.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DomainParameters {
	public static DomainParameters create(int parameterId)
			throws CardApplicationException {
		switch (parameterId) {
		case 8:
			return new DomainParametersECDH("secp192r1");
		case 9:
			return new DomainParametersECDH("brainpoolp192r1");
		case 10:
			return new DomainParametersECDH("secp224r1");
		case 11:
			return new DomainParametersECDH("brainpoolp224r1");
		case 12:
			return new DomainParametersECDH("secp256r1");
		case 13:
			return new DomainParametersECDH("brainpoolp256r1");
		case 14:
			return new DomainParametersECDH("brainpoolp320r1");
		case 15:
			return new DomainParametersECDH("secp384r1");
		case 16:
			return new DomainParametersECDH("brainpoolp384r1");
		case 17:
			return new DomainParametersECDH("brainpoolp512r1");
		case 18:
			return new DomainParametersECDH("secp521r1");
		}
		// Reached for every id outside 8 to 18, for example 7, 19 or -1, because the switch has no
		// default branch.
		throw new CardApplicationException("PACE domain parameters "
				+ parameterId + " not supported");
	}

	public KeyAgreementFunction createKeyAgreementFunction() {
		return null;
	}
}
