package de.obvara.security.report.etsi.builder;

import de.obvara.security.report.etsi.StatusMainIndication;
import de.obvara.security.validation.IValidationState;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * Builds the validation status of a validation state: valid passed, invalid failed, anything
 * else indeterminate. The total indications are used for the overall status of a signature.
 */
public class ValidationStatusBuilder extends AbstractBuilder<ValidationStatusType> {

	/**
	 * The main indication of state.
	 *
	 * @param total
	 *            true for TOTAL-PASSED/TOTAL-FAILED (the overall status of a signature)
	 */
	static public StatusMainIndication getMainIndication(IValidationState state, boolean total) {
		if (state != null && state.isValid()) {
			return total ? StatusMainIndication.TOTAL_PASSED : StatusMainIndication.PASSED;
		}
		if (state != null && state.isInvalid()) {
			return total ? StatusMainIndication.TOTAL_FAILED : StatusMainIndication.FAILED;
		}
		return StatusMainIndication.INDETERMINATE;
	}

	private final IValidationState state;

	private final boolean total;

	public ValidationStatusBuilder(ValidationReportBuilderContext context, IValidationState state, boolean total) {
		super(context);
		this.state = state;
		this.total = total;
	}

	@Override
	public ValidationStatusType build() throws BuilderException {
		ValidationStatusType status = VR12F.createValidationStatusType();
		status.setMainIndication(getMainIndication(state, total).getUri());
		return status;
	}

}
