/*
 * Applies the SigG rules to two OCSP outcomes handled by CommonPKIOCSPService. In each case an
 * error message is added to the request, and the handling then continues with
 * checkCertificateUnknown, so the unknown-status check still runs after the error is recorded.
 */
package de.obvara.security.app.validation.commonpki.qes.sigg;

import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.commonpki.CommonPKIOCSPService;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.security.standard.validation.VSOCSPRequest;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.tools.message.MessageBundle;

public class QESSigGOCSPService extends CommonPKIOCSPService {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public QESSigGOCSPService() {
		super();
	}

	@Override
	protected void responseAfterCutoff(IOCSPSingleResult result,
			IOCSPResponse response, IX509CertificatePath path,
			VSOCSPRequest request, IValidationParameters vp) {
		// a response after the cutoff is reported as an error
		request.addMessage(ValidationMessage.createError(Msg.getString(
				"QESSigGOCSPService.NoReliableInformation", new String[]{})));
		// The error is added first, so it stays on the request whatever checkCertificateUnknown
		// adds afterwards.
		checkCertificateUnknown(result, response, path, request, vp);
	}

	@Override
	protected void responseNoPositiveStatement(IOCSPSingleResult result,
			IOCSPResponse response, IX509CertificatePath path,
			VSOCSPRequest request, IValidationParameters vp) {
		// A missing positive statement is treated as an error, using the same handling as a
		// response after the cutoff.
		request.addMessage(ValidationMessage.createError(Msg.getString(
				"QESSigGOCSPService.NoPositiveStatement", new String[]{})));
		checkCertificateUnknown(result, response, path, request, vp);
	}
}
