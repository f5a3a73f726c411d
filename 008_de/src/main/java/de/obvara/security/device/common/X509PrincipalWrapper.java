/*
 * Presents an X.509 principal as simple string and boolean properties, each forwarding to the
 * wrapped principal. Key usage checks pass fixed usage names to isKeyUsage, and application checks
 * pass fixed application names to supportsApplication. A certificate encoding failure gives an
 * empty string, and an application lookup failure gives false. Issuer and subject are read from
 * the principal's Java certificate.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.encoding.Base64;

import java.security.cert.CertificateEncodingException;

/**
 * getPrincipal casts the wrapped principal to IX509Principal, so the wrapped object must implement
 * that interface.
 */
public class X509PrincipalWrapper extends PrincipalWrapper {
	protected X509PrincipalWrapper(IPrincipal principal) {
		super(principal);
	}

	public String getCertificateBase64() {
		try {
			// The encoded certificate bytes are Base64-encoded; if encoding fails, the result is
			// "" instead of an exception.
			return new String(Base64.encode(getPrincipal()
					.getEncodedCertificate()));
		} catch (CertificateEncodingException e) {
			return "";
		}
	}

	public String getIssuer() {
		// Distinguished name in the RFC 2253 string form that X500Principal.getName() returns.
		return getPrincipal().getJavaCertificate().getIssuerX500Principal()
				.getName();
	}

	@Override
	protected IX509Principal getPrincipal() {
		return (IX509Principal) super.getPrincipal();
	}

	public String getSerialNumber() {
		return getPrincipal().getSerialNumber();
	}

	public String getSubject() {
		return getPrincipal().getJavaCertificate().getSubjectX500Principal()
				.getName();
	}

	public boolean isKeyOwner() {
		return getPrincipal().isKeyOwner();
	}

	public boolean isKeyUsageCrlSign() {
		// Each of these usage names is looked up in the principal's key usage index table; a name
		// that is not found makes the check false.
		return getPrincipal().isKeyUsage("cRLSign");
	}

	public boolean isKeyUsageDataEncipherment() {
		return getPrincipal().isKeyUsage("dataEncipherment");
	}

	public boolean isKeyUsageDecipherOnly() {
		return getPrincipal().isKeyUsage("decipherOnly");
	}

	public boolean isKeyUsageDigitalSignature() {
		return getPrincipal().isKeyUsage("digitalSignature");
	}

	public boolean isKeyUsageEncipherOnly() {
		return getPrincipal().isKeyUsage("encipherOnly");
	}

	public boolean isKeyUsageKeyAgreement() {
		return getPrincipal().isKeyUsage("keyAgreement");
	}

	public boolean isKeyUsageKeyCertSign() {
		return getPrincipal().isKeyUsage("keyCertSign");
	}

	public boolean isKeyUsageKeyEncipherment() {
		return getPrincipal().isKeyUsage("keyEncipherment");
	}

	public boolean isKeyUsageNonRepudiation() {
		return getPrincipal().isKeyUsage("nonRepudiation");
	}

	public boolean isQualified() {
		return getPrincipal().isQualified();
	}

	public boolean isSupportsAuthentication() {
		try {
			// A SecurityApplicationException counts as "not supported", so the result is false
			// instead of an exception.
			return getPrincipal().supportsApplication("Authentication");
		} catch (SecurityApplicationException e) {
			return false;
		}
	}

	public boolean isSupportsEncryption() {
		try {
			return getPrincipal().supportsApplication("Encryption");
		} catch (SecurityApplicationException e) {
			return false;
		}
	}

	public boolean isSupportsSignature() {
		try {
			return getPrincipal().supportsApplication("Signature");
		} catch (SecurityApplicationException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		// Only the serial number is included, giving text of the form "serial=" followed by the
		// value from getSerialNumber.
		StringBuilder builder = new StringBuilder();
		builder.append("serial=");
		builder.append(getSerialNumber());
		return builder.toString();
	}
}
