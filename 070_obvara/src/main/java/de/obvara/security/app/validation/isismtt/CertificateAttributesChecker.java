package de.obvara.security.app.validation.isismtt;

import de.obvara.security.app.validation.ICertificateChecker;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.standard.validation.VSCertificate;

import java.util.Set;

/**
 * Marks the X.509 attribute types of a public key certificate as handled.
 * 
 */
public class CertificateAttributesChecker implements ICertificateChecker {

	public CertificateAttributesChecker() {
		super();
	}

	/**
	 * Only public key certificates are handled. Any other certificate leaves the set untouched.
	 */
	@Override
	public void checkCertificate(
			IX509Certificate certificate,
			IValidationParameters parameters,
			Set set, VSCertificate vsEECertificate) {
		if (!(certificate instanceof IX509PublicKeyCertificate)) {
			return;
		}
		removeSupportedExtensions(certificate, set);
	}

	/**
	 * Remove the types of the certificate's attributes from the set.
	 * 
	 * @param certificate
	 * @param set
	 */
	protected void removeSupportedExtensions(
			IX509Certificate certificate, Set set) {
		// The set holds types not yet handled, and removing one marks it handled. A null attribute
		// array leaves the set unchanged.
		IX509Attribute[] attributes = certificate.getX509Attributes();
		if (attributes == null) {
			return;
		}
		for (int i = 0; i < attributes.length; i++) {
			set.remove(attributes[i].getType());
		}
	}

}
