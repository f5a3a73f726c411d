package de.obvara.tools.validation;

/**
 * Base of validators: {@link #validate(Object)} creates a {@link ValidationResult} for the
 * target and lets {@link #basicValidate(ValidationResult, Object)} fill it.
 */
public abstract class CommonValidator<T> implements IValidator<T> {

	protected CommonValidator() {
		super();
	}

	/**
	 * Adds the notices found about target to result.
	 */
	protected abstract void basicValidate(ValidationResult result, T target);

	@Override
	public ValidationResult validate(T target) {
		ValidationResult result = new ValidationResult(target);
		basicValidate(result, target);
		return result;
	}
}
