/*
 * A policy that adds only a validator to the common policy. It returns a new ValidationResult
 * built from the target alone, and it inherits the authentication setup unchanged.
 */
package de.obvara.security.app;

import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

/**
 * A "pass all" {@link ISecurityApplicationPolicy} implementation.
 */
public class NoPolicy<A extends ISecurityApplication>
		extends CommonSecurityApplicationPolicy<A> {

	public NoPolicy(CommonDeviceProvider<?> deviceProvider) {
		super(deviceProvider);
	}

	@Override
	public IValidationResult validate(A target) {
		return new ValidationResult(target);
	}
}
