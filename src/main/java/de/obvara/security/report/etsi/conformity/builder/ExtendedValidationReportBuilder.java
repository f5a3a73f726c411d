package de.obvara.security.report.etsi.conformity.builder;

import de.obvara.evr.v1_2.ConformityCheckReportType;
import de.obvara.evr.v1_2.ExtendedValidationReportType;
import de.obvara.security.report.etsi.StatusMainIndication;
import de.obvara.security.report.etsi.builder.AbstractBuilder;
import de.obvara.security.report.etsi.builder.ValidationReportBuilderContext;
import de.obvara.security.report.etsi.view.SignatureValidationReportView;

import jakarta.xml.bind.JAXBElement;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import javax.xml.namespace.QName;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.ValidationReportType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * Builds the extended validation report of a conformity check: the ETSI validation report it
 * checked, the overall conformity check result and, per signature, the conformity check report
 * (kept in the signature's report). The policy id becomes the rule identifier of the result.
 */
public class ExtendedValidationReportBuilder extends AbstractBuilder<ExtendedValidationReportType> {

	private static final QName CONFORMITY_CHECK_REPORT = new QName("http://www.obvara.de/schema/evr/v1.2.1#", //$NON-NLS-1$
			"ConformityCheckReport"); //$NON-NLS-1$

	private ValidationReportType baseReport;

	private ConformityCheckReportType conformityCheckReport;

	private String policyId;

	public ExtendedValidationReportBuilder(ValidationReportBuilderContext context) {
		super(context);
	}

	@Override
	public ExtendedValidationReportType build() {
		ExtendedValidationReportType result = EVR12F.createExtendedValidationReportType();
		if (baseReport != null) {
			result.getSignatureValidationReport().addAll(baseReport.getSignatureValidationReport());
			result.setSignatureValidationObjects(baseReport.getSignatureValidationObjects());
			result.setSignatureValidator(baseReport.getSignatureValidator());
			result.setSignature(baseReport.getSignature());
		}
		if (conformityCheckReport != null && conformityCheckReport.getRuleIdentifier() == null) {
			conformityCheckReport.setRuleIdentifier(policyId);
		}
		result.setConformityCheckReport(conformityCheckReport);
		return result;
	}

	private ValidationStatusType createStatus(StatusMainIndication mainIndication, List<String> subIndications) {
		ValidationStatusType status = VR12F.createValidationStatusType();
		status.setMainIndication(mainIndication.getUri());
		subIndications.stream().filter(Objects::nonNull).forEach(status.getSubIndication()::add);
		return status;
	}

	public ValidationReportType getBaseReport() {
		if (baseReport == null) {
			baseReport = VR12F.createValidationReportType();
		}
		return baseReport;
	}

	/**
	 * The overall conformity check report, null until a result is set.
	 */
	public ConformityCheckReportType getConformityCheckReport() {
		return conformityCheckReport;
	}

	public String getPolicyId() {
		return policyId;
	}

	/**
	 * The statuses of the signatures: the conformity check result of a signature if there is
	 * one, else its validation status.
	 */
	protected Stream<ValidationStatusType> getSignatureStatus() {
		return getBaseReport().getSignatureValidationReport().stream().map(report -> {
			SignatureValidationReportView view = new SignatureValidationReportView(report);
			return view.getConformityCheckReport().flatMap(c -> c.getValidationStatus())
					.orElse(report.getSignatureValidationStatus());
		}).filter(Objects::nonNull);
	}

	/**
	 * The statuses of the signatures that failed.
	 */
	public Stream<ValidationStatusType> getSignatureStatusFailed() {
		return getSignatureStatus().filter(s -> StatusMainIndication.ofUri(s.getMainIndication())
				.map(StatusMainIndication::isFailed).orElse(false));
	}

	/**
	 * The statuses of the signatures that are indeterminate (or have no known indication).
	 */
	public Stream<ValidationStatusType> getSignatureStatusIndeterminate() {
		return getSignatureStatus().filter(s -> StatusMainIndication.ofUri(s.getMainIndication())
				.map(StatusMainIndication::isIndeterminate).orElse(true));
	}

	/**
	 * The sub indications of all signature statuses, each once.
	 */
	public Stream<String> getSignatureStatusSubIndications() {
		return getSignatureStatus().flatMap(s -> s.getSubIndication().stream()).distinct();
	}

	public ExtendedValidationReportBuilder withConformityCheckResult(StatusMainIndication mainIndication) {
		return withConformityCheckResult(mainIndication, List.of());
	}

	/**
	 * Sets the overall result (replacing an earlier one).
	 */
	public ExtendedValidationReportBuilder withConformityCheckResult(StatusMainIndication mainIndication,
			List<String> subIndications) {
		if (conformityCheckReport == null) {
			conformityCheckReport = EVR12F.createConformityCheckReportType();
		}
		conformityCheckReport.setValidationStatus(createStatus(mainIndication, subIndications));
		return this;
	}

	public ExtendedValidationReportBuilder withConformityCheckResult(StatusMainIndication mainIndication,
			String... subIndications) {
		return withConformityCheckResult(mainIndication, Arrays.asList(subIndications));
	}

	public ExtendedValidationReportBuilder withPolicyId(String policyId) {
		this.policyId = policyId;
		return this;
	}

	/**
	 * The conformity check report of the signature index, created (and added to the signature's
	 * report) if there is none.
	 */
	public ConformityCheckReportType withSignatureConformityCheckReport(int index) {
		SignatureValidationReportType report = getBaseReport().getSignatureValidationReport().get(index);
		return new SignatureValidationReportView(report).getConformityCheckReport().map(v -> v.getImpl())
				.orElseGet(() -> {
					ConformityCheckReportType result = EVR12F.createConformityCheckReportType();
					report.getAny().add(new JAXBElement<>(CONFORMITY_CHECK_REPORT, ConformityCheckReportType.class, result));
					return result;
				});
	}

	public ExtendedValidationReportBuilder withSignatureConformityCheckResult(int index,
			StatusMainIndication mainIndication) {
		withSignatureConformityCheckReport(index).setValidationStatus(createStatus(mainIndication, List.of()));
		return this;
	}

	public ExtendedValidationReportBuilder withSignatureConformityCheckResult(int index,
			StatusMainIndication mainIndication, String subIndication) {
		withSignatureConformityCheckReport(index)
				.setValidationStatus(createStatus(mainIndication, Arrays.asList(subIndication)));
		return this;
	}

	public ExtendedValidationReportBuilder withValidationReport(ValidationReportType baseReport) {
		this.baseReport = baseReport;
		return this;
	}

}
