/*
 * Holds the data for revoking a certificate: subject, issuer, serial number, an optional public
 * key and a reason code. create fills these fields from a certificate, while the constructors and
 * setters let callers fill them one by one.
 */
package de.obvara.security.cmp;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.math.BigInteger;
import java.security.PublicKey;

public class CertificateRevocationRequest {

	public static CertificateRevocationRequest create(IX509Certificate x509Certificate) {
		CertificateRevocationRequest request = new CertificateRevocationRequest();
		// X500Principal.getName() gives the RFC 2253 string form of the distinguished name.
		request.setIssuer(x509Certificate.getIssuerX500Principal().getName());
		request.setSubject(x509Certificate.getSubjectX500Principal().getName());
		request.setSerialNumber(x509Certificate.getSerialNumber());
		// Only public-key certificates supply a key; for any other certificate the key stays null.
		if (x509Certificate instanceof IX509PublicKeyCertificate) {
			request.setPublicKey(((IX509PublicKeyCertificate) x509Certificate).getPublicKey());
		}
		return request;
	}

	private String subject;

	private String issuer;

	private BigInteger serialNumber;

	private PublicKey publicKey;

	/**
	 * The reason stays -1 until setReason is called, while the other fields start as null unless
	 * create or a constructor sets them.
	 */
	private int reason = -1;

	public CertificateRevocationRequest() {
		super();
	}

	public CertificateRevocationRequest(BigInteger serialNumber) {
		super();
		this.serialNumber = serialNumber;
	}

	public String getIssuer() {
		return issuer;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public int getReason() {
		return reason;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public String getSubject() {
		return subject;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
