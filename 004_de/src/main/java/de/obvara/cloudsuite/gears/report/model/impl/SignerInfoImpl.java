/*
 * Holds a signer's certificate details and whether the signer is flagged as a pseudonym. Both are
 * set after construction, and the pseudonym flag defaults to false.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.SignerInfo;

public class SignerInfoImpl implements SignerInfo {

	private CertificateInfoImpl certificate;
	private boolean pseudonym;

	/**
	 * @return the certificate
	 */
	@Override
	public CertificateInfoImpl getCertificate() {
		// Returns null when no certificate was set. SignatureInfoImpl.getSignerCerInfo passes that
		// null on to its caller.
		return certificate;
	}

	@Override
	public boolean isPseudonym() {
		return pseudonym;
	}

	/**
	 * @param certificate
	 *            the certificate to set
	 */
	public void setCertificate(CertificateInfoImpl certificate) {
		this.certificate = certificate;
	}

	public void setPseudonym(boolean pseudonym) {
		this.pseudonym = pseudonym;
	}
}
