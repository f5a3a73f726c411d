/*
 * Adds two demands to the inherited OCSP check of a response that reports the certificate as good:
 * the response must carry a positive statement, and its archive cutoff must not lie after the
 * certificate's expiry. Each failed demand runs checkCertificateUnknown and then adds an error, so
 * the result is downgraded the same way as for an unknown status.
 */
package de.obvara.security.app.validation.isismtt;

import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.security.standard.validation.VSOCSPRequest;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.tools.message.MessageBundle;

import java.util.Date;

/**
 * Der Validator für AG-Sig OCSP.
 */
public class SigGOCSPService extends ISISMTTOCSPService {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	protected void checkCertificateGood(IOCSPSingleResult resp,
			VSOCSPRequest result, IValidationParameters parameters) {
		super.checkCertificateGood(resp, result, parameters);

		if (resp.hasPositiveStatement()) {
			result.addMessage(ValidationMessage.createInfo(Msg.getString("SigGOCSPService.PositiveStatement"))); //$NON-NLS-1$
		} else {
			checkCertificateUnknown(resp, result, parameters);
			result.addMessage(ValidationMessage.createError(Msg.getString("SigGOCSPService.NoPositiveStatement"))); //$NON-NLS-1$
		}

		// archiveCutoff nach Ablauf des Zertifikats: keine verlässliche Aussage
		Date revAfter = resp.getArchiveCutoff();
		// The negated condition fires only when an archive cutoff is present and strictly later
		// than notAfter; a missing cutoff, or one on or before expiry, passes.
		if (!(revAfter == null || !revAfter.after(resp.getCertificate()
				.getNotAfter()))) {
			checkCertificateUnknown(resp, result, parameters);
			result.addMessage(ValidationMessage
					.createError(Msg.getString("SigGOCSPService.NoReliableInformation"))); //$NON-NLS-1$
		}
	}

}
