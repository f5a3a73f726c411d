/*
 * Shared base for the version 2.0 factories that adds a multicard test: the lower-cased token
 * label must contain "multicard", so a label "Foo MultiCard" qualifies.
 */
package de.obvara.security.smartcard.product.dtrust.v20;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardApplicationFactory;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

public abstract class CommonAppFactory<A extends ICardApplication> extends
		Pkcs15CardApplicationFactory<A> {

	protected boolean isMultiCard(Pkcs15CardInfo ci) {
		return ci.getTokenInfo().getLabel().toLowerCase().contains("multicard");
	}

}
