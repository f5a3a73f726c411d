package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

/**
 * A card holder certificate as the card description gives it: besides file and usage the
 * private key and PIN that belong to it, its attribute and its issuer certificates.
 */
public class CardHolderCertificateInfo extends CardCertificateInfo implements
		ICardHolderCertificateInfo {

	private final IPrivateKeyInfo privateKeyInfo;

	private final IPinInfo pinInfo;

	private final ICardCertificateInfo[] attributeCertificateInfos;

	private final ICardCertificateInfo[] caCertificateInfos;

	public CardHolderCertificateInfo(String id, CardFileSelector selector,
			CertificateUsage certificateUsage, IPrivateKeyInfo privateKeyInfo,
			IPinInfo pinInfo, ICardCertificateInfo[] attributeCertificateInfos,
			ICardCertificateInfo[] caCertificateInfos) {
		super(id, selector, certificateUsage);
		this.privateKeyInfo = privateKeyInfo;
		this.pinInfo = pinInfo;
		this.attributeCertificateInfos = attributeCertificateInfos == null ? new ICardCertificateInfo[0]
				: attributeCertificateInfos;
		this.caCertificateInfos = caCertificateInfos == null ? new ICardCertificateInfo[0]
				: caCertificateInfos;
	}

	public ICardCertificateInfo[] getAttributeCertificateInfos() {
		return attributeCertificateInfos.clone();
	}

	public ICardCertificateInfo[] getCACertificateInfos() {
		return caCertificateInfos.clone();
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	public IPrivateKeyInfo getPrivateKeyInfo() {
		return privateKeyInfo;
	}

}
