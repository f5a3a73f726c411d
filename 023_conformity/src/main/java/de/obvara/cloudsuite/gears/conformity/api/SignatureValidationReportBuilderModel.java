/*
 * Records a conformity check result for one signature validation report, chosen by index, through
 * an ExtendedValidationReportBuilder. passed, failed and indeterminate set the main and sub
 * indication and then call getDetail. On first use getDetail builds a new process detail, fills in
 * the parts of the base report's detail that are set, and appends it to the conformity check
 * report for this index; later calls return the same detail. addAdditionalData appends typed
 * entries to that conformity check report.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.evr.v1_2.ConformityCheckReportType;
import de.obvara.evr.v1_2.ObjectFactory;
import de.obvara.evr.v1_2.SignatureValidationProcessDetailType;
import de.obvara.security.report.etsi.StatusMainIndication;
import de.obvara.security.report.etsi.conformity.builder.ExtendedValidationReportBuilder;

import jakarta.xml.bind.JAXBElement;

import javax.xml.namespace.QName;

import org.etsi.uri._019102.v1_2.AdditionalValidationReportDataType;
import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.TypedDataType;
import org.etsi.uri._019102.v1_2.ValidationReportType;

/**
 * A complex model for a signature validation report that supports modification.
 * 
 */
public class SignatureValidationReportBuilderModel
		extends CommonSignatureValidationReportModel {

	protected static final ObjectFactory EVR11OF = new ObjectFactory();

	private ExtendedValidationReportBuilder builder;

	/**
	 * Null until getDetail first runs. After that it holds the detail that was appended to the
	 * conformity check report.
	 */
	private SignatureValidationDetailModel detail;

	/**
	 * An abstract object model for an ETSI SignatureValidationReport.
	 * <p>
	 * We need a base report and an index position to address elements.
	 * 
	 * @param baseReport
	 *            the document serving as a base report.
	 * @param builder
	 *            a builder to manipulate the base report.
	 * @param index
	 *            the index of the SignatureValidationReport this object model values.
	 */
	public SignatureValidationReportBuilderModel(
			SignatureValidationReportType baseReport, int index,
			ExtendedValidationReportBuilder builder) {
		super(baseReport, index);
		this.builder = builder;
	}

	public void addAdditionalData(String type, String value) {
		ConformityCheckReportType conformityCheckReport = builder
				.withSignatureConformityCheckReport(getIndex());
		AdditionalValidationReportDataType additionalValidationReportData = conformityCheckReport
				.getAdditionalValidationReportData();
		// The container is created only when missing. Each call appends, so giving the same type
		// twice produces two entries and nothing is replaced.
		if (additionalValidationReportData == null) {
			additionalValidationReportData = new AdditionalValidationReportDataType();
			conformityCheckReport
					.setAdditionalValidationReportData(additionalValidationReportData);
		}
		TypedDataType typedData = new TypedDataType();
		typedData.setType(type);
		typedData.setValue(value);
		additionalValidationReportData.getReportData().add(typedData);
	}

	protected void addDetail(ConformityCheckReportType report,
			SignatureValidationDetailModel detail) {
		if (detail == null) {
			return;
		}
		// The detail goes into the report's any-content list under this fixed qualified name. The
		// element holds the detail's own impl object, so edits made through the model later show
		// up in the report.
		JAXBElement detailElement = new JAXBElement(new QName(
				"http://www.obvara.de/schema/evr/v1.2.1#",
				"SignatureValidationProcessDetail"),
				SignatureValidationProcessDetailType.class, detail.getImpl());
		report.getAny().add(detailElement);
	}

	protected void copy(SignatureValidationProcessDetailType source,
			SignatureValidationProcessDetailType target) {
		// Only the parts set in the source are passed to the target. Trust services are added to
		// the target's list instead of replacing it, and other validations are not carried over.
		if (source.getIntegrityValidation() != null) {
			target.setIntegrityValidation(source.getIntegrityValidation());
		}
		if (source.getCertificateValidation() != null) {
			target.setCertificateValidation(source.getCertificateValidation());
		}
		if (source.getTimestampValidation() != null) {
			target.setTimestampValidation(source.getTimestampValidation());
		}
		if (source.getAdESLevel() != null) {
			target.setAdESLevel(source.getAdESLevel());
		}
		if (source.getTrustService() != null) {
			target.getTrustService().addAll(source.getTrustService());
		}

	}

	public void failed(String statusSubIndicationUri) {
		builder.withSignatureConformityCheckResult(getIndex(),
				StatusMainIndication.FAILED, statusSubIndicationUri);
		// Called after recording the result, so a failed result always comes with a detail
		// attached to the conformity check report.
		getDetail();
	}

	public AdditionalValidationReportDataType getAdditionalData() {
		ConformityCheckReportType conformityCheckReport = builder
				.withSignatureConformityCheckReport(getIndex());
		// May be null when no additional data has been added.
		return conformityCheckReport.getAdditionalValidationReportData();
	}

	@Override
	public synchronized SignatureValidationDetailModel getDetail() {
		if (detail == null) {
			SignatureValidationProcessDetailType detailImpl = EVR11OF
					.createSignatureValidationProcessDetailType();
			// When the base report has no detail, the new detail starts empty.
			SignatureValidationDetailModel baseDetail = getValidationProcessDetail();
			if (baseDetail != null) {
				copy(baseDetail.getImpl(), detailImpl);
			}
			detail = new SignatureValidationDetailModel(detailImpl);
			ConformityCheckReportType conformityCheckReport = builder
					.withSignatureConformityCheckReport(getIndex());
			addDetail(conformityCheckReport, detail);
		}
		return detail;
	}

	@Override
	protected ValidationReportType getValidationReportType() {
		// Takes the base report from the builder, so inherited lookups read the report that the
		// builder is changing.
		return builder.getBaseReport();
	}

	public void indeterminate(String statusSubIndicationUri) {
		builder.withSignatureConformityCheckResult(getIndex(),
				StatusMainIndication.INDETERMINATE, statusSubIndicationUri);
		getDetail();
	}

	public void passed() {
		builder.withSignatureConformityCheckResult(getIndex(),
				StatusMainIndication.PASSED);
		getDetail();
	}

	public void passed(String statusSubIndicationUri) {
		builder.withSignatureConformityCheckResult(getIndex(),
				StatusMainIndication.PASSED, statusSubIndicationUri);
		getDetail();
	}
}
