/*
 * Gives conformity scripts a view of one signature's validation report: attributes, signer and
 * issuer certificates, status, timestamp, detail and qualification. Most of these are read through
 * a SignatureValidationReportView that the constructor builds once. The index is the signature's
 * position in the whole report, and subclasses supply that report so that isLast can compare the
 * index with the signature count. Absent optional parts come back as null, except the status,
 * which falls back to an undefined status model.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.report.etsi.view.ResolvedValidationObject;
import de.obvara.security.report.etsi.view.SignatureValidationReportView;

import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Date;
import java.util.Optional;

import org.etsi.uri._019102.v1_2.AttributeBaseType;
import org.etsi.uri._019102.v1_2.SAContactInfoType;
import org.etsi.uri._019102.v1_2.SANameType;
import org.etsi.uri._019102.v1_2.SAReasonType;
import org.etsi.uri._019102.v1_2.SASignerRoleType;
import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.ValidationReportType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common base class for accessing signature information by conformity scripts.
 * It provides a view on a {@link SignatureValidationReportType} for
 * conformity scripts.
 * 
 */
public abstract class CommonSignatureValidationReportModel {

	private static final String id_qt_unotice = "1.3.6.1.5.5.7.2.2";

	private final static Logger Log = LoggerFactory
			.getLogger(CommonSignatureValidationReportModel.class);

	private SignatureValidationReportType baseReport;

	/**
	 * Zero-based position among the report's signature validation reports; isLast relies on it.
	 */
	private int index;

	private SignatureValidationReportView view;

	protected CommonSignatureValidationReportModel(
			SignatureValidationReportType baseReport, int index) {
		this.baseReport = baseReport;
		this.index = index;
		this.view = new SignatureValidationReportView(baseReport);
	}

	/**
	 * Looks up an attribute by OID among the other attributes and wraps it in the matching model;
	 * returns null when none is found.
	 */
	public CommonAttributeModel<? extends AttributeBaseType> getAttribute(final String oid) {
		final Optional<? extends AttributeBaseType> attribute = getView().getOtherAttribute(oid);
		return attribute.map(CommonAttributeModel::create).orElse(null);
	}

	public CommonAttributeModel<? extends AttributeBaseType> getAttributeContactInfo() {
		final Optional<SAContactInfoType> attribute = getView().getContactInfoAttribute();
		return attribute.map(CommonAttributeModel::create).orElse(null);
	}

	public CommonAttributeModel<? extends AttributeBaseType> getAttributeName() {
		final Optional<SANameType> attribute = getView().getNameAttribute();
		return attribute.map(CommonAttributeModel::create).orElse(null);
	}

	public CommonAttributeModel<? extends AttributeBaseType> getAttributeReason() {
		final Optional<SAReasonType> attribute = getView().getReasonAttribute();
		return attribute.map(CommonAttributeModel::create).orElse(null);
	}

	public CommonAttributeModel<? extends AttributeBaseType> getAttributeSignerRole() {
		final Optional<SASignerRoleType> attribute = getView().getSignerRoleAttribute();
		return attribute.map(CommonAttributeModel::create).orElse(null);
	}

	protected SignatureValidationReportType getBaseReport() {
		return baseReport;
	}

	/**
	 * Reads the POE time of the best signature time. Each step in the chain must be present,
	 * otherwise a NullPointerException is thrown.
	 */
	public Date getCreationDate() {
		return baseReport.getValidationTimeInfo().getBestSignatureTime().getPOETime()
				.toGregorianCalendar().getTime();
	}

	public SignatureValidationDetailModel getDetail() {
		return getValidationProcessDetail();
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Always returns a CertificateModel. When the issuer certificate cannot be resolved it wraps
	 * null, and the model's has-checks then return false.
	 */
	public CertificateModel getIssuer() throws CertificateException {
		return new CertificateModel((IX509Certificate) getView().getIssuerCertificate()
				.map(ResolvedValidationObject::getResolved)
				.orElse(null));
	}

	public String getSignedDocumentName() {
		return (String) getView().getDocumentName().orElse(null);
	}

	/**
	 * Works like getIssuer, and also passes the view's pseudonym flag into the model.
	 */
	public CertificateModel getSigner() throws CertificateException {
		return new CertificateModel((IX509Certificate) getView().getSignerCertificate()
				.map(ResolvedValidationObject::getResolved)
				.orElse(null),
				getView().usesPseudonym());
	}

	/**
	 * Falls back to an undefined status model when the view has no status, so callers never get
	 * null.
	 */
	public IValidationStatusModel getStatus() {
		final Optional<IValidationStatusModel> model = getView().getStatus()
				.map(s -> new ValidationStatusModel(s));
		if (model.isPresent()) {
			return model.get();
		}
		return new UndefinedValidationStatusModel();
	}

	public TimestampModel getTimestamp() {
		final Optional<SignatureValidationReportView> timestampReportView = getView()
				.getSignatureTimestampReport();
		return timestampReportView.map(tr -> new TimestampModel(tr)).orElse(null);
	}

	/**
	 * getDetail delegates here; returns null when the report has no validation process detail.
	 */
	public SignatureValidationDetailModel getValidationProcessDetail() {
		return getView().getDetail().map(SignatureValidationDetailModel::new).orElse(null);
	}

	protected abstract ValidationReportType getValidationReportType();

	protected SignatureValidationReportView getView() {
		return view;
	}

	/**
	 * True if any of the given qualification URIs applies, as decided by the view; the varargs
	 * array is passed on as a fixed-size list.
	 */
	public boolean hasAnySignatureQualification(final String... uri) {
		return getView().hasAnySignatureQualification(Arrays.asList(uri));
	}

	/**
	 * True only for the final entry: with three signatures, index 2 equals count 3 minus 1.
	 */
	public boolean isLast() {
		final int count = getValidationReportType().getSignatureValidationReport().size();
		return index == count - 1;
	}

	public boolean isQualifiedSignature() {
		return getView().isQualifiedSignature();
	}

}
