package de.obvara.stage.security.certificate.renvetro;

import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.renvetro.pks.SperrungErgebnis;

import org.bouncycastle.cert.ocsp.CertificateID;

/**
 * A client interface to access the Renvetro webservice.
 * 
 */
public interface IRenvetroClient {

	/**
	 * Returns null when no state can be determined.
	 */
	public IOCSPSingleResult getCertificateState(
			ICardHolderCertificate certificate) throws Exception;

	/**
	 * The returned code is one of the CRenvetroClient RC_ constants; failures arrive as a code, not
	 * as an exception.
	 */
	SperrungErgebnis activateCertificate(String cardNumber, String password)
			throws Exception;

	IOCSPSingleResult getCertificateState(CertificateID certID, String ocspUrl)
			throws Exception;

	IOCSPSingleResult getCertificateState(String certificateId, String ocspUrl)
			throws Exception;

	SperrungErgebnis revokeCertificate(String cardNumber, String password)
			throws Exception;
}
