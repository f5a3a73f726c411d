package de.obvara.tools.validation;

/**
 * Checks a target and reports what it finds as notices of a validation result.
 */
public interface IValidator<T> {

	public IValidationResult validate(T target);

}
