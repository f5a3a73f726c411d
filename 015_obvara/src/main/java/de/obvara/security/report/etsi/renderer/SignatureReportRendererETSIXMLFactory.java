/*
 * Creates renderers that write a document's signature validation report as ETSI XML. Each renderer
 * gets a report name, the document model and an output locator. Unless a locator argument is
 * given, the locator is an in-memory byte array locator named after the report with the extension
 * xml. Report names come from the reportName argument or are derived from the model, and the
 * rendered type is looked up as the XML document type.
 */
package de.obvara.security.report.etsi.renderer;

import de.obvara.document.model.DocumentEnvironment;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.report.common.CommonReportRendererFactory;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory for rendering signature validation reports as ETSI XML.
 */
public class SignatureReportRendererETSIXMLFactory
		extends
		CommonReportRendererFactory<SignatureReportRendererETSIXML, IVSDocument> {

	/**
	 * Identifies the factory by its fully qualified class name.
	 */
	public static final String ID = SignatureReportRendererETSIXMLFactory.class
			.getName();

	private final static IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected SignatureReportRendererETSIXML basicCreateReportRenderer(
			IVSDocument model, IArgs args) throws ObjectCreationException {
		SignatureReportRendererETSIXML reportRenderer = new SignatureReportRendererETSIXML(
				this);
		// getReportName is evaluated here for the default locator and again below for the
		// renderer, both times with the same model and arguments.
		reportRenderer.setLocator(ArgTools
				.getLocator(args, "locator", new ByteArrayLocator(null,
						getReportName(model, args), "xml"), DocumentEnvironment
						.get().getLocatorFactory()));
		reportRenderer.setReportName(getReportName(model, args));
		reportRenderer.setModel(model);
		return reportRenderer;
	}

	protected String createReportName(IVSDocument model, IArgs args) {
		// an explicit report name takes precedence over the derived one
		String reportName = ArgTools.getString(args, "reportName", null);
		if (reportName == null) {
			// replaceExtension defaults to false when the argument is absent and is passed to the
			// two-argument createReportName.
			boolean replaceExtension = ArgTools.getBoolean(args,
					"replaceExtension", false);
			reportName = createReportName(model, replaceExtension);
		}
		return reportName;
	}

	public Class<IVSDocument> getModelClass() {
		return IVSDocument.class;
	}

	public IDocumentType getRenderedDocumentType() {
		return DocumentOutlet.get().lookupDocumentType(
				"de.obvara.document.type.xml.XMLDocumentType");
	}

	@Override
	protected ILocator getReportBaseLocator(IVSDocument model) {
		// The report's base location is the signed document's locator, or null when the signed
		// document has no document.
		IDocument idoc = model.getSignedDocument().getDocument();
		if (idoc != null) {
			return idoc.getLocator();
		} else {
			return null;
		}
	}

	@Override
	protected String getReportSuffix(IVSDocument model) {
		// Fixed suffix, the same for every model.
		return "valreport";
	}

}
