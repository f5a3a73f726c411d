/*
 * Recognises a PKCS#15 card as this product and adjusts its PINs once the card is accepted. Token
 * acceptance first defers to the PKCS#15 base check; only if that check fails does it load the
 * card holder certificates and look for an issuer containing "dorvovex". After acceptance, every
 * PIN the card info reports gets a transport length of 5.
 */
package de.obvara.security.smartcard.product.dorvovex;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.cardinfo.CiPkcs15TokenInfo;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

public class DorvovexCardProduct extends Pkcs15CardProduct {

	/**
	 * Kept in lower case because it is matched against the lower-cased issuer name.
	 */
	private static final String DORVOVEX = "dorvovex"; //$NON-NLS-1$

	@Override
	protected boolean acceptCiTokenInfo(CiPkcs15TokenInfo ciTokenInfo, ICardConnection connection) {
		// The issuer check reads certificates from the card, so it runs only when the base check
		// rejects the token.
		if (super.acceptCiTokenInfo(ciTokenInfo, connection)) {
			return true;
		}
		return isDorvovexCertificateIssuer(connection);
	}

	/**
	 * Loads each card holder certificate in turn and stops at the first valid one whose issuer
	 * name contains "dorvovex" in any case. Invalid certificates are skipped, and no certificates
	 * gives false.
	 */
	private boolean isDorvovexCertificateIssuer(ICardConnection connection) {
		Pkcs15CardHolderCertificateInfo[] cardHolderCertificateInfos = getPkcs15CardInfo()
				.getCardHolderCertificateInfos();
		for (Pkcs15CardHolderCertificateInfo certificateInfo : cardHolderCertificateInfos) {
			CardHolderCertificate cardHolderCertificate = CardHolderCertificate.create(
					this,
					connection,
					certificateInfo);
			cardHolderCertificate.load();
			if (cardHolderCertificate.isValid()) {
				String issuer = cardHolderCertificate.getIssuerX500Principal().getName();
				// getName gives the issuer's distinguished name, and lower-casing it lets e.g.
				// "CN=Dorvovex CA" match.
				if (issuer != null && issuer.toLowerCase().indexOf(DORVOVEX) >= 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void accepted(CiCard ciCard, ICardConnection connection) {
		// Base acceptance runs first; the PIN infos are read afterwards.
		super.accepted(ciCard, connection);
		// set the pin transport length to 5
		try {
			// Each entry is cast to PinInfo, so every IPinInfo here must be that class. A
			// CardApplicationException while reading the card info leaves the PINs unchanged and
			// does not stop acceptance.
			IPinInfo[] pinInfos = Pkcs15CardInfo.getPkcs15(this, connection).getPinInfos();
			for (IPinInfo pinInfo : pinInfos) {
				((PinInfo) pinInfo).setTransportLength(5);
			}
		} catch (CardApplicationException e) {
			// ignore
		}
	}
}
