package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509AttributeCertificate;

/**
 * An attribute certificate read from a card.
 */
public interface ICardAttributeCertificate extends ICardCertificate, IX509AttributeCertificate {
}
