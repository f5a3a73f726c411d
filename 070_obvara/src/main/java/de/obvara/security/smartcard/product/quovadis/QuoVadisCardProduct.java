package de.obvara.security.smartcard.product.quovadis;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.cardinfo.CiPkcs15TokenInfo;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.IResettingPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.ResetPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.tools.message.MessageBundle;

public class QuoVadisCardProduct extends Pkcs15CardProduct {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public QuoVadisCardProduct() {
	}

	@Override
	protected boolean acceptCiTokenInfo(CiPkcs15TokenInfo info,
			ICardConnection cardConnection) {
		// Tokens that pass the generic PKCS#15 check are accepted without loading any certificate.
		// Only the rest are scanned for the issuer name.
		if (super.acceptCiTokenInfo(info, cardConnection)) {
			return true;
		}
		return isQuoVadisCertificateIssuer(cardConnection);
	}

	@Override
	public void accepted(CiCard card, ICardConnection cardConnection) {
		super.accepted(card, cardConnection);
		// A CardApplicationException from reading the PKCS#15 info stops the remaining
		// adjustments, but the card stays accepted.
		try {
			Pkcs15CardInfo pkcs15 = Pkcs15CardInfo.getPkcs15(this, cardConnection);
			for (IPinInfo pinInfo : pkcs15.getPinInfos()) {
				// Assumes every PIN info is a PinInfo. Each one gets transport length 5.
				PinInfo myPinInfo = (PinInfo)pinInfo;
				myPinInfo.setTransportLength(5);
			}
			// Only certificates whose PIN has a resetting PIN are changed, and only for references
			// 0x8a and 0x82; other references are left as they are.
			for (Pkcs15CardHolderCertificateInfo cdi : pkcs15.getCardHolderCertificateInfos()) {
				IResettingPinInfo pinInfo = cdi.getPinInfo().getResettingPinInfo();
				if ( pinInfo != null) {
					// For 0x8a the resetting PIN is detached from the certificate PIN, which
					// instead gets a transport label.
					if ( pinInfo.getReference() == 0x8a ) {
						// card is not resetable ... but fake it for owner to provide the transport pin
						((ResetPinInfo)pinInfo).setFixed(true);
						((PinInfo)cdi.getPinInfo()).setResettingPinInfo(null);
						((PinInfo)cdi.getPinInfo()).setTransportLabel(Msg.getString("PIN.Transport.label"));
					}
					else
					if ( pinInfo.getReference() == 0x82) {
						// build the label 
						((PinInfo)cdi.getPinInfo()).setLabel(Msg.getString("PIN.authentication.label"));
						((PinInfo)pinInfo).setLabel(Msg.getString("PUK.authentication.label"));
						// fake it that this cert should be used for authentication and signing as well
						cdi.setCertificateUsage(CertificateUsage.SIGNATURE_WITHOUT_NONREPUDIATION);				
					}
				}
			}
		} catch (CardApplicationException e) {
			// nothing to do
		}
	}

	/*
	 * There is no identification at the filesystem level. Therefore we try to
	 * divide a smartcard issued by QuoVadis by checking the certificates on it.
	 * If one of this certificates (it is assumed that there is one certificate
	 * for signing) are issued by the fact that the issuer has QuoVadis within
	 * it's name attribute, it is known that the card at test is issued by
	 * QuoVadis. If there would be some certificates signed by another name we
	 * would have a problem.
	 * If these smartcards are parsed by different card products, each of them could
	 * try to parse a certificate of the other card product and lead to an error
	 */
	private boolean isQuoVadisCertificateIssuer(ICardConnection cardConnection) {
		// Each certificate is loaded in full, and invalid ones are skipped. The first valid
		// certificate with a matching issuer accepts the card.
		Pkcs15CardHolderCertificateInfo[] certInfos = getPkcs15CardInfo().getCardHolderCertificateInfos();
		for (Pkcs15CardHolderCertificateInfo cdi : certInfos) {
			CardHolderCertificate cert = CardHolderCertificate.create(this, cardConnection, cdi);
			cert.load();
			if (cert.isValid()) {
				String issuer = cert.getIssuerX500Principal().getName();
				// Case-insensitive substring match: for example, an issuer "CN=QuoVadis Root"
				// contains "quovadis" once lowercased.
				if ((issuer != null) && (issuer.toLowerCase().indexOf("quovadis") >= 0)) {
					return true;
				}
			}
		}
		// No certificates, or no valid one with a matching issuer, means the card is not accepted
		// here.
		return false;
	}
}
