package de.obvara.security.smartcard.product.dorvovex;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardApplicationFactory;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

/**
 * Base class holding the QSig restriction rule. The label match ignores case, so "Enterprise" also
 * yields -1, and every other label yields 1.
 */
public abstract class CommonAppFactory<A extends ICardApplication> extends Pkcs15CardApplicationFactory<A> {

	/**
	 * @param cardInfo
	 * @return get the restriction setting for qsig
	 */
	protected int getQSigRestriction(Pkcs15CardInfo cardInfo) {
		// tokens labelled "enterprise" get no restriction
		if (cardInfo.getTokenInfo().getLabel().toLowerCase().contains("enterprise")) {
			return -1;
		}
		return 1;
	}
}
