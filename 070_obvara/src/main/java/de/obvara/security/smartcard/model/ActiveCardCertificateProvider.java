/*
 * Answers certificate queries from whatever cards currently sit in the card system's terminals.
 * Each lookup walks every terminal, skips terminals without a card or whose card state is invalid,
 * and copies that card's certificate cache (owned by CardCertificate) before filtering it.
 * containsCertificate is a lookup with an identity filter that only checks whether anything
 * matched.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorIdentity;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardTerminal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActiveCardCertificateProvider implements ICertificateProvider {

	/**
	 * Create a certificate provider based on currently active smart card
	 * certificates.
	 */
	public ActiveCardCertificateProvider() {
		super();
	}

	public boolean containsCertificate(IX509Certificate certificate) {
		final IX509CertificateFilter filter = new X509CertificateSelectorIdentity(
				certificate);
		// Only hasNext is used, so one certificate accepted by the identity filter is enough for
		// true.
		Iterator<IX509Certificate> candidates = lookupCertificates(filter);
		return candidates.hasNext();
	}

	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		List result = new ArrayList();
		ICardTerminal[] teminals = CardSystem.get().getCardTerminals();
		for (int i = 0; i < teminals.length; i++) {
			ICardTerminal terminal = teminals[i];
			ICard card = terminal.getCard();
			// Cards that are absent or in an invalid state contribute nothing, and no exception is
			// raised for them.
			if ((card != null) && !card.getState().isInvalid()) {
				Map cardCertificateCache = CardCertificate
						.getCardCertificates(card);
				Map cardCertificates = null;
				// The cache is shared with the create methods, which lock on it, so a snapshot is
				// taken under the same lock and then iterated without holding it.
				synchronized (cardCertificateCache) {
					cardCertificates = new HashMap(cardCertificateCache);
				}
				for (Iterator it = cardCertificates.values().iterator(); it
						.hasNext();) {
					CardCertificate certificate = (CardCertificate) it.next();
					// A null filter accepts every cached certificate, and the result is built anew
					// on each call.
					if ((filter == null) || filter.accept(certificate)) {
						result.add(certificate);
					}
				}
			}
		}
		return result.iterator();
	}
}
