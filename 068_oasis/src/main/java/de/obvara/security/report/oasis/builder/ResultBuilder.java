/*
 * Maps a validation state to the OASIS DSS result-major URNs. getResult yields a DSS core Result,
 * and getVerificationResult yields a VerificationResultType with the same URN. The static helpers
 * return fixed VerificationResultType values for callers that choose a verdict themselves, such as
 * ExtensionsBuilder.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.validation.IValidationState;

import oasis.names.tc.dss._1_0.core.schema.Result;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

class ResultBuilder extends AbstractBuilder<Result> {
	private static final String MAJOR_VALID = "urn:oasis:names:tc:dss:1.0:detail:valid";

	private static final String MAJOR_INVALID = "urn:oasis:names:tc:dss:1.0:detail:invalid";

	private static final String MAJOR_INDETERMINED = "urn:oasis:names:tc:dss:1.0:detail:indetermined";

	/**
	 * Each call creates a new object, so callers never share one result instance between report
	 * elements.
	 */
	public static VerificationResultType getIndetermined() {
		VerificationResultType result = DssVrOF.createVerificationResultType();
		result.setResultMajor(MAJOR_INDETERMINED);
		return result;
	}

	public static VerificationResultType getInvalid() {
		VerificationResultType result = DssVrOF.createVerificationResultType();
		result.setResultMajor(MAJOR_INVALID);
		return result;
	}

	public static VerificationResultType getValid() {
		VerificationResultType result = DssVrOF.createVerificationResultType();
		result.setResultMajor(MAJOR_VALID);
		return result;
	}

	private final IValidationState validationState;

	public ResultBuilder(VerificationReportBuilderContext context,
			IValidationState validationState) {
		super(context);
		this.validationState = validationState;
	}

	/**
	 * Valid is tested before invalid, and a state that reports neither maps to indetermined; for
	 * example, a state whose isValid and isInvalid are both false yields the indetermined URN.
	 */
	private String getMajorState() {
		String major;
		if (validationState.isValid()) {
			major = MAJOR_VALID;
		} else if (validationState.isInvalid()) {
			major = MAJOR_INVALID;
		} else {
			major = MAJOR_INDETERMINED;
		}
		return major;
	}

	@Override
	public Result getResult() throws BuilderException {
		Result result = DssCoreOF.createResult();
		result.setResultMajor(getMajorState());
		return result;

	}

	/**
	 * Uses the same mapping as getResult but returns the verification report type, for elements
	 * that need that type instead of a core Result.
	 */
	public VerificationResultType getVerificationResult() {
		VerificationResultType result = DssVrOF.createVerificationResultType();
		result.setResultMajor(getMajorState());
		return result;
	}

}
