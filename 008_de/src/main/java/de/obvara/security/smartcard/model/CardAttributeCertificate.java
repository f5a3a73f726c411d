/*
 * Wraps an attribute certificate read from a card file and caches it for each card. create takes
 * the card's map keyed by file selector, and under that map's lock it loads and wraps the
 * certificate on the first request. It stores either the wrapper or the FAILED marker, so a file
 * that failed once is not read again while the cache lasts. Issuer, subject and match are
 * delegated to the wrapped attribute certificate.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.Map;

public class CardAttributeCertificate extends CardCertificate implements
		ICardAttributeCertificate {

	public static CardAttributeCertificate create(ICardProduct cardProduct,
			ICardConnection connection, ICardCertificateInfo info) {
		Map<CardFileSelector, CardCertificate> certs = getCardCertificates(connection
				.getCard());
		// Holding the map lock during load means that concurrent callers for the same card read a
		// given file at most once.
		synchronized (certs) {
			CardCertificate cc = certs.get(info.getSelector());
			if (cc == null) {
				try {
					IX509Certificate cert = load(cardProduct, connection, info
							.getSelector());
					cc = new CardAttributeCertificate(cardProduct, info, cert);
				} catch (CardApplicationException e) {
					cc = FAILED;
				}
				certs.put(info.getSelector(), cc);
			}
			// Failure is reported as null, both the first time and on every later call that finds
			// the cached marker.
			if (cc == FAILED) {
				return null;
			}
			// This cast assumes that the entry cached for this selector was built by this class.
			return (CardAttributeCertificate) cc;
		}
	}

	protected CardAttributeCertificate(ICardProduct cardProduct,
			ICardCertificateInfo info, IX509Certificate certificate) {
		super(cardProduct, info, certificate);
	}

	protected IX509AttributeCertificate getAttributeCertificate() {
		// This relies on the loaded certificate being an attribute certificate; any other type
		// fails here with a ClassCastException.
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
