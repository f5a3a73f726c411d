/*
 * Checks a signer against two certificate validators, one for the validity period and one for the
 * signature algorithm. configure tunes each from optional child elements under "validator", and
 * validate applies both to the signing certificate only, gathering their notices into one result
 * for the target.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.CommonSecurityApplicationPolicy;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CertificatePeriodValidator;
import de.obvara.security.certificate.common.CertificateSignatureAlgorithmValidator;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

public class CommonSignerPolicy extends
		CommonSecurityApplicationPolicy<ISigner> {

	private final CertificatePeriodValidator certPeriodValidator = new CertificatePeriodValidator();

	private final CertificateSignatureAlgorithmValidator certSigAlgValidator = new CertificateSignatureAlgorithmValidator();

	public CommonSignerPolicy(CommonDeviceProvider<?> deviceProvider) {
		super(deviceProvider);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Superclass configuration runs first; a validator whose element is absent keeps the
		// settings it was created with.
		super.configure(element);

		IElement elValidator = element.element("validator"); //$NON-NLS-1$
		if (elValidator != null) {
			IElement elCertPeriod = elValidator.element("certificatePeriod"); //$NON-NLS-1$
			if (elCertPeriod != null) {
				certPeriodValidator.configure(elCertPeriod);
			}
			IElement elCertSigAlg = elValidator.element("certificateSignatureAlgorithm"); //$NON-NLS-1$
			if (elCertSigAlg != null) {
				certSigAlgValidator.configure(elCertSigAlg);
			}
		}
	}

	@Override
	public IValidationResult validate(ISigner target) {
		ValidationResult result = new ValidationResult(target);

		IX509PublicKeyCertificate certs[] = target.getCertificatePath();

		// A null or empty path adds no notices, so the result then carries nothing from these
		// validators.
		if (certs != null && certs.length > 0) {
			// only check signing cert
			IX509PublicKeyCertificate cert = certs[0];

			// Element 0 is treated as the signing certificate, the same one
			// CommonSigner.getCertificate returns.
			result.addNotices(certSigAlgValidator.validate(cert));
			result.addNotices(certPeriodValidator.validate(cert));
		}

		return result;
	}
}
