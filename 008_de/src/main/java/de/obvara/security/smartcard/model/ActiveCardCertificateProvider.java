/*
 * Lists the card certificates that have already been loaded and cached for the cards currently
 * present. lookupCertificates asks the card system for its terminals, skips empty terminals and
 * cards in an invalid state, and reads each card's per-card certificate map, which the create
 * methods of the certificate classes fill. It never reads from the card itself, so a certificate
 * that was never created through those methods is not found. containsCertificate reuses the same
 * lookup with a filter built from the given certificate.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorIdentity;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardTerminal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Get all known certificates on the (active) cards
 * 
 */
public class ActiveCardCertificateProvider implements ICertificateProvider {

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		IX509CertificateFilter filter = new X509CertificateSelectorIdentity(
				certificate);
		// The result is true as soon as one cached card certificate passes the filter, so it only
		// reports certificates that are already in some card's cache.
		Iterator<IX509Certificate> it = lookupCertificates(filter);
		return it.hasNext();
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		List<IX509Certificate> l = new ArrayList<IX509Certificate>();
		ICardTerminal[] cardTerminals = CardSystem.get().getCardTerminals();
		for (int i = 0; i < cardTerminals.length; i++) {
			ICardTerminal terminal = cardTerminals[i];
			ICard card = terminal.getCard();
			// A terminal with no card returns null, and cards whose state is invalid are skipped,
			// so their cached entries are ignored without being removed.
			if (card != null && !card.getState().isInvalid()) {
				Map<CardFileSelector, CardCertificate> cardCertificates = CardCertificate
						.getCardCertificates(card);
				Map<CardFileSelector, CardCertificate> workingCopy;
				// The create methods change this map while synchronized on it, so the copy is
				// taken under the same lock, and iterating the copy lets slow filters run without
				// holding the lock.
				synchronized (cardCertificates) {
					workingCopy = new HashMap<CardFileSelector, CardCertificate>(
							cardCertificates);
				}
				for (ICardCertificate cardCertificate : workingCopy.values()) {
					// skip markers for certificates that could not be loaded
					if (cardCertificate == CardCertificate.FAILED) {
						continue;
					}
					// A null filter accepts every loaded certificate.
					if (filter != null) {
						if (!filter.accept(cardCertificate)) {
							continue;
						}
					}
					l.add(cardCertificate);
				}
			}

		}
		// The iterator is over a new list, so it is empty when no usable card is present.
		return l.iterator();
	}

}
