package de.obvara.security.certificate.common;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.algorithm.common.WeakSignatureAlgorithmValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.validation.CommonValidator;
import de.obvara.tools.validation.ValidationResult;

/**
 * A validator for the signature algorithm of a certificate: warns when its key is too weak for
 * today (see {@link WeakSignatureAlgorithmValidator}).
 */
public class CertificateSignatureAlgorithmValidator extends CommonValidator implements IElementConfigurable {

	public CertificateSignatureAlgorithmValidator() {
		super();
	}

	protected void basicValidate(ValidationResult result, Object data) {
		// data must be an IX509PublicKeyCertificate; any other type fails with ClassCastException.
		SignatureAlgorithm algorithm = new SignatureAlgorithm((IX509PublicKeyCertificate) data);
		result.addNotices(new WeakSignatureAlgorithmValidator("certificate").validate(algorithm)); //$NON-NLS-1$
	}

	/**
	 * This validator has no settings.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
	}
}
