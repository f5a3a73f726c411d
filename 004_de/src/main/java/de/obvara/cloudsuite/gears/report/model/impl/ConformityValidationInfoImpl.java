/*
 * Conformity-validation info backed by an optional conformity check report view. That view
 * supplies both the initial status and lookups of additional report data by identifier.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.ConformityValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.ReportDataInfo;
import de.obvara.cloudsuite.gears.report.model.api.StatusMain;
import de.obvara.security.report.etsi.view.ConformityCheckReportView;

import java.util.Optional;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

public class ConformityValidationInfoImpl extends ValidationInfoImpl implements ConformityValidationInfo {

	private String ruleIdentifier; // single
	private Optional<ConformityCheckReportView> report;

	public ConformityValidationInfoImpl(Optional<ConformityCheckReportView> report) {
		// The status comes from the report's getValidationStatus and is null when the report or
		// its status is absent. The cast picks the ValidationStatusType super constructor.
		super("urn:obvara:validation:validation-type:ConformityValidation",
				(ValidationStatusType) report.flatMap(ConformityCheckReportView::getValidationStatus).orElse(null));
		this.report = report;
	}

	public ConformityValidationInfoImpl(StatusMain statusMain) {
		super("urn:obvara:validation:validation-type:ConformityValidation", statusMain);
		this.report = Optional.empty();
	}

	@Override
	public ReportDataInfo getAdditionalData(String identifier) {
		// Returns null, not an empty wrapper, when there is no report or no entry for the
		// identifier. A found entry is wrapped in a new ReportDataInfoImpl on each call.
		return report.flatMap(r -> r.getAdditionalData(identifier)).map(ReportDataInfoImpl::new).orElse(null);
	}

	@Override
	public String getRuleIdentifier() {
		return ruleIdentifier;
	}

	public void setRuleIdentifier(String ruleIdentifier) {
		this.ruleIdentifier = ruleIdentifier;
	}
}
