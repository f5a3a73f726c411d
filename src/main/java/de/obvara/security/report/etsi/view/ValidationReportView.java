package de.obvara.security.report.etsi.view;

import java.util.List;
import java.util.stream.Collectors;

import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.etsi.uri._019102.v1_2.ValidationReportType;

/**
 * A view of an ETSI validation report.
 */
public class ValidationReportView {

	/**
	 * The validation objects of type among the report's objects.
	 */
	static List<ValidationObjectType> getValidationObjects(
			org.etsi.uri._019102.v1_2.ValidationObjectListType objects,
			de.obvara.security.report.etsi.ValidationObjectType type) {
		if (objects == null) {
			return new java.util.ArrayList<>();
		}
		return objects.getValidationObject().stream().filter(o -> type.getUri().equals(o.getObjectType()))
				.collect(Collectors.toList());
	}

	private final ValidationReportType report;

	public ValidationReportView(ValidationReportType report) {
		this.report = report;
	}

	public ValidationReportType getImpl() {
		return report;
	}

	/**
	 * The timestamp validation objects of the report.
	 */
	public List<ValidationObjectType> getTimestampObjects() {
		return getValidationObjects(report.getSignatureValidationObjects(),
				de.obvara.security.report.etsi.ValidationObjectType.TIMESTAMP);
	}

}
