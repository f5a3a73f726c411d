/*
 * Builds a ValidationContext wired with the common validators and services, configured from an
 * argument map merged with defaults. basicCreateValidationContext first fills in missing keys from
 * a lazily built default map, then reads the force-validation level and the boolean switches for
 * certificate and timestamp checks, intermediate trust anchors, OCSP and CRL. It also passes the
 * merged arguments on to the container validators, the entry validator and the OCSP configuration.
 * Every constructor call registers the new object as the instance that get returns.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.common.CommonValidationContextFactory;
import de.obvara.security.app.validation.common.DefaultSignatureContainerEntryValidator;
import de.obvara.security.app.validation.common.DefaultSignatureContainerValidator;
import de.obvara.security.app.validation.common.EnumForceValidationLevel;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.isismtt.CertificateAttributesChecker;
import de.obvara.security.app.validation.isismtt.ISISMTTCRLService;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;

import java.util.logging.Logger;

/**
 * The common factory for {@link IValidationContext} creation.
 */
public class CommonPKIValidationContextFactory extends
		CommonValidationContextFactory {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = PACKAGE.Log;

	/**
	 * Argument keys read by basicCreateValidationContext; the OCSP and HTTP keys not read here
	 * reach the OCSP service through the merged arguments.
	 */
	public static final String ARG_CHECK_CRL = "checkCRL";

	public static final String ARG_CHECK_OCSP = "checkOCSP";

	public static final String ARG_OCSP_DEPTH = "ocspDepth";

	public static final String ARG_OCSP_WARN_ON_NO_URL = "ocspWarnOnNoURL";

	public static final String ARG_OCSP_DEFAULT_ACCEPT_PERIOD = "ocspDefaultAcceptPeriod";

	public static final String ARG_HTTP_CONNECT_TIMEOUT = "httpConnectTimeout";

	public static final String ARG_HTTP_READ_TIMEOUT = "httpReadTimeout";

	public static final String ARG_ACCEPT_INTERMEDIATE_TRUSTANCHOR = "acceptIntermediateTrustAnchor";

	public static final String ARG_VALIDATE_CERTIFICATES = "validateCertificates";

	public static final String ARG_VALIDATE_TIMESTAMPS = "validateTimestamps";

	public static final String ARG_FORCE_VALIDATION = "forceValidation";

	/**
	 * If no instance exists yet, one is constructed and stored by the constructor; after that,
	 * whichever instance was constructed last is returned.
	 */
	public static CommonPKIValidationContextFactory get() {
		if (Instance == null) {
			new CommonPKIValidationContextFactory();
		}
		return Instance;
	}

	private static CommonPKIValidationContextFactory Instance;

	private IArgs defaultArgs;

	public CommonPKIValidationContextFactory() {
		super();
		Instance = this;
	}

	/**
	 * Only keys absent from the caller's arguments are filled in, so explicit values win:
	 * checkOCSP=false stays false, while a missing checkCRL becomes true.
	 */
	protected IArgs applyDefaults(IArgs args) {
		IArgs result = args.copy();
		ArgTools.putAllIfAbsent(result, getDefaultArgs());
		return result;
	}

	@Override
	protected IValidationContext basicCreateValidationContext(IArgs args) {
		args = applyDefaults(args);
		ValidationContext ctx = new ValidationContext();
		ctx.setArgs(args);
		// The level falls back to FULL when the key is missing; the same level is then given to
		// both the container validator and the entry validator.
		EnumForceValidationLevel forceValidation = (EnumForceValidationLevel) ArgTools
				.getEnumItem(args, EnumForceValidationLevel.META,
						ARG_FORCE_VALIDATION, EnumForceValidationLevel.FULL);

		// create the validators that may be replaced or configured
		DefaultSignatureContainerValidator containerValidator = new DefaultSignatureContainerValidator();
		containerValidator.setEnforcementLevel(forceValidation);
		containerValidator.setArgs(args);
		ctx.setSignatureContainerValidator(containerValidator);
		DefaultSignatureContainerEntryValidator containerEntryValidator = new DefaultSignatureContainerEntryValidator();
		containerEntryValidator.setArgs(args);
		ctx.setSignatureContainerEntryValidator(containerEntryValidator);
		CommonPKISignatureEntryValidator entryValidator = new CommonPKISignatureEntryValidator(
				args);
		entryValidator.setEnforcementLevel(forceValidation);
		// The fallbacks of true repeat the defaults, so a switch stays on even if the default map
		// lacked the key.
		entryValidator.setValidateCertificates(ArgTools.getBool(args,
				ARG_VALIDATE_CERTIFICATES, true));
		entryValidator.setValidateTimestamps(ArgTools.getBool(args,
				ARG_VALIDATE_TIMESTAMPS, true));
		ctx.setSignatureEntryValidator(entryValidator);
		ctx.setCertificateValidator(new CommonPKICertificateValidator());
		CommonPKICertificatePathBuilder pathBuilder = new CommonPKICertificatePathBuilder();
		pathBuilder
				.setStopOnTrustedNonRoot(ArgTools.getBool(args,
						ARG_ACCEPT_INTERMEDIATE_TRUSTANCHOR, true));
		ctx.setCertificatePathBuilder(pathBuilder);
		CommonPKICertificatePathValidator pathValidator = new CommonPKICertificatePathValidator();
		// Three checkers are registered on the path validator, in this order.
		pathValidator.addCertificateChecker(new CertificatePoliciesChecker());
		pathValidator.addCertificateChecker(new CertificateAttributesChecker());
		pathValidator.addCertificateChecker(new CertificateICCSNChecker());
		pathValidator.setUseOCSP(ArgTools.getBool(args, ARG_CHECK_OCSP, true));
		pathValidator.setUseCRL(ArgTools.getBool(args, ARG_CHECK_CRL, true));
		ctx.setCertificatePathValidator(pathValidator);
		CommonPKIOCSPService ocspService = new CommonPKIOCSPService();
		// The OCSP service takes its settings from the merged arguments, while the CRL service
		// below is created without any arguments.
		CommonPKIOCSPTools.configureOCSPService(ocspService, args);
		ctx.setOCSPService(ocspService);
		ctx.setCRLService(new ISISMTTCRLService());
		ctx.setTimestampValidator(new CommonPKITimestampValidator());
		return ctx;
	}

	/**
	 * The default arguments used to configure all contained/related validators
	 * and services while creating a new context. If not given directly with
	 * the
	 * {@link #basicCreateValidationContext(de.obvara.tools.functor.IArgs)}
	 * method.
	 * 
	 * @return The default arguments set
	 */
	protected synchronized IArgs getDefaultArgs() {
		// The default map is built once, under the method's lock, and the same object is returned
		// to every later caller.
		if (defaultArgs == null) {
			defaultArgs = Args.create();
			defaultArgs.put(ARG_FORCE_VALIDATION,
					EnumForceValidationLevel.FULL);
			defaultArgs.put(ARG_VALIDATE_CERTIFICATES, true);
			defaultArgs.put(ARG_VALIDATE_TIMESTAMPS, true);
			defaultArgs.put(ARG_ACCEPT_INTERMEDIATE_TRUSTANCHOR, true);
			defaultArgs.put(ARG_CHECK_OCSP, true);
			defaultArgs.put(ARG_CHECK_CRL, true);
		}
		return defaultArgs;
	}
}
