/*
 * Extends the principal wrapper with the X509 view, forwarding each certificate query to the
 * wrapped principal through getPrincipal, which narrows it to IX509Principal. getIssuer wraps the
 * issuer through the owning SessionDevice, so moving up a chain stays within cached session
 * wrappers.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Map;

public class SessionX509Principal extends SessionPrincipal implements
		IX509Principal {

	/**
	 * The cast in getPrincipal holds because SessionDevice.wrap picks this class only for
	 * IX509Principal instances.
	 */
	protected SessionX509Principal(SessionDevice device, IPrincipal principal) {
		super(device, principal);
	}

	public Map<String, String> getAttributeLabels() {
		return getPrincipal().getAttributeLabels();
	}

	public String getCertificateUsageLabel() {
		return getPrincipal().getCertificateUsageLabel();
	}

	public byte[] getEncodedCertificate() throws CertificateEncodingException {
		return getPrincipal().getEncodedCertificate();
	}

	/**
	 * A null issuer stays null through wrap. A non-X509 issuer would be wrapped as a plain
	 * SessionPrincipal, and the cast here would throw ClassCastException.
	 */
	public IX509Principal getIssuer() {
		return (IX509Principal) getDevice().wrap(
				getPrincipal().getIssuer());
	}

	public String getIssuerLabel() {
		return getPrincipal().getIssuerLabel();
	}

	public X509Certificate getJavaCertificate() {
		return getPrincipal().getJavaCertificate();
	}

	public String getMonetaryLimit() {
		return getPrincipal().getMonetaryLimit();
	}

	@Override
	protected IX509Principal getPrincipal() {
		return (IX509Principal) super.getPrincipal();
	}

	public String getSerialNumber() {
		return getPrincipal().getSerialNumber();
	}

	public String getSubjectLabel() {
		return getPrincipal().getSubjectLabel();
	}

	public IX509PublicKeyCertificate getX509PublicKeyCertificate() {
		return getPrincipal().getX509PublicKeyCertificate();
	}

	/**
	 * Answers false without consulting the wrapped principal.
	 */
	public boolean isKeyOwner() {
		return false;
	}

	public boolean isKeyUsage(String usage) {
		return getPrincipal().isKeyUsage(usage);
	}

	public boolean isQualified() {
		return getPrincipal().isQualified();
	}

}
