/*
 * Base for this product's PKCS#15 application factories. It adds a multi-card test based on the
 * token label.
 */
package de.obvara.security.smartcard.product.tctrust;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardApplicationFactory;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

public abstract class CommonAppFactory<A extends ICardApplication> extends
		Pkcs15CardApplicationFactory<A> {

	protected boolean isMultiCard(Pkcs15CardInfo cardInfo) {
		// The test ignores case and matches anywhere in the label, so a label such as "Signature
		// Unlimited" counts as multi-card.
		return cardInfo.getTokenInfo().getLabel().toLowerCase().contains(
				"unlimited");
	}

}
