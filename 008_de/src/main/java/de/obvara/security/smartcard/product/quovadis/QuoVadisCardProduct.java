/*
 * Extends PKCS#15 card acceptance and adjusts PIN and certificate data once a card is accepted.
 * acceptCiTokenInfo first defers to the base check, and otherwise accepts the card when any
 * cardholder certificate's issuer name contains the literal quovadis. accepted runs the base
 * handling, sets a transport length of 5 on every PIN, and then rewrites certificate usage, PIN
 * labels and resetting PIN links according to each resetting PIN's reference. Labels come from the
 * package message bundle held in Msg.
 */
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

/**
 * A Pkcs15-Card product with support for QuoVadis cards.
 * 
 * 
 */
public class QuoVadisCardProduct extends Pkcs15CardProduct {
    private final static MessageBundle Msg = Pkcs15CardProduct.PACKAGE.Messages;
    
    @Override
    protected boolean acceptCiTokenInfo(CiPkcs15TokenInfo aCiTokenInfo, ICardConnection connection) {
        // The issuer test runs only when the base check rejects, so cards the base already accepts
        // never have their certificates built here.
        if (super.acceptCiTokenInfo(aCiTokenInfo, connection)) {
            return true;
        }
        return isQuoVadisCertificateIssuer(connection);
    }

    @Override
    public void accepted(CiCard aCard, ICardConnection connection) {
        super.accepted(aCard, connection);
        // enhance the card specific information from CardInfo
        try {
            // If reading the card info throws CardApplicationException, the catch below skips
            // every adjustment and accepted still returns normally.
            Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(this, connection);
            IPinInfo[] pinInfos = pkcs15CardInfo.getPinInfos();
            // Each PIN info is cast to PinInfo, so the card info must supply that concrete type.
            for (IPinInfo pinInfo : pinInfos) {
                // fixed transport PIN length for all PINs
                ((PinInfo) pinInfo).setTransportLength(5);
            }
            Pkcs15CardHolderCertificateInfo[] certificateInfos = pkcs15CardInfo
                    .getCardHolderCertificateInfos();
            for (Pkcs15CardHolderCertificateInfo certificateInfo : certificateInfos) {
                IResettingPinInfo resettingPinInfo = certificateInfo.getPinInfo()
                        .getResettingPinInfo();
                // Certificates without a resetting PIN, or with a reference other than 0x8A or
                // 0x82, stay unchanged; getPinInfo() must not be null for any certificate.
                if (resettingPinInfo != null) {
                    // The resetting PIN is marked fixed before it is detached, so the ResetPinInfo
                    // object keeps that flag even though the certificate's PIN no longer points to
                    // it.
                    if (resettingPinInfo.getReference() == 0x8A) {
                        // mark the resetting PIN as fixed and detach it from the certificate PIN
                        ((ResetPinInfo) resettingPinInfo).setFixed(true);
                        ((PinInfo) certificateInfo.getPinInfo())
                                .setResettingPinInfo(null);
                        ((PinInfo) certificateInfo.getPinInfo())
                                .setTransportLabel(Msg.getString("PIN.Transport.label")); //$NON-NLS-1$
                    } else if (resettingPinInfo.getReference() == 0x82) {
                        // use a more explanatory certificate type
                        certificateInfo
                                .setCertificateUsage(CertificateUsage.SIGNATURE_WITHOUT_NONREPUDIATION);
                        ((PinInfo) certificateInfo.getPinInfo())
                                .setLabel(Msg.getString("PIN.authentication.label")); //$NON-NLS-1$
                        ((PinInfo) resettingPinInfo)
                                .setLabel(Msg.getString("PUK.authentication.label")); //$NON-NLS-1$
                    }
                }
            }
        } catch (CardApplicationException e) {
            // nothing to do here
        }
    }
    
    protected boolean isQuoVadisCertificateIssuer(ICardConnection connection) {
        // Uses the card info already held by this product and builds a certificate for each info.
        // Infos for which create returns null are skipped, and the loop stops at the first match.
        Pkcs15CardHolderCertificateInfo[] certificateInfos = getPkcs15CardInfo().getCardHolderCertificateInfos();
        for (Pkcs15CardHolderCertificateInfo info : certificateInfos) {
            CardHolderCertificate cert = CardHolderCertificate.create(this, connection, info);
            if (cert != null) {
                String name = cert.getIssuerX500Principal().getName();
                // This is a case-insensitive substring test: an issuer name with the literal in
                // upper case lowercases to contain it and returns true, while a null name is
                // skipped.
                if (name != null && name.toLowerCase().indexOf("quovadis") >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

}
