package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.common.CommonValidationContextFactory;
import de.obvara.security.app.validation.common.DefaultSignatureContainerEntryValidator;
import de.obvara.security.app.validation.common.DefaultSignatureContainerValidator;
import de.obvara.security.app.validation.common.EnumForceValidationLevel;
import de.obvara.security.app.validation.common.IStateCachingStrategy;
import de.obvara.security.app.validation.common.StateCachingStrategy;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

/**
 * Shared through get(); the instance is created when the class is initialised.
 */
@SingletonClass
public class CommonPKIValidationContextFactory extends CommonValidationContextFactory {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	private static final CommonPKIValidationContextFactory Instance = new CommonPKIValidationContextFactory();

	public static CommonPKIValidationContextFactory get() {
		return Instance;
	}

	/**
	 * Argument name value specifies if Certificate Revocation Lists (CRLs) are
	 * used for the validation of X509 Certificates.
	 * 
	 */
	public static final String ARG_CHECK_CRL = "checkCRL";

	/**
	 * Argument name value specifies if Online Certificate Status Protocol
	 * responses (OCSPs) are used for validation of X509 Certificates.
	 * 
	 */
	public static final String ARG_CHECK_OCSP = "checkOCSP";

	/**
	 * Argument name value specifies the depth of backward tracing to validate
	 * the complete certificate chain where each certificate requires a CRL or
	 * OCSP result to treat it as successful validated.
	 * 
	 */
	public static final String ARG_OCSP_DEPTH = "ocspDepth";

	/**
	 * Argument name value specifies if a warning should be emitted in case
	 * online validation (OCSP or CRL) should be performed but neither supplied
	 * with the certificate nor with the response container nor configured in
	 * the local provider.
	 * 
	 */
	public static final String ARG_OCSP_WARN_ON_NO_URL = "ocspWarnOnNoURL";

	/**
	 * Argument name value specifies the timespan in milliseconds from the
	 * current system time in the past where the OCSP responses thisUpdate time
	 * is treated as successful validated if no nextUpdate is given.
	 * 
	 */
	public static final String ARG_OCSP_DEFAULT_ACCEPT_PERIOD = "ocspDefaultAcceptPeriod";

	/**
	 * The connection timeout in milliseconds applied for online validation
	 * requests.
	 * 
	 */
	public static final String ARG_HTTP_CONNECT_TIMEOUT = "httpConnectTimeout";

	/**
	 * The read timeout in milliseconds applied for online validation requests.
	 * 
	 */
	public static final String ARG_HTTP_READ_TIMEOUT = "httpReadTimeout";

	/**
	 * Argument name value specifies if intermediate certificates marked as
	 * trustAnchor in the local provider shall be handled as trusted certificate
	 * anchor.
	 * 
	 */
	public static final String ARG_ACCEPT_INTERMEDIATE_TRUSTANCHOR = "acceptIntermediateTrustAnchor";

	/**
	 * Argument name value specifies if backward-tracing of certificate chains
	 * will be stopped at certificates marked as trustAnchor in the local
	 * provider or if they are treated as normal intermediate certificates
	 * within the certificate chain.
	 * 
	 */
	public static final String ARG_STOP_ON_INTERMEDIATE_TRUSTANCHOR = "stopOnIntermediateTrustAnchor";

	/**
	 * Argument name value specifies if X509 Certificates shall be validated
	 * from a binary signature perspective.
	 * 
	 */
	public static final String ARG_VALIDATE_CERTIFICATES = "validateCertificates";

	/**
	 * Argument name value specifies if the content of the timestamp of an
	 * ISignatureEntry will be validated from a binary signature perspective.
	 * 
	 */
	public static final String ARG_VALIDATE_TIMESTAMPS = "validateTimestamps";

	/**
	 * Argument name value specifies which forceValidation level can be used to
	 * validate a container.
	 * 
	 */
	public static final String ARG_FORCE_VALIDATION = "forceValidation";

	/**
	 * An argument value specifying the strategy to use for state caching during
	 * container validation.
	 * 
	 */
	public static final String ARG_STATE_CACHING_STRATEGY = "stateCachingStrategy";

	private IArgs defaultArgs;

	/**
	 * Defaults are added to args.copy(), never to args itself. Keys the caller already set keep
	 * their value; only absent keys are taken from getDefaultArgs().
	 */
	protected IArgs applyDefaults(IArgs args) {
		args = args.copy();
		ArgTools.putAllIfAbsent(args, getDefaultArgs());
		return args;
	}

	@Override
	protected IValidationContext basicCreateValidationContext(IArgs args) {
		// Defaults are applied before any argument is read, so the fallback values passed to
		// ArgTools below only matter for keys the defaults lack. They repeat the defaults: true
		// for most flags and false for stopOnIntermediateTrustAnchor.
		args = applyDefaults(args);

		ValidationContext context = new ValidationContext();
		context.setArgs(args);

		// A strategy passed in args takes precedence. Only when none is given is forceValidation
		// read (default FULL) to build a basic strategy.
		IStateCachingStrategy stateCachingStrategy = (IStateCachingStrategy) args
				.get(ARG_STATE_CACHING_STRATEGY);
		if (stateCachingStrategy == null) {
			EnumForceValidationLevel forceValidationLevel = (EnumForceValidationLevel) ArgTools
					.getEnumItem(args, EnumForceValidationLevel.META,
							ARG_FORCE_VALIDATION,
							EnumForceValidationLevel.FULL);
			stateCachingStrategy = StateCachingStrategy
					.basic(forceValidationLevel);
		}

		// The same strategy instance is given to the container validator and the signature entry
		// validator, so both share one caching policy.
		DefaultSignatureContainerValidator signatureContainerValidator = new DefaultSignatureContainerValidator();
		signatureContainerValidator.setStateCachingStrategy(stateCachingStrategy);
		signatureContainerValidator.setArgs(args);
		context.setSignatureContainerValidator(signatureContainerValidator);

		DefaultSignatureContainerEntryValidator signatureContainerEntryValidator = new DefaultSignatureContainerEntryValidator();
		signatureContainerEntryValidator.setArgs(args);
		context.setSignatureContainerEntryValidator(signatureContainerEntryValidator);

		// The entry validator gets the full args in its constructor and also has the certificate
		// and timestamp flags set explicitly.
		CommonPKISignatureEntryValidator signatureEntryValidator = new CommonPKISignatureEntryValidator(
				args);
		signatureEntryValidator.setStateCachingStrategy(stateCachingStrategy);
		signatureEntryValidator.setValidateCertificates(ArgTools.getBool(args,
				ARG_VALIDATE_CERTIFICATES, true));
		signatureEntryValidator.setValidateTimestamps(ArgTools.getBool(args,
				ARG_VALIDATE_TIMESTAMPS, true));
		context.setSignatureEntryValidator(signatureEntryValidator);

		CommonPKICertificateValidator certificateValidator = new CommonPKICertificateValidator();
		context.setCertificateValidator(certificateValidator);

		CommonPKICertificatePathBuilder certificatePathBuilder = new CommonPKICertificatePathBuilder();
		// With the defaults, intermediate trust anchors are accepted but path building does not
		// stop at them.
		certificatePathBuilder.setAcceptIntermediateTrustAnchor(ArgTools
				.getBool(args, ARG_ACCEPT_INTERMEDIATE_TRUSTANCHOR, true));
		certificatePathBuilder.setStopOnIntermediateTrustAnchor(ArgTools
				.getBool(args, ARG_STOP_ON_INTERMEDIATE_TRUSTANCHOR, false));
		context.setCertificatePathBuilder(certificatePathBuilder);

		CommonPKICertificatePathValidator certificatePathValidator = new CommonPKICertificatePathValidator();
		// Checkers are registered in this order: policies, attributes, ICCSN.
		certificatePathValidator.addCertificateChecker(new CertificatePoliciesChecker());
		certificatePathValidator.addCertificateChecker(new CertificateAttributesChecker());
		certificatePathValidator.addCertificateChecker(new CertificateICCSNChecker());
		// OCSP and CRL checking are switched separately; both are on unless args set them to
		// false.
		certificatePathValidator.setUseOCSP(ArgTools.getBool(args, ARG_CHECK_OCSP, true));
		certificatePathValidator.setUseCRL(ArgTools.getBool(args, ARG_CHECK_CRL, true));
		context.setCertificatePathValidator(certificatePathValidator);

		CommonPKIOCSPService ocspService = new CommonPKIOCSPService();
		// The OCSP service takes its settings from the defaulted args, not from the caller's
		// original args.
		CommonPKIOCSPTools.configureOCSPService(ocspService, args);
		context.setOCSPService(ocspService);

		CommonPKICRLService crlService = new CommonPKICRLService();
		context.setCRLService(crlService);

		CommonPKITimestampValidator timestampValidator = new CommonPKITimestampValidator();
		context.setTimestampValidator(timestampValidator);

		return context;
	}

	/**
	 * Built once, lazily, under the lock, then shared by every context created afterwards. Callers
	 * must not modify the returned args, or all later contexts see the change.
	 */
	protected synchronized IArgs getDefaultArgs() {
		if (defaultArgs == null) {
			defaultArgs = Args.create();
			defaultArgs.put(ARG_FORCE_VALIDATION, EnumForceValidationLevel.FULL);
			defaultArgs.put(ARG_VALIDATE_CERTIFICATES, true);
			defaultArgs.put(ARG_VALIDATE_TIMESTAMPS, true);
			defaultArgs.put(ARG_ACCEPT_INTERMEDIATE_TRUSTANCHOR, true);
			defaultArgs.put(ARG_STOP_ON_INTERMEDIATE_TRUSTANCHOR, false);
			defaultArgs.put(ARG_CHECK_OCSP, true);
			defaultArgs.put(ARG_CHECK_CRL, true);
		}
		return defaultArgs;
	}
}
