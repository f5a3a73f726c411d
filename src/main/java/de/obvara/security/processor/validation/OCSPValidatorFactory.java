/*
 * Provides a functor that checks one certificate's revocation status by OCSP. It uses the
 * validation context that is current when the functor runs, not when it is created. The context's
 * path builder builds a path for the certificate, and the OCSP service receives that path together
 * with the certificate. Both steps share one fresh ValidationParameters object. A missing
 * argument, or one that is not an IX509Certificate, returns an empty VSOCSP without touching the
 * context.
 */
package de.obvara.security.processor.validation;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.standard.validation.VSOCSP;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Checks the certificate (argument "certificate") by OCSP with the current validation context;
 * the issuer comes from the path the context builds. Without a certificate the state stays
 * undefined.
 */
public class OCSPValidatorFactory extends CommonFactory<IFunctor<IVSOCSP>> {

	public static final String ID = OCSPValidatorFactory.class.getName();

	public static final String ARG_CERTIFICATE = "certificate"; //$NON-NLS-1$

	@Override
	public IFunctor<IVSOCSP> createInstance(IArgs args) {
		IArgs createArgs = args == null ? Args.create() : args;
		return (IFunctorCall call) -> {
			// Call arguments replace the creation arguments as a whole rather than being merged
			// with them.
			IArgs tempArgs = call != null && call.getArgs() != null ? call.getArgs() : createArgs;
			Object value = tempArgs.get(ARG_CERTIFICATE);
			if (!(value instanceof IX509Certificate)) {
				return new VSOCSP();
			}
			IX509Certificate certificate = (IX509Certificate) value;
			IValidationContext context = ValidationContext.get();
			ValidationParameters parameters = new ValidationParameters();
			IVSCertificatePath pathState = context.getCertificatePathBuilder().buildCertificatePath(certificate,
					parameters);
			// If the builder returns no state, the OCSP service receives a null path instead of
			// the check failing here.
			IX509CertificatePath path = pathState == null ? null : pathState.getCertPath();
			return context.getOCSPService().validateCertificate(certificate, path, parameters);
		};
	}

	@Override
	public Class<?> getResultType() {
		return IFunctor.class;
	}

}
