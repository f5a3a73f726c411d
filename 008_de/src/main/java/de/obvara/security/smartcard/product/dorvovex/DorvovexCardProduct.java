/*
 * Card product for Dorvovex cards, built on the PKCS#15 product. A card is accepted when the base
 * token-info check passes, or failing that when a card holder certificate's issuer names dorvovex.
 * Once the card is accepted, its PKCS#15 info is loaded and every PIN gets a transport length of
 * 5.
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

/**
 * The base class for all Dorvovex card products
 * 
 */
public class DorvovexCardProduct extends Pkcs15CardProduct {

	public DorvovexCardProduct() {
		super();
	}

	/**
	 * @see de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct#acceptCiTokenInfo(de.obvara.security.smartcard.cardinfo.CiPkcs15TokenInfo,
	 *      de.obvara.security.smartcard.card.ICardConnection)
	 */
	@Override
	protected boolean acceptCiTokenInfo(CiPkcs15TokenInfo myCiTokenInfo,
			ICardConnection connection) {
		// The base PKCS#15 check decides first. Only if it rejects is the card accepted on any
		// certificate issuer containing "dorvovex" in any case.
		if (super.acceptCiTokenInfo(myCiTokenInfo, connection)) {
			return true;
		}
		return isDorvovexCertificateIssuer(connection);
	}

	@Override
	public void accepted(CiCard ciCard, ICardConnection connection) {
		super.accepted(ciCard, connection);
		// A CardApplicationException while reading the PKCS#15 info is swallowed, so acceptance
		// still completes with PIN transport lengths unchanged; a PIN info that is not a PinInfo
		// raises ClassCastException, which this catch does not handle.
		try {
			// set the transport length for all PINs
			final Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(
					this, connection);
			final IPinInfo[] pinInfos = pkcs15CardInfo.getPinInfos();
			for (IPinInfo pinInfo : pinInfos) {
				((PinInfo) pinInfo).setTransportLength(5);
			}
		} catch (CardApplicationException ex) {
			// eat it
		}
	}

	private boolean isDorvovexCertificateIssuer(ICardConnection connection) {
		Pkcs15CardHolderCertificateInfo[] certInfos = getPkcs15CardInfo()
				.getCardHolderCertificateInfos();
		for (Pkcs15CardHolderCertificateInfo certInfo : certInfos) {
			CardHolderCertificate cardHolderCertificate = CardHolderCertificate
					.create(this, connection, certInfo);
			// A certificate that cannot be created is skipped, and the search goes on with the
			// next one.
			if (cardHolderCertificate != null) {
				String issuer = cardHolderCertificate.getIssuerX500Principal()
						.getName();
				// The test is a case-insensitive substring match: an issuer "CN=Dorvovex Root CA"
				// lowers to "cn=dorvovex root ca", where "dorvovex" starts at index 3, so it
				// matches.
				if (issuer != null && issuer.toLowerCase().indexOf("dorvovex") >= 0) { //$NON-NLS-1$
					return true;
				}
			}
		}
		return false;
	}
}
