package de.obvara.security.standard.validation.isismtt.ocsp;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.util.Date;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * One cached OCSP response together with the key it was stored under.
 */
public class OCSPCacheEntry {

	private IX509Certificate certificate;

	private IX509PublicKeyCertificate issuerCertificate;

	private String url;

	private Date producedAt;

	private BasicOCSPResp responseObject;
	/*
	 * time when this entry was created
	 */
	private Date creationTime = new Date();

	/**
	 * creationTime is fixed when the entry is constructed. OCSPCache measures expiry from it, not
	 * from producedAt.
	 */
	public OCSPCacheEntry() {
		super();
	}

	/**
	 * @return the certificate
	 */
	public IX509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * @return Returns the creationTime.
	 */
	public Date getCreationTime() {
		return creationTime;
	}

	/**
	 * @return the issuerCertificate
	 */
	public IX509PublicKeyCertificate getIssuerCertificate() {
		return issuerCertificate;
	}

	/**
	 * @return the producedAt
	 */
	public Date getProducedAt() {
		return producedAt;
	}

	/**
	 * @return the responseObject
	 */
	public BasicOCSPResp getResponseObject() {
		return responseObject;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param certificate
	 *            the certificate to set
	 */
	public void setCertificate(IX509Certificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * @param issuerCertificate
	 *            the issuerCertificate to set
	 */
	public void setIssuerCertificate(IX509PublicKeyCertificate issuerCertificate) {
		this.issuerCertificate = issuerCertificate;
	}

	/**
	 * @param producedAt
	 *            the producedAt to set
	 */
	public void setProducedAt(Date producedAt) {
		this.producedAt = producedAt;
	}

	/**
	 * @param responseObject
	 *            the responseObject to set
	 */
	public void setResponseObject(BasicOCSPResp responseObject) {
		// producedAt is copied from the response here, so responseObject must not be null. A later
		// setProducedAt call can make the two differ.
		this.responseObject = responseObject;
		setProducedAt(responseObject.getProducedAt());
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

}
