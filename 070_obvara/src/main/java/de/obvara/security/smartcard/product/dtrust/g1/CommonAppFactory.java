package de.obvara.security.smartcard.product.dtrust.g1;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardApplicationFactory;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

/**
 * A base class for application factories related to the dTrust G1 store card,
 * basically just based on the {@link Pkcs15CardApplicationFactory}
 * 
 */
public abstract class CommonAppFactory<A extends ICardApplication> extends
		Pkcs15CardApplicationFactory<A> {

	/**
	 * True when the token label contains "multicard" in any case, e.g. a label "X MultiCard 2".
	 */
	protected boolean isMultiCard(Pkcs15CardInfo cardInfo) {
		String label = cardInfo.getTokenInfo().getLabel();
		return label.toLowerCase().contains("multicard");
	}
}
