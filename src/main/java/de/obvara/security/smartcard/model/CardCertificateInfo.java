package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

/**
 * A certificate on a card as the card description gives it: id, file and usage.
 */
public class CardCertificateInfo implements ICardCertificateInfo {

	private final String id;

	private final CardFileSelector selector;

	private final CertificateUsage certificateUsage;

	public CardCertificateInfo(String id, CardFileSelector selector,
			CertificateUsage certificateUsage) {
		super();
		this.id = id;
		this.selector = selector;
		this.certificateUsage = certificateUsage;
	}

	public CertificateUsage getCertificateUsage() {
		return certificateUsage;
	}

	public String getId() {
		return id;
	}

	public CardFileSelector getSelector() {
		return selector;
	}

	@Override
	public String toString() {
		return "certificate info " + id + " " + selector;
	}

}
