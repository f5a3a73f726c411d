/*
 * Holds card-holder certificate details together with the certificate's identifier, and keeps its
 * own copy of the certificate usage so that it can be changed after construction.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.CardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardCertificateInfo;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.IPrivateKeyInfo;

/**
 * CertificateInfo implementation with additional pkcs15 specific information
 * 
 */
public class Pkcs15CardHolderCertificateInfo extends CardHolderCertificateInfo {

	private final Identifier certObjId;
	private CertificateUsage certificateUsage;

	public Pkcs15CardHolderCertificateInfo(
			Identifier certObjId,
			CardFileSelector typeAttributes,
			CertificateUsage certUsage,
			IPrivateKeyInfo associatedPrivateKeyInfo,
			IPinInfo cif,
			ICardCertificateInfo[] caCertificates,
			ICardCertificateInfo[] trustedCACertificates) {
		// The first argument is passed as null; the usage goes to the superclass and is also
		// stored in the field below.
		super(null, typeAttributes, certUsage, associatedPrivateKeyInfo, cif,
				caCertificates, trustedCACertificates);
		setCertificateUsage(certUsage);
		this.certObjId = certObjId;
	}

	/**
	 * Reads the local field, not the superclass value, so a later setCertificateUsage call changes
	 * what callers get here.
	 */
	@Override
	public CertificateUsage getCertificateUsage() {
		return certificateUsage;
	}

	public Identifier getCertObjId() {
		return certObjId;
	}

	public void setCertificateUsage(CertificateUsage certificateUsage) {
		this.certificateUsage = certificateUsage;
	}

}
