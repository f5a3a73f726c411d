/*
 * Creates OASIS XML signature report renderers for validation states and configures them from call
 * arguments. basicCreateReportRenderer binds each renderer to this factory and fills in its
 * locator, report name, model and the five report options, each with a default. The report name
 * comes from a reportName argument or is derived from the model. getReportBaseLocator and
 * getReportSuffix give the base class the signed document's locator and a fixed suffix.
 */
package de.obvara.security.report.oasis.renderer;

import de.obvara.document.model.DocumentEnvironment;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.report.common.CommonReportRendererFactory;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.report.oasis.builder.VerificationReportDetailLevel;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class SignatureReportRendererOASISXMLFactory
		extends
		CommonReportRendererFactory<SignatureReportRendererOASISXML, IVSDocument> {

	/**
	 * The factory's identifier is its fully qualified class name.
	 */
	public static final String ID = SignatureReportRendererOASISXMLFactory.class
			.getName();

	// access the central message bundle
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Defaults are includeVerifier true, the other three flags false and detail level META. The
	 * locator defaults to an in-memory xml locator. getReportName is called twice, once for that
	 * default locator and once for the name set on the renderer.
	 */
	@Override
	protected SignatureReportRendererOASISXML basicCreateReportRenderer(
			IVSDocument model, IArgs args) throws ObjectCreationException {
		SignatureReportRendererOASISXML reportRenderer = new SignatureReportRendererOASISXML(
				this);
		reportRenderer.setLocator(ArgTools.getLocator(
				args,
				"locator",
				new ByteArrayLocator(null, getReportName(model, args), "xml"),
				DocumentEnvironment.get().getLocatorFactory()));
		reportRenderer.setReportName(getReportName(model, args));
		reportRenderer.setModel(model);
		reportRenderer.setIncludeVerifier(ArgTools.getBool(args,
				SignatureReportRendererOASISXML.ARG_INCLUDEVERIFIER, true));
		reportRenderer.setExpandBinaryValues(ArgTools.getBool(
				args,
				SignatureReportRendererOASISXML.ARG_EXPANDBINARYVALUES, false));
		reportRenderer.setIncludeCertificateValues(ArgTools
				.getBool(
						args,
						SignatureReportRendererOASISXML.ARG_INCLUDECERTIFICATEVALUES,
						false));
		reportRenderer.setIncludeRevocationValues(ArgTools
				.getBool(
						args,
						SignatureReportRendererOASISXML.ARG_INCLUDEREVOCATIONVALUES,
						false));
		reportRenderer
				.setReportDetailLevel((VerificationReportDetailLevel) ArgTools
						.getEnumItem(
								args,
								VerificationReportDetailLevel.META,
								SignatureReportRendererOASISXML.ARG_REPORTDETAILLEVEL));
		return reportRenderer;
	}

	protected String createReportName(IVSDocument model, IArgs args) {
		// An explicit reportName argument takes precedence. Otherwise the name is derived from the
		// model, with replaceExtension defaulting to false.
		String reportName = ArgTools.getString(args, "reportName", null);
		if (reportName == null) {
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
		// The type is looked up anew on each call under a fixed type name.
		return DocumentOutlet.get().lookupDocumentType(
				"de.obvara.document.type.xml.XMLDocumentType");
	}

	@Override
	protected ILocator getReportBaseLocator(IVSDocument model) {
		// Returns null when the signed document holds no document. A null model or signed document
		// throws NullPointerException here.
		IDocument idoc = model.getSignedDocument().getDocument();
		if (idoc != null){
			return idoc.getLocator();
		}
		return null;
	}

	@Override
	protected String getReportSuffix(IVSDocument model) {
		return "valreport";
	}

}
