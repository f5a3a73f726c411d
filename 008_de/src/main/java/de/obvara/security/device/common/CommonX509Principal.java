/*
 * Exposes a principal's X.509 certificate and issuer, creating each lazily through the subclass
 * factory methods and caching it under the inherited lock. Most accessors read the cached
 * certificate, either directly or through CertificateTools, so the first call to any of them
 * triggers createCertificate. A certificate that can't be converted gives null, and a failed
 * qualification check gives false, instead of an exception. The protected setters let subclasses
 * install an issuer or certificate, so the factory is not called while a value is cached.
 */
package de.obvara.security.device.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificateOwner;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.standard.validation.QCTools;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * Common implementation
 */
public abstract class CommonX509Principal extends CommonPrincipal implements
		IX509Principal, IX509PublicKeyCertificateOwner {
	/**
	 * Cached issuer; stays null until getIssuer creates it or setIssuer sets it.
	 */
	private CommonX509Principal issuer;
	/**
	 * Cached certificate; once set, getX509PublicKeyCertificate returns this same instance on
	 * every call.
	 */
	private IX509PublicKeyCertificate certificate;

	public CommonX509Principal(IDevice device, String id) {
		super(device, id);
	}

	/**
	 * Called under the lock whenever the cached certificate is null; a null result stays uncached,
	 * so the next request calls it again.
	 */
	protected abstract IX509PublicKeyCertificate createCertificate();

	/**
	 * Called under the lock whenever the cached issuer is null; a null result leads to another
	 * call on the next request.
	 */
	protected abstract CommonX509Principal createIssuer();

	@Override
	public Map<String, String> getAttributeLabels() {
		// Keyed by attribute label, so of two attributes sharing a label only the later value is
		// kept.
		Map<String, String> answer = new HashMap<String, String>();
		for (IX509Attribute x509Attribute : getX509PublicKeyCertificate()
				.getX509Attributes()) {
			answer.put(x509Attribute.getLabel(), x509Attribute
					.getStringValue());
		}
		return answer;
	}

	@Override
	public String getCertificateUsageLabel() {
		return getX509PublicKeyCertificate().getCertificateUsage().getLabel();
	}

	@Override
	public byte[] getEncodedCertificate() throws CertificateEncodingException {
		return getX509PublicKeyCertificate().getEncoded();
	}

	public final IX509Principal getIssuer() {
		synchronized (lock) {
			// Checking and creating inside the lock means concurrent callers get one shared issuer
			// instance.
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
		try {
			return getX509PublicKeyCertificate().toJavaCertificate();
		} catch (CertificateException e) {
			// A conversion failure is swallowed, so callers must handle a null certificate.
			return null;
		}
	}

	public String getMonetaryLimit() {
		return CertificateTools.getMonetaryLimit(getX509PublicKeyCertificate());
	}

	public String getSerialNumber() {
		return CertificateTools
				.getSerialNumber(getX509PublicKeyCertificate());
	}

	public String getSubjectLabel() {
		return CertificateTools
				.getSubjectLabel(getX509PublicKeyCertificate());
	}

	public boolean[] getX509KeyUsage() {
		return getX509PublicKeyCertificate().getCertificateUsage().getX509KeyUsage();
	}

	/**
	 * @see de.obvara.security.device.IX509Principal#getX509PublicKeyCertificate()
	 */
	synchronized public IX509PublicKeyCertificate getX509PublicKeyCertificate() {
		synchronized (lock) {
			if (this.certificate == null) {
				this.certificate = createCertificate();
			}
			return this.certificate;
		}
	}

	public boolean isKeyOwner() {
		return false;
	}

	public boolean isKeyUsage(String usg) {
		// The name is trimmed before lookup, so " digitalSignature " matches the same entry as
		// "digitalSignature"; an unknown name returns false instead of failing.
		Integer index = CertificateUsage.KEYUSAGE_INDICES.get(usg.trim());
		if (index == null) {
			return false;
		} else {
			// The index from the table selects the flag in the certificate's key usage array.
			return getX509KeyUsage()[index.intValue()];
		}
	}

	/**
	 * Whether the certificate postulates a qualification, as decided by
	 * {@link QCTools}. A certificate that can't be read counts as not
	 * qualified.
	 *
	 * @return {@code true} if the certificate postulates a qualification.
	 */
	public boolean isQualified() {
		try {
			return QCTools.isQualificationPostulated(getX509PublicKeyCertificate());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Passing null clears the cache, so the next getIssuer call runs createIssuer again.
	 */
	protected void setIssuer(CommonX509Principal issuer) {
		synchronized (lock) {
			this.issuer = issuer;
		}
	}

	/**
	 * Passing null makes the next getX509PublicKeyCertificate call run createCertificate again.
	 */
	protected void setX509PublicKeyCertificate(
			IX509PublicKeyCertificate certificate) {
		this.certificate = certificate;
	}
}
