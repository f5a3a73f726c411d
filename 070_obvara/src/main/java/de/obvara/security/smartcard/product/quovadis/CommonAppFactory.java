package de.obvara.security.smartcard.product.quovadis;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardApplicationFactory;

/**
 * Common super class for all Application factories of the QuoVadis
 * smartcard.
 */
public abstract class CommonAppFactory<A extends ICardApplication> extends
		Pkcs15CardApplicationFactory<A> {

	/**
	 * Adds no behaviour; it only groups the QuoVadis factories under one PKCS#15 factory type.
	 */
	public CommonAppFactory() {
		super();
	}

}
