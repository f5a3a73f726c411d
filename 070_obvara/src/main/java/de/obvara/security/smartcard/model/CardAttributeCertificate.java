/*
 * Wraps an attribute certificate stored in a card file, delegating issuer, subject and matching to
 * the certificate that CardCertificate loads lazily. Instances come from create, which keeps one
 * object per file selector in the card's shared certificate cache.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.card.ICardConnection;

import java.util.Map;

public class CardAttributeCertificate extends CardCertificate implements
		IX509AttributeCertificate {

	/**
	 * Returns the cached instance for the selector if one exists; otherwise it builds and caches
	 * one. The lookup and the insertion both happen under the cache lock, so two threads racing
	 * for the same selector still share one object.
	 */
	public static CardAttributeCertificate create(ICardProduct cardProduct,
			ICardConnection connection, ICardCertificateInfo infoCard) {
		Map cardCertificateCache = getCardCertificates(connection.getCard());
		synchronized (cardCertificateCache) {
			CardAttributeCertificate cardCertificate = (CardAttributeCertificate) cardCertificateCache
					.get(infoCard.getSelector());
			if (cardCertificate == null) {
				cardCertificate = new CardAttributeCertificate(cardProduct,
						connection, infoCard);
				cardCertificateCache.put(infoCard.getSelector(), cardCertificate);
			}
			return cardCertificate;
		}
	}

	protected CardAttributeCertificate(ICardProduct cardProduct,
			ICardConnection cardConnection,
			ICardCertificateInfo cardCertificateInfo) {
		super(cardProduct, cardConnection, cardCertificateInfo);
	}

	/**
	 * Triggers the lazy load on first use, and the cast assumes the loaded object is an attribute
	 * certificate.
	 */
	protected IX509AttributeCertificate getAttributeCertificate() {
		return (IX509AttributeCertificate) getCertificate();
	}

	@Override
	public IX509CertificateReference getIssuer() {
		return getAttributeCertificate().getIssuer();
	}

	@Override
	public IX509CertificateReference getSubject() {
		return getAttributeCertificate().getSubject();
	}

	@Override
	public boolean match(IX509PublicKeyCertificate certificate) {
		return getAttributeCertificate().match(certificate);
	}

}
