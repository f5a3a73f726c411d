package de.obvara.security.smartcard.certificate;

import de.obvara.security.device.smartcard.certificate.InteractiveSmartcardCertificateProvider;

/**
 * The certificate provider over the card holder certificates of the cards in the terminals,
 * with optional interactive selection: the {@link InteractiveSmartcardCertificateProvider}
 * under the name the dispatching smartcard device uses.
 */
public class SmartcardSelectCertificateProvider extends InteractiveSmartcardCertificateProvider {

	public SmartcardSelectCertificateProvider() {
		super();
	}

}
