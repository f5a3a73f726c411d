package de.obvara.security.smartcard.app.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.model.ICardApplication;

import java.util.List;

/**
 * A {@link ICardApplication} for smartcards offering access to certificates
 * related to the card holder, but without verifying the credentials of the
 * card.
 * 
 */
public interface IExtractCertificateApplication extends ICardApplication {

	/**
	 * Get a list of the certificates supported by the application.
	 * 
	 * @return The certificates available on the card.
	 */
	List<IX509Certificate> getCertificates();
	/**
	 * The public key certificates only (no attribute certificates).
	 */
	List<? extends IX509PublicKeyCertificate> getPublicKeyCertificates();

}
