/*
 * Rejects the signer when the first certificate in its path fails the CertificatePeriodValidator
 * check, raising a CertificateValidationException whose message summarizes the validation result;
 * otherwise it calls ok().
 */
package de.obvara.security.processor.signature;

import de.obvara.processor.decorate.CommonPreprocessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CertificatePeriodValidator;
import de.obvara.security.device.processor.ISignerPreprocessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationTools;

public class CertificateValidityPreprocessor extends CommonPreprocessor
		implements ISignerPreprocessor {

	public CertificateValidityPreprocessor(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		IX509PublicKeyCertificate[] certs = getBaseProcessor()
				.getCertificatePath();
		IX509PublicKeyCertificate certificate = null;
		if (certs != null && certs.length != 0) {
			certificate = certs[0];
		}
		// Unlike the OCSP check, an absent certificate is not an error here: the period check is
		// skipped and the run succeeds.
		if (certificate != null) {
			CertificatePeriodValidator validator = new CertificatePeriodValidator();
			IValidationResult result = validator.validate(certificate);
			// Only errors abort the run; a result that holds no error passes.
			if (result.hasError()) {
				String msg = ValidationTools.getSummary(result, 30);
				throw new CertificateValidationException(msg);
			}
		}
		ok();
	}

	@Override
	public ISigner getBaseProcessor() {
		return (ISigner) super.getBaseProcessor();
	}
}
