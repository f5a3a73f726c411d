/*
 * Applies a document timestamp to a loaded PDF. basicCreateTimestamp builds a signer from
 * DSFactoryPAdESLTVTimestamp with build properties, a digester and the timestamp device. It builds
 * signer parameters from the "field" args, signs using a transient locator, saves to the
 * destination and wraps the signed document as a signature container. On any failure the document
 * is restored from its original locator before the exception propagates, and the transient locator
 * is deleted either way. isAuthorized lets an unlicensed run continue only after watermark consent
 * and a successful save of the marked document.
 */
package de.obvara.security.document.type.pdf.timestamp;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.type.pdf.PageProcessorTools;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.design.CommonAnnotationReference;
import de.obvara.pdf.design.widget.FieldDefinitionTools;
import de.obvara.pdf.design.widget.IFieldDefinition;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDBuildData;
import de.obvara.pdf.pd.PDBuildProperties;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.pdf.common.WaterMarkCreator;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.document.type.pdf.common.PDFSecurityEnvironment;
import de.obvara.security.method.pdf.signature.DSFactoryPAdESLTVTimestamp;
import de.obvara.security.method.pdf.signature.IPDDocumentSigner;
import de.obvara.security.method.pdf.signature.PDDocumentSignerParameters;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.processor.timestamp.CommonDocumentTimestampCreator;
import de.obvara.security.processor.timestamp.DocumentTimestampException;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.range.IRangeContext;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.system.SystemTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class PDFDocumentTimestampCreator extends CommonDocumentTimestampCreator {

	public static final String ARG_EMBEDFONTS = "embedFonts";

	public static final String ARG_FIELD = "field";

	/**
	 * The signature field reference described in args, or null if no
	 * document is available.
	 */
	public static IFieldReference getFieldReference(IArgs args)
			throws ConversionException {
		IDocument idoc = null;
		try {
			// An IOException during lookup is swallowed, so it is handled like a missing document
			// and the method returns null.
			idoc = DocumentTools.getDocumentOrCurrent(args, "document");

		} catch (IOException e) {
		}
		if (idoc == null) {
			return null;
		}
		PDDocument pddoc = (PDDocument) idoc.getImpl();
		Map overrideMap = new HashMap();
		// The override map requests field type "Sig", the same type getFieldDefinition writes into
		// args when none is given.
		overrideMap.put("fieldType", "Sig");
		IRangeContext rangeContext = PageProcessorTools.createRangeContext(idoc);
		return PageProcessorTools.getFieldReference(args, ARG_FIELD, pddoc,
				rangeContext, overrideMap);
	}

	private static final Logger Log = LoggerFactory
			.getLogger(PDFDocumentTimestampCreator.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PDFDocumentTimestampCreator(IFactory factory, IDocument document) {
		super(factory, document);
	}

	protected ISignatureContainer basicCreateTimestamp()
			throws DocumentTimestampException {
		if (Log.isEnabledForLevel(Level.TRACE)) {
			Log.trace("internal signing document:" + getShortName());
		}
		ILocator source = getDocument().getLocator();
		ILocator destination = createDestinationLocator();
		ILocator tempLocator = null;
		PDDocument doc = (PDDocument) getDocument().getImpl();
		try {
			source = getDocument().getLocator();
			destination = createDestinationLocator();
			// The signer receives a transient locator created from the source; the finally block
			// deletes it whatever the outcome.
			tempLocator = PDFSecurityEnvironment.get()
					.getTransientLocatorFactory().createLocator(source);
			IPDDocumentSigner docSigner = createPDDocumentTimestampCreator();
			PDDocumentSignerParameters docSignerParameters = createPDDocumentSignerParameters();
			docSigner.sign(doc, tempLocator, docSignerParameters);
			saveSignedDocument(destination);
			return PDFSignatureContainer.createSignatureContainer(doc);
		} catch (ConversionException ex) {
			// Every catch goes through throwException, which resets the loaded document from its
			// source locator before returning the exception to throw.
			throw throwException(new DocumentTimestampException(ex
					.getLocalizedMessage(), ex), doc, source);
		} catch (DocumentTimestampException e) {
			throw throwException(e, doc, source);
		} catch (IOException e) {
			String msg = Msg.getString("PDFDocumentTimestampCreator.ExIO", //$NON-NLS-1$
					e.getLocalizedMessage());
			throw throwException(new DocumentTimestampException(msg, e), doc,
					source);
		} catch (Exception e) {
			// Any other exception gets a generic message with the short form of the cause
			// appended.
			String msg = Msg
					.getString("PDFDocumentTimestampCreator.ExUnexpected") //$NON-NLS-1$
					+ " - " + ExceptionTools.getMessageShort(e); //$NON-NLS-1$
			throw throwException(new DocumentTimestampException(msg, e), doc,
					source);
		} finally {
			try {
				if (tempLocator != null) {
					// A failed delete is ignored so it cannot replace the returned container or
					// the exception already in flight.
					tempLocator.delete();
				}
			} catch (IOException e) {
				// ignore
			}
		}
	}

	protected PDBuildProperties createBuildProperties() {
		// The application name defaults to this class name and is replaced by the label when the
		// context implements IPresentationSupport.
		String appName = getClass().getName();
		Object context = getContext();
		if (context instanceof IPresentationSupport) {
			appName = ((IPresentationSupport) context).getLabel();
		}
		String osName = SystemTools.getOSName();
		// The same revision number is written into both the App and the PubSec build entries.
		int revision = 400;
		PDBuildProperties propBuild = PDBuildProperties.META.createNew();
		PDBuildData app = PDBuildData.META.createNew();
		propBuild.setApp(app);
		app.setName(appName);
		app.setOS(osName);
		app.setR(revision);
		PDBuildData pubSec = PDBuildData.META.createNew();
		propBuild.setPubSec(pubSec);
		pubSec.setR(revision);
		pubSec.setV(1);
		pubSec.setNonEFontNoWarn(true);
		return propBuild;
	}

	protected PDDocumentSignerParameters createPDDocumentSignerParameters()
			throws Exception {
		PDDocumentSignerParameters parameters = new PDDocumentSignerParameters();
		// getFieldDefinition runs first because it stores field.fieldType into the shared args
		// before getFieldReference reads them.
		parameters.setFieldDefinition(getFieldDefinition());
		parameters.setFieldReference(getFieldReference(getArgs()));
		parameters.setAppearanceCreator(getAppearanceCreator());
		return parameters;
	}

	/**
	 * The digester comes from args and defaults to SHA-256 when none is configured.
	 */
	protected IPDDocumentSigner createPDDocumentTimestampCreator()
			throws DocumentTimestampException {
		try {
			IArgs signerArgs = Args.create();
			signerArgs.put("buildProperties",
					createBuildProperties());
			// The digester is looked up in this creator's args, not in signerArgs.
			signerArgs.put("digester", DigestTools
					.getDigesterOrSha1(getArgs(), "SHA-256"));
			signerArgs.put("timestampDevice",
					getTimestampDevice());
			return (IPDDocumentSigner) getPDDocumentSignerFactory()
					.createInstance(signerArgs);
		} catch (ObjectCreationException e) {
			throw new DocumentTimestampException(e.getLocalizedMessage(), e);
		}
	}

	protected IAppearanceCreator getAppearanceCreator()
			throws DocumentTimestampException {
		// No appearance creator by default; the null reaches both FieldDefinitionTools and the
		// signer parameters, and subclasses can override to supply one.
		return null;
	}

	protected String getDefaultFieldContents() {
		return Msg.getString("PDFDocumentTimestampCreator.defaultFieldContents"); //$NON-NLS-1$
	}

	protected String getDefaultFieldSubject() {
		return Msg.getString("PDFDocumentTimestampCreator.defaultFieldSubject"); //$NON-NLS-1$
	}

	protected String getDefaultFieldTitle() {
		return Msg.getString("PDFDocumentTimestampCreator.defaultFieldTitle"); //$NON-NLS-1$
	}

	protected IFieldDefinition getFieldDefinition() throws Exception {
		PDDocument pddoc = (PDDocument) getDocument().getImpl();
		// Writes into the shared args only when no field type is set, so an explicit value is
		// kept.
		ArgTools.putPathIfAbsent(getArgs(),
				ARG_FIELD + ".fieldType", "Sig");
		IRangeContext rangeContext = PageProcessorTools
				.createRangeContext(getDocument());
		// The strict resolver, filled by createUnprefixedResolver, is handed to
		// FieldDefinitionTools together with the field args.
		MapResolver resolver = MapResolver.createStrict();
		createUnprefixedResolver(resolver);
		IFieldDefinition fieldDefinition = FieldDefinitionTools
				.getFieldDefinition(getArgs(), ARG_FIELD, pddoc, resolver,
						rangeContext, getAppearanceCreator());
		// Empty title, subject or contents on the default annotation are each filled from the
		// message bundle; values that are already set are kept.
		if (StringTools.isEmpty(fieldDefinition.getDefaultAnnotationDefinition()
				.getTitle())) {
			fieldDefinition.getDefaultAnnotationDefinition().setTitle(
					getDefaultFieldTitle());
		}
		if (StringTools.isEmpty(fieldDefinition.getDefaultAnnotationDefinition()
				.getSubject())) {
			fieldDefinition.getDefaultAnnotationDefinition().setSubject(
					getDefaultFieldSubject());
		}
		if (StringTools.isEmpty(fieldDefinition.getDefaultAnnotationDefinition()
				.getContents())) {
			fieldDefinition.getDefaultAnnotationDefinition().setContents(
					getDefaultFieldContents());
		}
		return fieldDefinition;
	}

	protected IFactory<IPDDocumentSigner> getPDDocumentSignerFactory() {
		return (IFactory) DSFactoryPAdESLTVTimestamp.get();
	}

	protected boolean isAppend() {
		return false;
	}

	@Override
	protected final boolean isAuthorized() {
		// When the base check fails, refused watermark consent denies access; otherwise the
		// document is watermarked and saved, and a failed save also denies.
		if (!super.isAuthorized()) {
			if (!LicenseTools.requestWatermarkConsent(getFactory())) {
				return false;
			}
			WaterMarkCreator.get().doMark(getDocument());
			try {
				getDocument().invoke("save", Args.create());
			} catch (MethodException e) {
				return false;
			}
		}
		return true;
	}

	protected boolean isCreateAttachment() {
		return false;
	}

	public boolean isEmbedFonts() {
		// Strict boolean lookup that defaults to true when "embedFonts" is absent.
		return ArgTools.getBoolStrict(getArgs(), ARG_EMBEDFONTS, true);
	}

	protected boolean isOverwrite() {
		return true;
	}

	private void rollback(PDDocument doc, ILocator docLocator) {
		try {
			// Restoring replaces the document's content, so a field reference of type
			// CommonAnnotationReference is refreshed afterwards.
			doc.restore(docLocator);
			Object fieldReference = getFieldReference(getArgs());
			if (fieldReference instanceof CommonAnnotationReference) {
				((CommonAnnotationReference) fieldReference).refresh();
			}
		} catch (ConversionException | COSLoadException | IOException ex) {
			// Failures are only logged, so the exception that caused the rollback is still the one
			// thrown.
			Log.warn("rollback failed", ex);
		}
	}

	protected void saveSignedDocument(ILocator destination) throws IOException {
		Args args = Args.create();
		args.put("locator", destination);
		try {
			getDocument().invoke("save", args);
		} catch (MethodException e) {
			// The MethodException from the reflective save is passed through
			// ExceptionTools.unwrapTyped so callers get an IOException.
			throw ExceptionTools.unwrapTyped(e, IOException.class);
		}
	}

	protected DocumentTimestampException throwException(
			DocumentTimestampException exception, PDDocument doc,
			ILocator source) {
		// Returns instead of throwing so call sites can write "throw throwException(...)".
		rollback(doc, source);
		return exception;
	}

}
