/*
 * Creates AIS signers from an argument set: the mode argument picks a static, synchronous
 * on-demand or asynchronous on-demand signer, and every kind gets the shared settings from
 * configureSigner. On-demand signers also take a distinguished name and step-up settings. That
 * name is evaluated as a template whose rasEvidence tags are filled from a RAS evidence
 * verification. RasEvidenceResolver runs that verification lazily from the signer's own fields and
 * caches the result, so the signer must be configured before the template is evaluated. Several
 * getters rename legacy mobileID arguments inside the passed args, which changes the caller's
 * argument set.
 */
package de.obvara.security.device.ais.app.signature;

import de.obvara.ais.BaseRequestBuilder;
import de.obvara.ras.Evidence;
import de.obvara.ras.EvidenceValidationPost;
import de.obvara.ras.EvidenceVerificationException;
import de.obvara.ras.RasClient;
import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.device.ais.common.AisEnvironment;
import de.obvara.security.device.ais.device.AisDevice;
import de.obvara.security.device.ais.device.AisDeviceTools;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.ReflectiveResolver;
import de.obvara.tools.expression.ResolveProperty;
import de.obvara.tools.expression.ScopedResolver;
import de.obvara.tools.expression.StaticArgsResolver;
import de.obvara.tools.expression.StringEvaluatorTools;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for {@link AisAbstractSigner} instances.
 */
public class AisSignerFactory extends CommonSignerFactory<AisDevice, AisAbstractSigner> {
	/**
	 * Answers the evidenceId, serialNumber and vetterMsisdn properties for rasEvidence tags
	 * through the annotated getters, which the ReflectiveResolver built over this instance finds.
	 * All three share one RAS verification result, fetched on first read from the signer's current
	 * settings.
	 */
	public static class RasEvidenceResolver implements IStringEvaluator {
		// fallback for requests which do not pass a rasEvidence
		private static TaggedStringEvaluator PreprocessingEvaluator;

		static {
			// Every evidence property maps to an empty string. Tags that reference rasEvidence
			// inside the name sent to RAS therefore evaluate to nothing instead of starting
			// another RAS lookup.
			Map<String, String> argMap = new HashMap<>();
			argMap.put("evidenceId", "");
			argMap.put("serialNumber", "");
			argMap.put("vetterMsisdn", "");

			// Nests the map under the same rasEvidence key that configureSignerOnDemand uses for
			// the real lookup.
			IStringEvaluator preprocessingResolver = new MapResolver(Collections.singletonMap(ARG_RAS_EVIDENCE, argMap));
			PreprocessingEvaluator = TaggedStringEvaluator.decorateLenient(preprocessingResolver);
		}

		private AisOnDemandSigner signer;
		private IStringEvaluator nestedResolver;

		/**
		 * Stays null until a RAS call succeeds; after a failed call it is still null, so the next
		 * property read posts again.
		 */
		private Evidence cachedEvidence;
		/**
		 * Set by evaluate when a getter threw and read by configureSignerOnDemand after
		 * evaluation; it is only ever overwritten, never cleared.
		 */
		private Throwable throwable;

		public RasEvidenceResolver(AisOnDemandSigner signer) {
			this.signer = signer;
			this.nestedResolver = new ReflectiveResolver(this);
		}

		public Object evaluate(String expression, IArgs args) throws EvaluationException {
			try {
				return nestedResolver.evaluate(expression, args);
			} catch (EvaluationException ex) {
				// A throwing getter arrives as an InvocationTargetException inside the
				// EvaluationException. The underlying exception, such as the RuntimeException from
				// getCachedEvidence, is kept so that configureSignerOnDemand can report it after
				// evaluation.
				if (ex.getCause() instanceof InvocationTargetException) {
					this.throwable = ((InvocationTargetException) ex.getCause()).getTargetException();
				}
				throw ex;
			}
		}

		/**
		 * Builds the verification request from the signer's assurance level, jurisdiction,
		 * customer name, key entity, distinguished name and step-up MSISDN, posts it once and
		 * caches the returned Evidence.
		 */
		protected Evidence getCachedEvidence() {
			if (cachedEvidence == null) {
				EvidenceValidationPost body = new EvidenceValidationPost();

				body.setAssuranceLevel(signer.getRasAssuranceLevel());
				body.setJurisdiction(signer.getRasJurisdiction());

				body.setClaimedIdentity(BaseRequestBuilder.FormatClaimedIdentity.format(new Object[] { signer.getCustomerName(), //
						signer.getKeyEntity() }));

				// we support the distinguishedName preprocessing here, too, just in case of nested rasEvidence
				String distinguishedName = signer.getDistinguishedName();
				// The signer still holds the raw template here; preprocessing blanks any
				// rasEvidence tags first, and signer.expand then handles the rest.
				distinguishedName = StringEvaluatorTools.evaluateString(PreprocessingEvaluator, distinguishedName);
				body.setDistinguishedName(signer.expand(distinguishedName));

				body.setMsisdn(signer.expand(signer.getStepUpMSISDN()));

				RasClient rasClient = AisEnvironment.get().getRasClient();
				try {
					cachedEvidence = rasClient.evidencesVerifyPost(body);
				} catch (EvidenceVerificationException e) {
					String message = e.getMessage();

					// A failure without its own message gets a generic hint. It is rethrown
					// unchecked because the property getters declare no checked exceptions.
					if (message == null) {
						message = "No evidence found - please check user data.";
					}

					throw new RuntimeException(message, e);
				}
			}
			return cachedEvidence;
		}

		@ResolveProperty(property = "evidenceId")
		public String getEvidenceId() {
			return getCachedEvidence().getEvidenceId();
		}

		@ResolveProperty(property = "serialNumber")
		public String getSerialNumber() {
			return getCachedEvidence().getSerialNumber();
		}

		public Throwable getThrowable() {
			return throwable;
		}

		@ResolveProperty(property = "vetterMsisdn")
		public String getVetterMsisdn() {
			return getCachedEvidence().getVetterMsisdn();
		}
	}

	private static final Logger Log = LoggerFactory.getLogger(AisSignerFactory.class);

	/**
	 * Messages
	 */
	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Serves both as the argument name that holds user-supplied evidence values and as the tag key
	 * under which evidence properties resolve.
	 */
	public static final String ARG_RAS_EVIDENCE = "rasEvidence";

	/**
	 * Message key for an invalid argument.
	 */
	protected static final String MSG_ARG_INVALID = "AisSignerFactory.errorArgInvalid"; //$NON-NLS-1$

	public AisSignerFactory() {
		super();
	}

	@Override
	protected AisAbstractSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		// "static", "onDemandSync" and "onDemand" (asynchronous) select the signer class. A
		// missing or unknown mode fails; for example null gives "mode 'null' not supported".
		String mode = ArgTools.getString(args, "mode", null);
		if ("static".equals(mode)) {
			AisStaticSigner signer = new AisStaticSigner(getDevice(args));
			configureSignerStatic(signer, args);
			return signer;
		} else if ("onDemandSync".equals(mode)) {
			AisOnDemandSigner signer = new AisSyncOnDemandSigner(getDevice(args));
			configureSignerOnDemand(signer, args);
			return signer;
		} else if ("onDemand".equals(mode)) {
			AisOnDemandSigner signer = new AisAsyncOnDemandSigner(getDevice(args));
			configureSignerOnDemand(signer, args);
			return signer;
		} else {
			throw new ObjectCreationException(new IllegalArgumentException("mode '" + mode + "' not supported"));
		}
	}

	/**
	 * Both configureSignerStatic and configureSignerOnDemand run these shared settings first.
	 */
	protected void configureSigner(AisAbstractSigner signer, IArgs args) {
		signer.setAddOcspResponse(isAddOcspResponse(args));
		signer.setAddRevocationInformation(isAddRevocationInformation(args));
		signer.setKeyEntity(getKeyEntity(args));
		signer.setService(AisDeviceTools.getService(args));
		signer.setCustomerName(AisDeviceTools.getCustomerName(args));
		signer.setRequestId(getRequestId(args));
		signer.setRasAssuranceLevel(getRasAssuranceLevel(args));
		signer.setRasJurisdiction(getRasJurisdiction(args));
	}

	/**
	 * The raw distinguished name and the step-up MSISDN must be on the signer before evaluation,
	 * because the evidence lookup reads them from the signer. The evaluated name then replaces the
	 * raw one.
	 */
	protected void configureSignerOnDemand(AisOnDemandSigner signer, IArgs args) throws ObjectCreationException {
		configureSigner(signer, args);
		String distinguishedName = getDistinguishedName(args);
		signer.setDistinguishedName(distinguishedName);
		// getStepUpLanguage and getStepUpMessage call getStepUpMSISDN internally, so a legacy
		// mobileIDMSISDN argument has already been renamed by the time setStepUpMSISDN reads it.
		signer.setStepUpLanguage(getStepUpLanguage(args));
		signer.setStepUpMessage(getStepUpMessage(args));
		signer.setStepUpMessageMaxLength(getStepUpMessageMaxLength(args));
		signer.setStepUpMessageMaxLengthNonGSM(getStepUpMessageMaxLengthNonGSM(args));
		signer.setStepUpMSISDN(getStepUpMSISDN(args));

		RasEvidenceResolver serviceResolver = new RasEvidenceResolver(signer);

		// Typed as Object because it holds either the bare service resolver or a scoped
		// combination; it is cast back when the MapResolver is built.
		Object nestedEvaluator = serviceResolver;
		if (args.isDefined(ARG_RAS_EVIDENCE)) {
			// user-defined selection of information which RAS should use
			IArgs raArgs = ArgTools.getArgs(args, ARG_RAS_EVIDENCE, Args.create());
			// The static resolver over the rasEvidence argument is listed before serviceResolver,
			// so user-given values are consulted next to the RAS-backed properties.
			nestedEvaluator = ScopedResolver.create(new IStringEvaluator[] { new StaticArgsResolver(raArgs), serviceResolver });
		}

		MapResolver resolver = MapResolver.createStrict(ARG_RAS_EVIDENCE, (IStringEvaluator) nestedEvaluator);
		IStringEvaluator evaluator = TaggedStringEvaluator.decorateLenient(new IStringEvaluator[] { resolver });

		distinguishedName = StringEvaluatorTools.evaluateString(evaluator, distinguishedName);

		// A recorded throwable means an evidence lookup failed during evaluation. It aborts
		// creation even when evaluation returned a string.
		if (serviceResolver.getThrowable() != null) {
			throw new ObjectCreationException("The signer information could not be verified.",
					serviceResolver.getThrowable());
		}

		signer.setDistinguishedName(distinguishedName);
	}

	protected void configureSignerStatic(AisStaticSigner signer, IArgs args) {
		configureSigner(signer, args);
	}

	@Override
	protected String getArgNamePassword() {
		return "signerPassword";
	}

	/**
	 * Required: a missing distinguishedName throws IllegalArgumentException with the
	 * invalid-argument message, not ObjectCreationException.
	 */
	protected String getDistinguishedName(IArgs args) {
		String distinguishedName = ArgTools.getString(args, "distinguishedName", null);
		if (distinguishedName == null) {
			throw new IllegalArgumentException(Msg.getString(MSG_ARG_INVALID, new Object[] { "distinguishedName" }));
		}

		return distinguishedName;
	}

	protected String getKeyEntity(IArgs args) {
		return ArgTools.getString(args, "keyEntity", null);
	}

	/**
	 * Defaults to 4 when the argument is absent.
	 */
	protected int getRasAssuranceLevel(IArgs args) {
		return ArgTools.getIntStrict(args, "rasAssuranceLevel", 4);
	}

	protected String getRasJurisdiction(IArgs args) {
		return ArgTools.getString(args, "rasJurisdiction", null);
	}

	protected String getRequestId(IArgs args) {
		return ArgTools.getString(args, "requestId", null);
	}

	@Override
	public Class<AisAbstractSigner> getResultType() {
		return AisAbstractSigner.class;
	}

	/**
	 * A legacy mobileIDLanguage argument is moved to stepUpLanguage in args itself, so later
	 * readers see only the new key.
	 */
	protected String getStepUpLanguage(IArgs args) {
		String stepUpLanguage = ArgTools.getString(args, "stepUpLanguage", null);

		// migration
		if (stepUpLanguage == null) {
			stepUpLanguage = ArgTools.getString(args, "mobileIDLanguage", null);
			if (stepUpLanguage != null) {
				args.undefine("mobileIDLanguage");
				args.put("stepUpLanguage", stepUpLanguage);
			}
		}

		// Language and MSISDN must both be set or both be absent. An MSISDN without a language
		// makes the XOR true and fails, naming stepUpLanguage.
		if ((getStepUpMSISDN(args) == null) ^ (stepUpLanguage == null)) {
			throw new IllegalArgumentException(Msg.getString(MSG_ARG_INVALID, new Object[] { "stepUpLanguage" }));
		}
		return stepUpLanguage;
	}

	protected String getStepUpMessage(IArgs args) {
		String stepUpMessage = ArgTools.getString(args, "stepUpMessage", null);

		// migration
		if (stepUpMessage == null) {
			stepUpMessage = ArgTools.getString(args, "mobileIDMessage", null);
			if (stepUpMessage != null) {
				args.undefine("mobileIDMessage");
				args.put("stepUpMessage", stepUpMessage);
			}
		}

		// The same pairing rule applies to the step-up message and the MSISDN.
		if ((getStepUpMSISDN(args) == null) ^ (stepUpMessage == null)) {
			throw new IllegalArgumentException(Msg.getString(MSG_ARG_INVALID, new Object[] { "stepUpMessage" }));
		}
		return stepUpMessage;
	}

	/**
	 * Defaults to 239 (3 * 80 - 1). Values of -1 and above are accepted; lower ones, such as -5,
	 * are logged and replaced by the default. An unparsable value makes getIntStrict throw; the
	 * error is logged unless the value is an empty string, and the default is used either way.
	 */
	protected int getStepUpMessageMaxLength(IArgs args) {
		try {
			int stepUpMessageLength = ArgTools.getIntStrict(args, "stepUpMessageMaxLength", 3 * 80 - 1);
			if (!(stepUpMessageLength < -1)) {
				return stepUpMessageLength;
			}
			Log.warn("invalid value '{}' for stepUpMessageLength", stepUpMessageLength);
		} catch (IllegalArgumentException ex) {
			Object arg = args.get("stepUpMessageMaxLength");
			if (!(arg instanceof String) || !StringTools.isEmpty((String) arg)) {
				Log.warn(ex.getMessage());
			}
		}
		return 3 * 80 - 1;
	}

	/**
	 * Same rules as getStepUpMessageMaxLength, with a default of 119 (3 * 40 - 1).
	 */
	protected int getStepUpMessageMaxLengthNonGSM(IArgs args) {
		try {
			int stepUpMessageLength = ArgTools.getIntStrict(args, "stepUpMessageMaxLengthNonGSM", 3 * 40 - 1);
			if (!(stepUpMessageLength < -1)) {
				return stepUpMessageLength;
			}
			Log.warn("invalid value '{}' for stepUpMessageLengthNonGSM", stepUpMessageLength);
		} catch (IllegalArgumentException ex) {
			Object arg = args.get("stepUpMessageMaxLengthNonGSM");
			if (!(arg instanceof String) || !StringTools.isEmpty((String) arg)) {
				Log.warn(ex.getMessage());
			}
		}
		return 3 * 40 - 1;
	}

	/**
	 * Each call may rename a legacy mobileIDMSISDN argument to stepUpMSISDN in args; later calls
	 * then find the new key directly.
	 */
	protected String getStepUpMSISDN(IArgs args) {
		String stepUpMSISDN = ArgTools.getString(args, "stepUpMSISDN", null);

		// migration
		if (stepUpMSISDN == null) {
			stepUpMSISDN = ArgTools.getString(args, "mobileIDMSISDN", null);
			if (stepUpMSISDN != null) {
				args.undefine("mobileIDMSISDN");
				args.put("stepUpMSISDN", stepUpMSISDN);
			}
		}

		return stepUpMSISDN;
	}

	/**
	 * Strict boolean read that defaults to false when absent; isAddRevocationInformation follows
	 * the same pattern.
	 */
	protected boolean isAddOcspResponse(IArgs args) {
		return ArgTools.getBoolStrict(args, "addOcspResponse", false);
	}

	protected boolean isAddRevocationInformation(IArgs args) {
		return ArgTools.getBoolStrict(args, "addRevocationInformation", false);
	}
}
