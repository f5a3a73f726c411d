/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see de.bdr.signme.api.v2.SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2.gen;

/**
 * A certificate held by sign-me: its id, DER bytes and the id of its issuer certificate.
 */
public class Certificate {

	private String certificateId;

	private byte[] certificate;

	private String issuerCertificateId;

	public String getCertificateId() {
		return certificateId;
	}

	public void setCertificateId(String certificateId) {
		this.certificateId = certificateId;
	}

	public byte[] getCertificate() {
		return certificate;
	}

	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}

	public String getIssuerCertificateId() {
		return issuerCertificateId;
	}

	public void setIssuerCertificateId(String issuerCertificateId) {
		this.issuerCertificateId = issuerCertificateId;
	}
}
