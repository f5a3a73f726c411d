package de.obvara.security.app.decryption;

import de.obvara.security.app.CommonSecurityApplicationPolicy;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

public class CommonDecryptorPolicy extends
		CommonSecurityApplicationPolicy<IDecryptor> {

	public CommonDecryptorPolicy(CommonDeviceProvider<?> deviceProvider) {
		super(deviceProvider);
	}

	/**
	 * Validate the decryptor <code>target</code>.
	 * 
	 * @param target
	 *            The decryptor to be validated
	 * @return A IValidationResult for this decryptor
	 */
	@Override
	public IValidationResult validate(IDecryptor target) {
		// No checks are made here: the result only names the target, unless a subclass overrides
		// validate.
		ValidationResult result = new ValidationResult(target);
		return result;
	}

}
