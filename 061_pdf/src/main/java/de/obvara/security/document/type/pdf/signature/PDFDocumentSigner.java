/*
 * Signs a PDF document through a device-based signer. It reads the signer's args (field, format,
 * lock, permissions, modifiers, decorator, preprocessor) into a PDDocumentSignerParameters and
 * builds a format-specific IPDDocumentSigner that performs the signature. basicSign records the
 * document's current locator for rollback and a transient locator for intermediate output, runs
 * the optional preprocessor, and saves to a destination locator only inside the continuation of
 * the returned conversation. basicCancel restores the document from the rollback locator, and
 * basicStop deletes the transient locator. The expanded additional info is cached in a field that
 * both the builder args and the resolver's "info" entry read.
 */
package de.obvara.security.document.type.pdf.signature;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.type.pdf.FormFilter;
import de.obvara.document.type.pdf.PageProcessorTools;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.design.CommonAnnotationReference;
import de.obvara.pdf.design.widget.FieldDefinitionTools;
import de.obvara.pdf.design.widget.IFieldDefinition;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDBuildData;
import de.obvara.pdf.pd.PDBuildProperties;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignatureLock;
import de.obvara.processor.model.IProcessor;
import de.obvara.processor.pdf.common.WaterMarkCreator;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.document.type.pdf.common.PDFSecurityEnvironment;
import de.obvara.security.method.pdf.common.PDFAdditionalInfoSet;
import de.obvara.security.method.pdf.signature.EnumPermissions;
import de.obvara.security.method.pdf.signature.IPDDocumentSigner;
import de.obvara.security.method.pdf.signature.ISignatureModifier;
import de.obvara.security.method.pdf.signature.PDDocumentSignerParameters;
import de.obvara.security.method.pdf.signature.PDDocumentSignerTools;
import de.obvara.security.processor.signature.DeviceBasedDocumentSigner;
import de.obvara.security.processor.signature.DocumentSignerException;
import de.obvara.security.processor.signature.SameDocumentLocatorStrategy;
import de.obvara.security.processor.signature.SignatureLocatorCreationStrategy;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.additionalinfo.IAdditionalInfo;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.StringEvaluatorTools;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgsBuilder;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.range.IRangeContext;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.system.SystemTools;
import de.obvara.tools.tag.Tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDFDocumentSigner extends DeviceBasedDocumentSigner {
	/**
	 * Contains an embed fonts flag. If true, a signature using embedded fonts
	 * will be performed. Default is true.
	 * 
	 */
	public static final String ARG_EMBEDFONTS = "embedFonts";

	/**
	 * The field to use to attach the signature to.
	 */
	public static final String ARG_FIELD = "field";

	/**
	 * The general label of the signer / role of the signer.
	 */
	public static final String ARG_SIGNATURE_LABEL = "signatureLabel";

	/**
	 * Certify the document.
	 * 
	 */
	public static final String ARG_CERTIFICATIONSIGNATURE = "certificationSignature";

	/**
	 * Permissions for certification signature.
	 * 
	 */
	public static final String ARG_PERMISSIONS = "permissions";

	/**
	 * Preprocessing instructions
	 * 
	 */
	public static final String ARG_PREPROCESSOR = "preprocessor";

	/**
	 * The signature lock. This argument may contain a
	 * {@link PDSignatureLock}
	 * object or an args structure to create it from.
	 * 
	 */
	public static final String ARG_LOCK = "lock";

	/**
	 * Key inside the lock args holding the names of the fields the lock applies to; read only by
	 * createSignatureLock.
	 */
	public static final String ARG_LOCK_FIELDS = "fields";

	/**
	 * Key inside the lock args for the FormFilter; its presence alone decides whether
	 * createSignatureLock builds a lock at all.
	 */
	public static final String ARG_LOCK_FILTER = "filter";

	/**
	 * The desired signature format
	 * 
	 */
	public static final String ARG_FORMAT = "format";

	/**
	 * Read with the lenient boolean lookup, unlike the certification flag, and copied into the
	 * signer parameters.
	 */
	public static final String ARG_SKIPPERMISSIONCHECK = "skipPermissionCheck";

	/**
	 * Builds a lock only when a filter entry exists, so lock args that give fields but no filter
	 * yield null. The filter maps to the lock action: for example {filter: EXCLUDE, fields: [a,
	 * b]} gives an Exclude lock on a and b.
	 */
	protected static PDSignatureLock createSignatureLock(IArgs args) {
		if (args.get(ARG_LOCK_FILTER) == null) {
			return null;
		}
		final PDSignatureLock lock = PDSignatureLock.META.createNew();
		final FormFilter filter = ArgTools.getEnumItem(args, FormFilter.META,
				ARG_LOCK_FILTER, FormFilter.ALL);
		COSName action;
		if (filter == FormFilter.ALL) {
			action = PDSignatureLock.CN_All;
		} else if (filter == FormFilter.INCLUDE) {
			action = PDSignatureLock.CN_Include;
		} else if (filter == FormFilter.EXCLUDE) {
			action = PDSignatureLock.CN_Exclude;
		} else {
			// Any other FormFilter item falls back to locking all fields.
			action = PDSignatureLock.CN_All;
		}
		lock.cosSetAction(action);
		// Missing fields give an empty list rather than null.
		final List<String> fields = ArgTools.getList(args, ARG_LOCK_FIELDS,
				new ArrayList<String>());
		lock.setFields(fields);
		return lock;
	}

	/**
	 * An IFactory is returned as it stands. Anything else is converted to a format id and looked
	 * up first as an IPDDocumentSigner factory tagged format=id, then as a factory registered
	 * under that id. Conversion failures and unknown ids both surface as ObjectCreationException,
	 * which PDFDocumentSignerFactory.supports relies on.
	 */
	public static IFactory<IPDDocumentSigner> getDocumentSignerFactory(
			Object format) throws ObjectCreationException {
		if (format instanceof IFactory) {
			return (IFactory<IPDDocumentSigner>) format;
		}
		try {
			final String formatId = ConverterRegistry.get().convert(format,
					String.class);
			IFactory<IPDDocumentSigner> factory = FactoryTools
					.lookupFactoryFor(IPDDocumentSigner.class,
							ListTools.with(new Tag("format", formatId)));
			if (factory == null) {
				factory = FactoryTools.lookupFactory(formatId, null);
				if (factory == null) {
					throw new ObjectCreationException(
							"Invalid PDF signature format: " + formatId);
				}
			}
			return factory;
		} catch (final ConversionException e) {
			throw new ObjectCreationException(e);
		}
	}

	public static IFieldReference getFieldReference(final IArgs args)
			throws ConversionException {
		return getFieldReference(args, Collections.<String, Object> emptyMap());
	}

	/**
	 * The document comes from the "document" arg or the current document. An IOException while
	 * resolving it is swallowed and treated like an absent document, returning null. The override
	 * map forces fieldType "Sig", so the reference always targets a signature field whatever the
	 * args say.
	 */
	public static IFieldReference getFieldReference(final IArgs args,
			Map<String, Object> defaultMap) throws ConversionException {
		IDocument idoc = null;
		try {
			idoc = DocumentTools.getDocumentOrCurrent(args, "document");
		} catch (IOException e) {
			// ignore
		}
		if (idoc == null) {
			return null;
		}
		// Assumes the document's implementation is a PDDocument; any other type fails with a
		// ClassCastException.
		PDDocument pddoc = (PDDocument) idoc.getImpl();
		Map overrideMap = new HashMap();
		overrideMap.put("fieldType", "Sig");

		IRangeContext rangeContext = PageProcessorTools.createRangeContext(idoc);
		return PageProcessorTools.getFieldReference(args, ARG_FIELD, pddoc,
				rangeContext, defaultMap, overrideMap);
	}

	/**
	 * An explicit "format" arg wins over the default; PDFDocumentSignerFactory passes the PAdES
	 * basic factory as that default.
	 */
	public static IFactory<IPDDocumentSigner> getFormat(IArgs args,
			Object defaultValue) throws ObjectCreationException {
		Object format = args.get(ARG_FORMAT);
		if (format == null) {
			format = defaultValue;
		}
		return getDocumentSignerFactory(format);
	}

	public static EnumPermissions getPermissions(IArgs args) {
		return ArgTools.getEnumItem(args, EnumPermissions.META,
				ARG_PERMISSIONS);
	}

	public static IProcessor getPreprocessor(IArgs args)
			throws ObjectCreationException {
		// The preprocessor is given as an instance spec under "preprocessor" and created anew on
		// each call.
		return (IProcessor) InstanceSpec.getAsInstance(args, ARG_PREPROCESSOR,
				IProcessor.class);
	}

	public static String getSignatureLabel(IArgs args) {
		return ArgTools.getString(args, ARG_SIGNATURE_LABEL, null);
	}

	/**
	 * Accepts a ready PDSignatureLock or anything convertible to args; any other value, or lock
	 * args without a filter, gives no lock.
	 */
	public static PDSignatureLock getSignatureLock(IArgs args) {
		Object argValue = args.get(ARG_LOCK);
		if (argValue instanceof PDSignatureLock) {
			return (PDSignatureLock) argValue;
		}
		IArgs lockArgs = ArgTools.toArgs(argValue);
		if (lockArgs != null) {
			return createSignatureLock(lockArgs);
		}
		return null;
	}

	public static boolean isCertificationSignature(IArgs args) {
		return ArgTools.getBoolStrict(args, ARG_CERTIFICATIONSIGNATURE, false);
	}

	public static boolean isSkipPermissionCheck(IArgs args) {
		return ArgTools.getBool(args, ARG_SKIPPERMISSIONCHECK, false);
	}

    private static final Logger Log = LoggerFactory.getLogger(PDFDocumentSigner.class);

    private static final IMessageBundle Msg = PACKAGE.Messages;

    /**
     * 0x07FFF is 32767, passed to the builder as "maxContainerSize" to cap the signature
     * container's size.
     */
    private static final int MAX_PDF_STRING_LENGTH = 0x07FFF;

    /**
     * Set by PDFDocumentSignerFactory right after construction; createSignatureContainerBuilder
     * requires it to be non-null.
     */
    private IFactory<IPDDocumentSigner> pdDocumentSignerFactory;

    /**
     * A cache for an expanded template
     */
    private IAdditionalInfoSet additionalInfoSet;

	/**
	 * The document's locator as captured at the start of basicSign; rollbackDocument does nothing
	 * while this is null.
	 */
	private ILocator rollbackLocator;

	/**
	 * Transient location handed to the builder's sign call; deleted by rollbackTempLocator when
	 * the processor stops.
	 */
	private ILocator tempLocator;

	public PDFDocumentSigner(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	/**
	 * Restores the document before the base class finishes cancelling.
	 */
	@Override
	protected void basicCancel() {
		rollbackDocument();
		super.basicCancel();
	}

	/**
	 * The order matters. The rollback locator is captured before anything changes the document,
	 * and the destination is derived from the untouched source. Parameters are resolved after
	 * preprocessing, so field lookups see the preprocessed document. Every failure is returned as
	 * a failed conversation instead of being thrown.
	 */
	protected IConversation<ISignatureContainer> basicSign(IDigester digester) {
		try {
			checkSignedDocumentConsistency();
			// remember the source for rollback
			ILocator source = getDocument().getLocator();
			setRollbackLocator(source);
			ILocator destination = createDestinationLocator(source);
			setTempLocator(PDFSecurityEnvironment.get()
					.getTransientLocatorFactory().createLocator(source));
			preprocess();
			final IPDDocumentSigner builder = createSignatureContainerBuilder(digester);
			PDDocumentSignerParameters docSignerParameters = createPDDocumentSignerParameters();
			final PDDocument doc = (PDDocument) getDocument().getImpl();
			IConversation<ISignatureContainer> conversation = builder.sign(doc,
					getTempLocator(), docSignerParameters);
			// save the document once signing has completed
			return conversation.thenApply(result -> {
				saveDocument(destination);
				return result;
			});
		} catch (DocumentSignerException | IllegalArgumentException
				| ConversionException e) {
			// These exception types already carry suitable messages and are passed on unwrapped.
			return Conversation.<ISignatureContainer> failed(e);
		} catch (SecurityApplicationException ex) {
			return Conversation.<ISignatureContainer> failed(new DocumentSignerException(ex
					.getLocalizedMessage(), ex));
		} catch (final IOException e) {
			// IO failures get a localized message that embeds the original one.
			String msg = Msg.getString("PDFDocumentSigner.ExIO", //$NON-NLS-1$
					e.getLocalizedMessage());
			return Conversation.<ISignatureContainer> failed(new DocumentSignerException(msg, e));
		} catch (final Exception e) {
			// Any other exception, including a missing format factory, gets the generic
			// "unexpected" message with the cause's text appended.
			String msg = Msg.getString("PDFDocumentSigner.ExUnexpected"); //$NON-NLS-1$
			msg = msg + " - " + ExceptionTools.getMessage(e); //$NON-NLS-1$
			return Conversation.<ISignatureContainer> failed(new DocumentSignerException(msg, e));
		}
	}

	/**
	 * Deletes the transient output before the base class stops.
	 */
	@Override
	protected void basicStop() throws Exception {
		rollbackTempLocator();
		super.basicStop();
	}

	/**
	 * The application name is the class name unless the context offers a presentation label. For
	 * example, a context labelled "Sign Tool" yields App name "Sign Tool". App and PubSec both
	 * carry revision 400, PubSec also V=1 and the flag that suppresses the non-embedded-font
	 * warning.
	 */
	protected PDBuildProperties createBuildProperties() {
		String appName = getClass().getName();
		Object context = getContext();
		if (context instanceof IPresentationSupport) {
			appName = ((IPresentationSupport) context).getLabel();
		}
		String osName = SystemTools.getOSName();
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

	protected ISignatureModifier createModifier(IArgs modifier)
			throws ObjectCreationException {
		InstanceSpec<ISignatureModifier> spec = InstanceSpec.createFromArgs(
				ISignatureModifier.class, modifier);
		return spec.createInstance();
	}

	/**
	 * Null gives null, an existing modifier is returned as it stands, args are treated as an
	 * instance spec, and any other type is rejected.
	 */
	protected ISignatureModifier createModifier(Object modifier)
			throws ObjectCreationException {
		if (modifier == null) {
			return null;
		}
		if (modifier instanceof ISignatureModifier) {
			return (ISignatureModifier) modifier;
		}
		if (modifier instanceof IArgs) {
			return createModifier((IArgs) modifier);
		}
		throw new ObjectCreationException("'modifier' " + modifier
				+ " not supported");
	}
	
	/**
	 * An absent "modifier" arg yields an immutable empty list. A present one must be args; a
	 * single ISignatureModifier object is rejected here, although createModifier(Object) would
	 * accept it.
	 */
	protected List<ISignatureModifier> createModifierList() throws ObjectCreationException {
		Object modifier = ArgTools.getObject(getArgs(), "modifier", null);
		if (modifier == null) {
			return Collections.emptyList();
		}
		if (modifier instanceof IArgs) {
			return createModifierList((IArgs) modifier);
		}
		throw new ObjectCreationException("'modifier' " + modifier
				+ " not supported");		
	}

	/**
	 * Args that are themselves an instance spec give one modifier. Otherwise each binding's value
	 * becomes one modifier in iteration order, so {a: spec1, b: spec2} yields two modifiers.
	 */
	protected List<ISignatureModifier> createModifierList(IArgs modifier)
			throws ObjectCreationException {
		if (InstanceSpec.isInstanceSpec(modifier)) {
			return ListTools.with(createModifier(modifier));
		}
		List<ISignatureModifier> result = new ArrayList<>();
		for (Iterator<IArgs.IBinding> iterator = modifier.iterator(); iterator.hasNext();) {
			IArgs.IBinding binding = iterator.next();
			result.add(createModifier((Object) binding.getValue()));
		}
		return result;
	}

	/**
	 * getFieldDefinition runs first, and it may write field.fieldType into the signer's args. The
	 * appearance creator is resolved here and again inside getFieldDefinition, so a decorator is
	 * created on each call.
	 */
	protected PDDocumentSignerParameters createPDDocumentSignerParameters()
			throws Exception {
		PDDocumentSignerParameters parameters = new PDDocumentSignerParameters();
		parameters.setFieldDefinition(getFieldDefinition());
		parameters.setFieldReference(getFieldReference(getArgs()));
		parameters.setAppearanceCreator(getAppearanceCreator());
		parameters
				.setCreateCertificationSignature(isCertificationSignature(getArgs()));
		parameters.setPermissions(getPermissions(getArgs()));
		parameters.setLock(getSignatureLock(getArgs()));
		parameters.setModifier(createModifierList());
		
		parameters.setSkipPermissionCheck(isSkipPermissionCheck(getArgs()));
		return parameters;
	}

	/**
	 * The runtime objects overwrite any same-named entries in the copied args, so callers cannot
	 * supply them through their own args.
	 */
	protected IPDDocumentSigner createSignatureContainerBuilder(
			IDigester digester) throws Exception {
		/*
		 * Work on a copy so the original args stay unchanged.
		 */
		IArgs signerArgs = getArgs().copy();
		signerArgs.put("additionalInfoSet", getAdditionalInfoSetExpanded()); //$NON-NLS-1$
		signerArgs.put("buildProperties", createBuildProperties()); //$NON-NLS-1$
		signerArgs.put("digester", digester); //$NON-NLS-1$
		signerArgs.put("signer", getDigestSigner()); //$NON-NLS-1$
		signerArgs.put("timestampDevice", getTimestampDevice()); //$NON-NLS-1$
		signerArgs.put("attributeCertificates", getAttributeCertificates()); //$NON-NLS-1$
		signerArgs.put("maxContainerSize", MAX_PDF_STRING_LENGTH);
		try {
			return (IPDDocumentSigner) getPDDocumentSignerFactory()
					.createInstance(signerArgs);
		} catch (ObjectCreationException e) {
			// Factory failures are rethrown as DocumentSignerException so basicSign passes them on
			// unwrapped.
			throw new DocumentSignerException(e.getMessage(), e);
		}
	}

	@Override
	protected void createUnprefixedResolver(MapResolver resolver) {
		super.createUnprefixedResolver(resolver);
		// The supplier defers expansion until a template actually references "info".
		resolver.put("info", (Supplier<Object>) () -> {
			return getAdditionalInfoSetExpanded();
		});
	}

	/**
	 * Accessor for additional information to be added to the signature.
	 */
	public IAdditionalInfoSet getAdditionalInfoSet() {
		return PDDocumentSignerTools.getAdditionalInfoSet(getArgs());
	}

	/**
	 * Return the set of additional signature infos {@link IAdditionalInfoSet}
	 * where all tags have been expanded.
	 */
	public IAdditionalInfoSet getAdditionalInfoSetExpanded() {
		// Expansion happens once per signer; later calls return the cached set even if the args
		// change. The field is assigned before the loop, so a template that reads "info" while
		// being expanded sees the partly filled set instead of recursing. Null template values are
		// skipped.
		if (additionalInfoSet == null) {
			/*
			 * copy infos as evaluation is resolver context specific and the tag
			 * may thus change for each call
			 */
			additionalInfoSet = new PDFAdditionalInfoSet();
			IAdditionalInfoSet tempInfos = getAdditionalInfoSet();
			if (tempInfos != null) {
				IStringEvaluator evaluator = getTemplateEvaluator();
				for (final IAdditionalInfo info : tempInfos.getDefinition()) {
					String tempValue = tempInfos.getValue(info);
					if (tempValue != null) {
						tempValue = StringEvaluatorTools.evaluateString(
								evaluator, tempValue);
						additionalInfoSet.setValue(info, tempValue);
					}
				}
			}
			return additionalInfoSet;
		}
		return additionalInfoSet;
	}

	/**
	 * When the configured decorator supplies no appearance creator, a fresh decorator from the
	 * default factory is bound to this signer and asked instead. Only failures from getDecorator
	 * are wrapped in DocumentSignerException.
	 */
	protected IAppearanceCreator getAppearanceCreator() throws Exception {
		ISignatureDecorator decorator;
		try {
			decorator = getDecorator();
		} catch (ObjectCreationException e) {
			throw new DocumentSignerException(e.getLocalizedMessage(), e);
		}
		IAppearanceCreator appearanceCreator = decorator
				.getAppearanceCreator();
		if (appearanceCreator == null) {
			IFactory<ISignatureDecorator> factory = FactoryTools
					.lookupFactory(DefaultDecoratorFactory.class);
			decorator = factory.createInstance(Args.create());
			decorator.setDocumentSigner(this);
			appearanceCreator = decorator.getAppearanceCreator();
		}
		return appearanceCreator;
	}

	/**
	 * With no "decorator" arg, or a spec naming neither a factory nor an instance, the default
	 * decorator factory is used. A null result is an error, and every decorator returned is bound
	 * to this signer.
	 */
	public ISignatureDecorator getDecorator() throws ObjectCreationException {
		InstanceSpec<ISignatureDecorator> decoratorSpec = InstanceSpec.get(
				getArgs(), "decorator",
				ISignatureDecorator.class, null);

		if (decoratorSpec == null) {
			decoratorSpec = InstanceSpec.createFromFactory(
					ISignatureDecorator.class,
					DefaultDecoratorFactory.ID, Args.create());
		}
		if (decoratorSpec.getFactory() == null
				&& decoratorSpec.isInstanceUndefined()) {
			decoratorSpec.setFactory(DefaultDecoratorFactory.ID);
		}
		ISignatureDecorator decorator = decoratorSpec.createInstance();
		if (decorator == null) {
			throw new ObjectCreationException("cannot create decorator");
		}
		decorator.setDocumentSigner(this);
		return decorator;
	}

	protected String getDefaultFieldContents() {
		return Msg.getString("PDFDocumentSigner.defaultFieldContents"); //$NON-NLS-1$
	}

	protected String getDefaultFieldSubject() {
		return Msg.getString("PDFDocumentSigner.defaultFieldSubject"); //$NON-NLS-1$
	}

	protected String getDefaultFieldTitle() {
		return Msg.getString("PDFDocumentSigner.defaultFieldTitle"); //$NON-NLS-1$
	}

	/**
	 * Writes field.fieldType = "Sig" into the signer's own args, not a copy, when absent, so later
	 * reads of the field args see it.
	 */
	protected IFieldDefinition getFieldDefinition() throws Exception {
		PDDocument pddoc = (PDDocument) getDocument().getImpl();
		ArgTools.putPathIfAbsent(getArgs(),
				ARG_FIELD + "." + "fieldType",
				"Sig");
		IRangeContext rangeContext = PageProcessorTools.createRangeContext(getDocument());
		IFieldDefinition fieldDefinition = FieldDefinitionTools
				.getFieldDefinition(getArgs(), ARG_FIELD, pddoc, this,
						rangeContext, getAppearanceCreator());
		// use default title, subject and contents where unset or "@default"
		final String title = fieldDefinition.getDefaultAnnotationDefinition()
				.getTitle();
		// A title, subject or contents that is null or the literal "@default" is replaced by the
		// localized default text.
		if (title == null || "@default".equals(title)) {
			fieldDefinition.getDefaultAnnotationDefinition().setTitle(
					getDefaultFieldTitle());
		}
		final String subject = fieldDefinition.getDefaultAnnotationDefinition()
				.getSubject();
		if (subject == null || "@default".equals(subject)) {
			fieldDefinition.getDefaultAnnotationDefinition().setSubject(
					getDefaultFieldSubject());
		}
		final String contents = fieldDefinition
				.getDefaultAnnotationDefinition().getContents();
		if (contents == null || "@default".equals(contents)) {
			fieldDefinition.getDefaultAnnotationDefinition().setContents(
					getDefaultFieldContents());
		}
		return fieldDefinition;
	}

	/**
	 * A new SameDocumentLocatorStrategy is created on each call.
	 */
	protected SignatureLocatorCreationStrategy getLocatorCreationStrategy() {
		SameDocumentLocatorStrategy strategy = new SameDocumentLocatorStrategy();
		return strategy;
	}

	public IFactory<IPDDocumentSigner> getPDDocumentSignerFactory() {
		return pdDocumentSignerFactory;
	}

	public ILocator getRollbackLocator() {
		return rollbackLocator;
	}

	public String getSignatureLabel() {
		return getSignatureLabel(getArgs());
	}

	protected String getSignedDocManipulationMessage() {
		return Msg.getString("PDFSignFunctor.ErrorDocInconsistency"); //$NON-NLS-1$
	}

	public ILocator getTempLocator() {
		return tempLocator;
	}

	@Override
	protected final boolean isAuthorized() {
		// When the base check fails, signing may still go ahead on a watermarked document. It is
		// refused only if the watermark consent is declined or saving the marked document fails.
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

	/**
	 * Should fonts be embedded?
	 */
	public boolean isEmbedFonts() {
		return ArgTools.getBoolStrict(getArgs(), ARG_EMBEDFONTS, true);
	}

	/**
	 * Does nothing when no preprocessor is configured. Exceptions propagate to basicSign, which
	 * turns them into a failed conversation.
	 */
	protected void preprocess() throws ObjectCreationException,
			FunctorException {
		IProcessor preprocessor = getPreprocessor(getArgs());
		if (preprocessor != null) {
			// The preprocessor keeps the args it was created with and gets the signer beside them.
			preprocessor.setArgs(
					new ArgsBuilder(preprocessor.getArgs()).put("signer", this).build());
			// Running the preprocessor happens on the live document before parameters are built.
			FunctorTools.asResult(preprocessor);
		}
	}

	/**
	 * Restore the document to its initial state.
	 *
	 */
	protected void rollbackDocument() {
		// A null rollback locator means signing never started, so there is nothing to restore.
		if (getRollbackLocator() == null) {
			return;
		}
		try {
			if (getDocument() != null) {
				PDDocument doc = (PDDocument) getDocument().getImpl();
				doc.restore(getRollbackLocator());
			}
			// The field reference is resolved again after the restore and refreshed when it is a
			// CommonAnnotationReference, so it matches the restored content.
			Object fieldReference = getFieldReference(getArgs());
			if (fieldReference instanceof CommonAnnotationReference) {
				((CommonAnnotationReference) fieldReference).refresh();
			}
		} catch (Exception ex) {
			// Rollback failures are logged and not rethrown, so cancellation always completes.
			Log.warn("rollback failed", ex);
		}
	}

	/**
	 * Deletion failures are ignored; a locator that was never set is skipped.
	 */
	protected void rollbackTempLocator() {
		try {
			if (getTempLocator() != null) {
				getTempLocator().delete();
			}
		} catch (IOException e) {
			// ignore
		}
	}

	public void setPDDocumentSignerFactory(
			IFactory<IPDDocumentSigner> pdDocumentSignerFactory) {
		this.pdDocumentSignerFactory = pdDocumentSignerFactory;
	}

	public void setRollbackLocator(ILocator initialLocator) {
		this.rollbackLocator = initialLocator;
	}

	public void setTempLocator(ILocator tempLocator) {
		this.tempLocator = tempLocator;
	}

	

}
