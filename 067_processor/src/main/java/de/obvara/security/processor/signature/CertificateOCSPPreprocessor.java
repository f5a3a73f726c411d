/*
 * Checks the first certificate of the base signer's certificate path by OCSP before signing. The
 * certificate goes to the validator functor registered under OCSPValidatorFactory.ID. An
 * undefined, unknown or revoked (invalid) status raises a CertificateValidationException with a
 * localized message; any other status marks the preprocessor successful.
 */
package de.obvara.security.processor.signature;

import de.obvara.processor.decorate.CommonPreprocessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.processor.ISignerPreprocessor;
import de.obvara.security.processor.validation.OCSPValidatorFactory;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class CertificateOCSPPreprocessor extends CommonPreprocessor implements
		ISignerPreprocessor {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CertificateOCSPPreprocessor(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		IX509PublicKeyCertificate[] certs = getBaseProcessor()
				.getCertificatePath();
		// With a null or empty path, the validator receives a null certificate, and the state it
		// returns decides the outcome.
		IX509PublicKeyCertificate certificate = null;
		if (certs != null && certs.length != 0) {
			certificate = certs[0];
		}
		IArgs ocspValidatorArgs = Args.create();
		ocspValidatorArgs.put("certificate", certificate);
		IVSOCSP state = (IVSOCSP) FunctorTools.perform(
				OCSPValidatorFactory.ID, ocspValidatorArgs);
		// The checks run in order: undefined, then unknown, then invalid; a state matching none of
		// them falls through to ok().
		if (state.isUndefined()) {
			throw new CertificateValidationException(
					Msg.getString("CertificateOCSPPreprocessor.ErrorSignerCertificateUndefined")); //$NON-NLS-1$
		} else if (state.isUnknown()) {
			throw new CertificateValidationException(
					Msg.getString("CertificateOCSPPreprocessor.ErrorSignerCertificateUnknown")); //$NON-NLS-1$
		} else if (state.isInvalid()) {
			throw new CertificateValidationException(
					Msg.getString("CertificateOCSPPreprocessor.ErrorSignerCertificateRevoked")); //$NON-NLS-1$
		}
		ok();
	}

	@Override
	public ISigner getBaseProcessor() {
		return (ISigner) super.getBaseProcessor();
	}
}
