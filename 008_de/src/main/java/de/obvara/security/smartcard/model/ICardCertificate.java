/*
 * An X.509 certificate that also reports the card, card product and certificate info it came from.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.smartcard.card.ICard;

/**
 * The interface of a card certificate.
 */
public interface ICardCertificate extends IX509Certificate {

	public ICard getCard();

	public ICardProduct getCardProduct();

	public ICardCertificateInfo getInfo();

}
