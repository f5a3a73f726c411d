/*
 * Base for principals backed by an X.509 certificate. The certificate and the issuer principal are
 * each obtained lazily and cached under the inherited lock: either passed in, or built by the
 * overridable createCertificate and createIssuer. Most accessors read from
 * getX509PublicKeyCertificate and format labels, serial number, monetary limit and key usage
 * through CertificateTools and CertificateUsage, so they need a certificate to be present. A flag
 * set from outside tells callers whether the secret may be taken from a cache.
 */
package de.obvara.security.device.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.standard.validation.QCTools;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

public abstract class CommonX509Principal extends CommonPrincipal implements
		IX509Principal {
	/**
	 * Issuer principal, filled lazily by getIssuer or set directly by setIssuer.
	 */
	private CommonX509Principal issuer;

	private IX509PublicKeyCertificate certificate;

	/**
	 * Defaults to false, so isSecretCachable reports false until setAllowSecretFromCache(true) is
	 * called.
	 */
	private boolean allowSecretFromCache;

	public CommonX509Principal(IDevice device, String id) {
		super(device, id);
	}

	/**
	 * A principal for the certificate known up front (createCertificate is then not asked).
	 */
	public CommonX509Principal(IDevice device, IX509PublicKeyCertificate certificate, String id) {
		super(device, id);
		this.certificate = certificate;
	}

	/**
	 * Build the certificate on first use; none without a subclass that knows how.
	 */
	protected IX509PublicKeyCertificate createCertificate() {
		return null;
	}

	/**
	 * Build the issuer principal on first use; none without a subclass that knows it.
	 */
	protected CommonX509Principal createIssuer() {
		return null;
	}

	/**
	 * Maps each attribute label to its string value; when two attributes share a label, the later
	 * one in the array wins.
	 */
	public Map<String, String> getAttributeLabels() {
		Map<String, String> result = new HashMap<String, String>();
		IX509Attribute[] attributes = getX509PublicKeyCertificate()
				.getX509Attributes();
		for (IX509Attribute attribute : attributes) {
			result.put(attribute.getLabel(), attribute.getStringValue());
		}
		return result;
	}

	public String getCertificateUsageLabel() {
		return getX509PublicKeyCertificate().getCertificateUsage().getLabel();
	}

	public byte[] getEncodedCertificate() throws CertificateEncodingException {
		return getX509PublicKeyCertificate().getEncoded();
	}

	public final IX509Principal getIssuer() {
		synchronized (lock) {
			// A null from createIssuer is not cached, so the next call asks createIssuer again
			// until it yields a principal.
			if (issuer == null) {
				issuer = createIssuer();
			}
			return issuer;
		}
	}

	public String getIssuerLabel() {
		return CertificateTools.getIssuerLabel(getX509PublicKeyCertificate());
	}

	public X509Certificate getJavaCertificate() {
		// A certificate that can't be converted to a java.security certificate yields null rather
		// than an exception.
		try {
			return getX509PublicKeyCertificate()
					.toJavaCertificate();
		} catch (CertificateException e) {
			return null;
		}
	}

	public String getMonetaryLimit() {
		return CertificateTools.getMonetaryLimit(getX509PublicKeyCertificate());
	}

	public String getSerialNumber() {
		return CertificateTools.getSerialNumber(getX509PublicKeyCertificate());
	}

	public String getSubjectLabel() {
		return CertificateTools.getSubjectLabel(getX509PublicKeyCertificate());
	}

	public boolean[] getX509KeyUsage() {
		return getX509PublicKeyCertificate().getCertificateUsage()
				.getX509KeyUsage();
	}

	/**
	 *
	 *
	 * @return The X509 certificate for this principal
	 */
	public IX509PublicKeyCertificate getX509PublicKeyCertificate() {
		synchronized (lock) {
			// The check and the fill both happen under lock, so concurrent first calls build the
			// certificate once; a null from createCertificate leaves the field empty and is
			// retried on the next call.
			if (certificate == null) {
				certificate = createCertificate();
			}
			return certificate;
		}
	}

	public boolean isKeyOwner() {
		return false;
	}

	public boolean isKeyUsage(String what) {
		// The name is trimmed before lookup, so " x " and "x" reach the same index; names missing
		// from KEYUSAGE_INDICES give false instead of an error.
		Integer index = (Integer) CertificateUsage.KEYUSAGE_INDICES.get(what.trim());
		if (index == null) {
			return false;
		}
		return getX509KeyUsage()[index.intValue()];
	}

	public boolean isQualified() {
		// An IOException while checking the certificate counts as not qualified.
		try {
			return QCTools.isQualificationPostulated(getX509PublicKeyCertificate());
		} catch (IOException e) {
			return false;
		}
	}

	public boolean isSecretCachable() {
		return allowSecretFromCache;
	}

	public void setAllowSecretFromCache(boolean secretCachable) {
		this.allowSecretFromCache = secretCachable;
	}

	protected void setIssuer(CommonX509Principal issuer) {
		synchronized (lock) {
			this.issuer = issuer;
		}
	}

	protected void setX509PublicKeyCertificate(IX509PublicKeyCertificate certificate) {
		this.certificate = certificate;
	}

}
