/*
 * Adds X.509 views to a principal, reading labels, serial number, issuer and subject text,
 * monetary limit, usage and encodings from the certificate that getCertificate returns; the base
 * version returns null, so subclasses supply it. The issuer principal is built lazily through
 * createIssuer and cached under the inherited lock, and setIssuer can set it directly.
 */
package de.obvara.security.device.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

public abstract class CommonX509Principal extends CommonPrincipal implements
		IX509Principal {

	private CommonX509Principal issuer;

	public CommonX509Principal(IDevice device, String type, String id) {
		super(device, type, id);
	}

	/**
	 * @return The issuer of the receiver.
	 */
	protected CommonX509Principal createIssuer() {
		return null;
	}

	public Map<String, String> getAttributeLabels() {
		Map<String, String> attributeMap = new HashMap<String, String>();
		IX509PublicKeyCertificate certificate = getCertificate();
		// Keyed by attribute label; when two attributes share a label, the later one in iteration
		// order overwrites the earlier value.
		for (IX509Attribute attribute : certificate.getX509Attributes()) {
			attributeMap.put(attribute.getLabel(), attribute.getStringValue());
		}
		return attributeMap;
	}

	public IX509PublicKeyCertificate getCertificate() {
		return null;
	}

	public String getCertificateUsageLabel() {
		return getCertificate().getCertificateUsage().getLabel();
	}

	public byte[] getEncodedCertificate() throws CertificateEncodingException {
		return getCertificate().getEncoded();
	}

	final public IX509Principal getIssuer() {
		CommonX509Principal result;
		synchronized (lock) {
			// A null from createIssuer is not cached, so the factory runs again on each call until
			// it returns a principal or setIssuer sets one.
			if (issuer == null) {
				issuer = createIssuer();
			}
			result = issuer;
		}
		return result;
	}

	public String getIssuerLabel() {
		return CertificateTools.getIssuerLabel(getCertificate());
	}

	public X509Certificate getJavaCertificate() {
		try {
			return getCertificate().toJavaCertificate();
		} catch (CertificateException e) {
			return null;
		}
	}

	public String getMonetaryLimit() {
		return CertificateTools.getMonetaryLimit(getCertificate());
	}

	public String getSerialNumber() {
		return CertificateTools.getSerialNumber(getCertificate());
	}

	public String getSubjectLabel() {
		return CertificateTools.getSubjectLabel(getCertificate());
	}

	public boolean isKeyOwner() {
		return false;
	}

	protected void setIssuer(CommonX509Principal issuer) {
		synchronized (lock) {
			this.issuer = issuer;
		}
	}

}
