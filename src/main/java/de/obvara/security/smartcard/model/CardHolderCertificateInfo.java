package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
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

	/**
	 * @param fileId
	 *            The file id(s) as hex text, for example "C000".
	 */
	public CardHolderCertificateInfo(String id, String fileId,
			CertificateUsage certificateUsage, IPrivateKeyInfo privateKeyInfo,
			IPinInfo pinInfo, ICardCertificateInfo[] attributeCertificateInfos,
			ICardCertificateInfo[] caCertificateInfos) {
		this(id, new CardFilePath(fileId), certificateUsage, privateKeyInfo, pinInfo,
				attributeCertificateInfos, caCertificateInfos);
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

	/**
	 * The certificate, its attribute and issuer certificates seen from
	 * <code>directory</code>; a private key without directory is placed there too.
	 */
	@Override
	public ICardCertificateInfo relocate(CardFileSelector directory) {
		IPrivateKeyInfo key = privateKeyInfo;
		if (key != null && key.getDirectory() == null && directory != null) {
			key = key.relocate(directory);
		}
		return new CardHolderCertificateInfo(getId(), resolve(directory, getSelector()),
				getCertificateUsage(), key, pinInfo, relocate(attributeCertificateInfos,
						directory), relocate(caCertificateInfos, directory));
	}

	static private ICardCertificateInfo[] relocate(ICardCertificateInfo[] infos,
			CardFileSelector directory) {
		ICardCertificateInfo[] result = new ICardCertificateInfo[infos.length];
		for (int i = 0; i < infos.length; i++) {
			result[i] = infos[i].relocate(directory);
		}
		return result;
	}

}
