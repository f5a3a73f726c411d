package de.obvara.security.report.etsi.builder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State shared by all builders of one ETSI validation report: the validation objects and the
 * handling of failures of parts of the report.
 */
public class ValidationReportBuilderContext {

	private static final Logger Log = LoggerFactory.getLogger(ValidationReportBuilderContext.class);

	private final ValidationObjectContext validationObjectContext = new ValidationObjectContext();

	/**
	 * A part of the report could not be built; it is left out and the failure logged, so the rest
	 * of the report is still built.
	 */
	public void handleException(BuilderException exception) {
		Log.warn("part of the validation report left out: {}", exception.getMessage(), exception); //$NON-NLS-1$
	}

	public ValidationObjectContext getValidationObjectContext() {
		return validationObjectContext;
	}

}
