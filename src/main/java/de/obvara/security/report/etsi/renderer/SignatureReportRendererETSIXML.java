package de.obvara.security.report.etsi.renderer;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.processor.validation.ValidationProduct;
import de.obvara.security.report.etsi.ETSIReportTools;
import de.obvara.security.report.etsi.builder.ValidationReportBuilder;
import de.obvara.security.report.etsi.builder.ValidationReportBuilderContext;
import de.obvara.security.report.signature.CommonSignatureReportRenderer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import org.etsi.uri._019102.v1_2.ValidationReportType;

/**
 * A signature report as ETSI TS 119 102-2 validation report (XML).
 */
public class SignatureReportRendererETSIXML extends CommonSignatureReportRenderer {

	public SignatureReportRendererETSIXML(IFactory factory) {
		super(factory);
	}

	/**
	 * Builds the report, writes it to the locator (an in-memory one named after the report if
	 * none is set) and takes a unit from the validation licence account.
	 */
	@Override
	protected IDocument renderReport(IVSDocument documentState) throws Exception {
		ValidationReportType report = new ValidationReportBuilder(new ValidationReportBuilderContext())
				.withDocumentState(documentState).build();
		ILocator locator = getLocator();
		if (locator == null) {
			locator = new ByteArrayLocator(null, getReportNameEvaluated(), "xml"); //$NON-NLS-1$
		}
		ETSIReportTools.serializeReport(report, locator);
		IDocument result = DocumentTools.createFromLocator(locator, Args.create());
		ValidationProduct.withdrawValidate();
		return result;
	}

}
