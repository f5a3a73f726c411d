/*
 * Wraps a conformity check report and reads its status, rule identifier, typed additional data and
 * embedded process detail. Each getter returns an Optional, so a part the report lacks yields
 * empty instead of null.
 */
package de.obvara.security.report.etsi.view;

import de.obvara.evr.v1_2.ConformityCheckReportType;
import de.obvara.evr.v1_2.SignatureValidationProcessDetailType;

import java.util.Optional;

import org.etsi.uri._019102.v1_2.TypedDataType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * A view of a conformity check report: status, rule, additional data and the process details the
 * rule produced.
 */
public class ConformityCheckReportView {

	private final ConformityCheckReportType report;

	public ConformityCheckReportView(ConformityCheckReportType report) {
		this.report = report;
	}

	/**
	 * The additional report data of the type identifier.
	 */
	public Optional<TypedDataType> getAdditionalData(String identifier) {
		// Without an additional data container, no identifier can match.
		if (report.getAdditionalValidationReportData() == null) {
			return Optional.empty();
		}
		// Only the first report data whose type equals the identifier counts; a null identifier
		// matches nothing.
		return report.getAdditionalValidationReportData().getReportData().stream()
				.filter(d -> identifier != null && identifier.equals(d.getType())).findFirst();
	}

	public ConformityCheckReportType getImpl() {
		return report;
	}

	public Optional<ProcessDetailView> getProcessDetail() {
		// The process detail is taken from the report's any-content through ViewTools.first and
		// wrapped in a ProcessDetailView.
		return ViewTools.first(report.getAny(), SignatureValidationProcessDetailType.class).map(ProcessDetailView::new);
	}

	public Optional<String> getRuleIdentifier() {
		return Optional.ofNullable(report.getRuleIdentifier());
	}

	public Optional<ValidationStatusType> getValidationStatus() {
		return Optional.ofNullable(report.getValidationStatus());
	}

}
