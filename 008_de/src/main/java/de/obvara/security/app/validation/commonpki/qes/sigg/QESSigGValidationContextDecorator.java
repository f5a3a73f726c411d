/*
 * Builds a validation context for the SigG profile. The certificate, signature-entry and timestamp
 * validators are each wrapped in a decorated validator around the context's existing one, and a
 * SigG reviewer is added at the parameter-derived detail level. A new SigG OCSP service,
 * configured from the same parameters, is also installed. decorate does this only when the
 * parameters select the QES_SigG profile; otherwise it returns the given context unchanged.
 */
package de.obvara.security.app.validation.commonpki.qes.sigg;

import de.obvara.security.app.validation.CommonValidationContextDecorator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.common.DecoratedCertificateValidator;
import de.obvara.security.app.validation.common.DecoratedSignatureEntryValidator;
import de.obvara.security.app.validation.common.DecoratedTimestampValidator;
import de.obvara.security.app.validation.commonpki.CommonPKIOCSPTools;
import de.obvara.security.app.validation.commonpki.ValidationContextProxy;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QualificationSeverity;
import de.obvara.tools.functor.IArgs;

/**
 * Provide a {@link IValidationContext} for qualified signatures according to
 * the SigG profile of the common PKI specifications
 * 
 */
public class QESSigGValidationContextDecorator extends CommonValidationContextDecorator {

	/**
	 * Decorates the context unconditionally with the SigG reviewers and OCSP
	 * service.
	 * 
	 * @param context
	 * @param parameters
	 * @return the decorated context
	 */
	protected IValidationContext basicDecorate(IValidationContext context, IArgs parameters) {
		// The severity is read from the parameters with null passed as the fallback. Its integer
		// value is the detail level handed to all three reviewers, so they report at the same
		// level.
		QualificationSeverity severity = QualificationSeverity.get(parameters, null);
		int detailLevel = severity.getValue();

		ValidationContextProxy resultContext = new ValidationContextProxy(context);

		// Each decorated validator is built around the corresponding validator of the original
		// context, and then set on the proxy in place of it.
		DecoratedCertificateValidator certificateValidator = new DecoratedCertificateValidator(
				context.getCertificateValidator());
		certificateValidator.addReviewer(new QESSigGCertificateReviewer(detailLevel));
		resultContext.setCertificateValidator(certificateValidator);

		DecoratedSignatureEntryValidator signatureEntryValidator = new DecoratedSignatureEntryValidator(
				context.getSignatureEntryValidator());
		signatureEntryValidator.addReviewer(new QESSigGSignatureEntryReviewer(detailLevel));
		resultContext.setSignatureEntryValidator(signatureEntryValidator);

		DecoratedTimestampValidator tsValidator = new DecoratedTimestampValidator(context.getTimestampValidator());
		tsValidator.addReviewer(new QESSigGTimestampReviewer(detailLevel));

		resultContext.setTimestampValidator(tsValidator);

		QESSigGOCSPService ocspService = new QESSigGOCSPService();
		// The OCSP service is configured from the parameters before it is installed, so the proxy
		// only ever holds a configured service.
		CommonPKIOCSPTools.configureOCSPService(ocspService, parameters);
		resultContext.setOCSPService(ocspService);
		return resultContext;
	}

	/**
	 * Decorates the context only if the SigG profile is selected.
	 */
	@Override
	public IValidationContext decorate(IValidationContext context, IArgs parameters) {
		CommonPKIProfile validityModel = CommonPKIProfile.get(parameters);
		// Any other profile, including a missing one, yields the context itself with no SigG
		// reviewers or OCSP service added.
		if (validityModel == CommonPKIProfile.QES_SigG) {
			return basicDecorate(context, parameters);
		} else {
			return context;
		}
	}
}
