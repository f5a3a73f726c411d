/*
 * Renders a signature validation state as an OASIS verification report in XML and returns it as a
 * document. renderReport hands a context built by createContext to a VerificationReportBuilder.
 * createDocument then serializes the builder's result to the configured locator, or to a fresh
 * in-memory one when none is set, and wraps that locator as a document. The five report options
 * are plain fields that must be set before rendering, normally by the factory. Nothing here checks
 * their values.
 */
package de.obvara.security.report.oasis.renderer;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.processor.validation.ValidationProduct;
import de.obvara.security.report.oasis.OASISReportTools;
import de.obvara.security.report.oasis.builder.VerificationReportBuilder;
import de.obvara.security.report.oasis.builder.VerificationReportBuilderContext;
import de.obvara.security.report.oasis.builder.VerificationReportDetailLevel;
import de.obvara.security.report.signature.CommonSignatureReportRenderer;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationReportType;

/**
 * A signature report in OASIS format based on XML.
 */
public class SignatureReportRendererOASISXML extends
		CommonSignatureReportRenderer {

	/**
	 * Argument key the factory reads for expandBinaryValues, defaulting to false when absent.
	 */
	public static final String ARG_EXPANDBINARYVALUES = "expandBinaryValues";

	public static final String ARG_INCLUDECERTIFICATEVALUES = "includeCertificateValues";

	public static final String ARG_INCLUDEREVOCATIONVALUES = "includeRevocationValues";

	/**
	 * Argument key for includeVerifier; unlike the other flags, the factory defaults it to true.
	 */
	public static final String ARG_INCLUDEVERIFIER = "includeVerifier";

	/**
	 * Argument key for the detail level; the factory falls back to META.
	 */
	public static final String ARG_REPORTDETAILLEVEL = "reportDetailLevel";

	private boolean expandBinaryValues;

	private boolean includeCertificateValues;

	private boolean includeRevocationValues;

	private boolean includeVerifier;

	/**
	 * Stays null unless set; createContext passes it to the builder as it is.
	 */
	private VerificationReportDetailLevel reportDetailLevel;

	public SignatureReportRendererOASISXML(IFactory factory) {
		super(factory);
	}

	/**
	 * Copies the current option values into a new context on each call, so setters called
	 * afterwards do not affect a context already handed to a builder.
	 */
	protected VerificationReportBuilderContext createContext() {
		VerificationReportBuilderContext context = new VerificationReportBuilderContext();
		context.setExpandBinaryValues(isExpandBinaryValues());
		context.setIncludeCertificateValues(isIncludeCertificateValues());
		context.setIncludeRevocationValues(isIncludeRevocationValues());
		context.setIncludeVerifier(isIncludeVerifier());
		context.setReportDetailLevel(getReportDetailLevel());
		return context;
	}

	protected IDocument createDocument(VerificationReportType verificationReport)
			throws JAXBException, IOException, EvaluationException {
		ILocator locator = getLocator();
		// The in-memory fallback is named from the evaluated report name with extension xml. It is
		// not stored, so every call without a locator gets a new one.
		if (locator == null) {
			locator = new ByteArrayLocator(null,
					getReportNameEvaluated(), "xml");
		}
		// The report must be written before the document is created from the same locator, or the
		// document would wrap an unwritten target.
		OASISReportTools.serializeReport(verificationReport, locator);
		return DocumentTools.createFromLocator(locator, Args.create());
	}

	public VerificationReportDetailLevel getReportDetailLevel() {
		return reportDetailLevel;
	}

	public boolean isExpandBinaryValues() {
		return expandBinaryValues;
	}

	public boolean isIncludeCertificateValues() {
		return includeCertificateValues;
	}

	public boolean isIncludeRevocationValues() {
		return includeRevocationValues;
	}

	public boolean isIncludeVerifier() {
		return includeVerifier;
	}

	/**
	 * Builds, serializes and wraps the report in that order. If building or document creation
	 * throws, withdrawValidate is skipped and the exception propagates.
	 */
	protected IDocument renderReport(IVSDocument signedDocumentState)
			throws Exception {
		VerificationReportBuilder builder = new VerificationReportBuilder(
				createContext(), signedDocumentState);
		VerificationReportType verificationReport = builder.getResult();
		IDocument reportDocument = createDocument(verificationReport);
		ValidationProduct.withdrawValidate();
		return reportDocument;
	}

	public void setExpandBinaryValues(boolean expandBinaryValues) {
		this.expandBinaryValues = expandBinaryValues;
	}

	public void setIncludeCertificateValues(boolean includeCertificateValues) {
		this.includeCertificateValues = includeCertificateValues;
	}

	public void setIncludeRevocationValues(boolean includeRevocationValues) {
		this.includeRevocationValues = includeRevocationValues;
	}

	public void setIncludeVerifier(boolean includeVerifier) {
		this.includeVerifier = includeVerifier;
	}

	public void setReportDetailLevel(VerificationReportDetailLevel reportDetailLevel) {
		this.reportDetailLevel = reportDetailLevel;
	}

}
