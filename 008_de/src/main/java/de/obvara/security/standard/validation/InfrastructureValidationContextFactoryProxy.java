/*
 * Wraps a basic validation context factory. Each context built in basicCreateValidationContext
 * gets delegating wrappers for its signature container validator, timestamp validator, certificate
 * validator, path builder and path validator. The certificate, path builder and path validator
 * wrappers first extend the validation parameters with the globally registered additional and
 * trusted certificate providers and the global CRL provider. All wrappers except the path builder
 * store the current ValidationContext's args on the returned state, where getArgs reads them back;
 * the factory's args reach the basic context through createValidationContextArgs.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.ICertificatePathValidator;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.common.ValidationContextFactoryProxy;
import de.obvara.security.app.validation.commonpki.ValidationContextProxy;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.certificate.provider.standard.RootCertificateProvider;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.crl.CRLProvider;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * An implementation of {@link IValidationContextFactory} that supports the extended infrastructure validation
 * mechanisms.
 * 
 */
public class InfrastructureValidationContextFactoryProxy extends ValidationContextFactoryProxy {

	/**
	 * Wraps the path builder: it extends the parameters and delegates, and unlike the validators
	 * it attaches no args to the result.
	 */
	private static class CertificatePathBuilder implements ICertificatePathBuilder {

		private ICertificatePathBuilder basicBuilder;

		public CertificatePathBuilder(ICertificatePathBuilder basicBuilder) {
			super();
			this.basicBuilder = basicBuilder;
		}

		@Override
		public IVSCertificatePath buildCertificatePath(IX509Certificate endCertificate,
				IValidationParameters parameters) {
			parameters = InfrastructureValidationContextFactoryProxy.extendValidationParameters(parameters);
			return basicBuilder.buildCertificatePath(endCertificate, parameters);
		}

	}

	private static class CertificatePathValidator implements ICertificatePathValidator {

		private ICertificatePathValidator basicValidator;

		public CertificatePathValidator(ICertificatePathValidator basicValidator) {
			super();
			this.basicValidator = basicValidator;
		}

		@Override
		public IVSCertificatePath validateCertificatePath(IX509CertificatePath certificatePath,
				IValidationParameters parameters) {
			parameters = InfrastructureValidationContextFactoryProxy.extendValidationParameters(parameters);
			IVSCertificatePath vsCertificatePath = basicValidator
					.validateCertificatePath(certificatePath, parameters);
			// The args are those of ValidationContext.get() at the time of the call, and they
			// overwrite any args already stored on the result.
			InfrastructureValidationContextFactoryProxy.setArgs(vsCertificatePath, ValidationContext.get().getArgs());
			return vsCertificatePath;
		}

	}

	private static class CertificateValidator implements ICertificateValidator {

		private ICertificateValidator basicValidator;

		public CertificateValidator(ICertificateValidator basicValidator) {
			super();
			this.basicValidator = basicValidator;
		}

		@Override
		public IVSCertificate validate(IX509Certificate certificate, IValidationParameters parameters) {
			// Follows the same pattern as the path validator: extend the parameters, delegate,
			// then tag the result with the current args.
			parameters = InfrastructureValidationContextFactoryProxy.extendValidationParameters(parameters);
			IVSCertificate vsCertificate = basicValidator.validate(certificate, parameters);
			InfrastructureValidationContextFactoryProxy.setArgs(vsCertificate, ValidationContext.get().getArgs());
			return vsCertificate;
		}

	}

	private static class SignatureContainerValidator implements ISignatureContainerValidator {

		private ISignatureContainerValidator basicValidator;

		public SignatureContainerValidator(ISignatureContainerValidator basicValidator) {
			super();
			this.basicValidator = basicValidator;
		}

		@Override
		public IVSSignatureContainer validate(ISignatureContainer signatureContainer, IDigest digestToSign,
				IValidationParameters parameters) {
			// Signature container and timestamp validation pass the parameters through unextended;
			// only the result is tagged with args.
			IVSSignatureContainer vsSignatureContainer = basicValidator.validate(signatureContainer, digestToSign,
					parameters);
			InfrastructureValidationContextFactoryProxy.setArgs(vsSignatureContainer, ValidationContext.get().getArgs());
			return vsSignatureContainer;
		}

	}

	private static class TimestampValidator implements ITimestampValidator {

		private ITimestampValidator basicValidator;

		public TimestampValidator(ITimestampValidator basicValidator) {
			super();
			this.basicValidator = basicValidator;
		}

		@Override
		public IVSTimestamp validate(ITimestampToken timestamp, IDigest digestToSign, IValidationParameters parameters) {
			IVSTimestamp vsTimestamp = basicValidator.validate(timestamp, digestToSign, parameters);
			InfrastructureValidationContextFactoryProxy.setArgs(vsTimestamp, ValidationContext.get().getArgs());
			return vsTimestamp;
		}

	}

	// did we extend these parameters already
	private static final Attribute ATTR_EXTENDED = new Attribute(
			InfrastructureValidationContextFactoryProxy.class + ".extended"); //$NON-NLS-1$

	/**
	 * This is the key under which setArgs stores and getArgs reads the args on a validation state.
	 */
	private static final Attribute STATEATTR_ARGS = new Attribute("args"); //$NON-NLS-1$

	/**
	 * Take the given parameters, extend it (if not already extended) and return the
	 * extended copy
	 * 
	 * @param parameters
	 *            the validation parameters to extend.
	 * @return The extended clone of <code>parameters</code>.
	 */
	public static IValidationParameters extendValidationParameters(IValidationParameters parameters) {
		// Only parameters that support attributes can carry the marker; any other implementation
		// is copied and extended on every call.
		if (parameters instanceof IAttributeSupport) {
			Boolean marked = (Boolean) ((IAttributeSupport) parameters).getAttribute(ATTR_EXTENDED);
			// Already extended parameters are returned as they are, so passing a result back in
			// does not wrap the providers a second time. A missing or false marker counts as not
			// extended.
			if ((marked != null) && marked) {
				return parameters;
			}
		}
		// All changes go to the object returned by ValidationParameters.copy, not to the
		// parameters passed in.
		ValidationParameters newParameters = ValidationParameters.copy(parameters);
		CompositeCertificateProvider additionalCerts = new CompositeCertificateProvider();
		// The composite holds the global additional provider first and then the provider the
		// parameters already had.
		additionalCerts.registerCertificateProvider(AdditionalCertificateProvider.get());
		additionalCerts.registerCertificateProvider(newParameters.getAdditionalCerts());
		newParameters.setAdditionalCerts(additionalCerts);

		CompositeCertificateProvider trustedCerts = new CompositeCertificateProvider();
		// Trusted certificates are drawn from three providers registered in this order: the global
		// trusted provider, the root provider, and the parameters' own trusted provider.
		trustedCerts.registerCertificateProvider(TrustedCertificateProvider.get());
		trustedCerts.registerCertificateProvider(RootCertificateProvider.get());
		trustedCerts.registerCertificateProvider(newParameters.getTrustedCerts());
		newParameters.setTrustedCerts(trustedCerts);

		// The global CRL provider replaces whatever CRL provider the copied parameters held.
		newParameters.setCRLProvider(CRLProvider.get());

		// Sets the marker that the check above reads, which makes a second extension of this
		// result a no-op when the copy supports attributes.
		newParameters.setAttribute(ATTR_EXTENDED, true);
		return newParameters;
	}

	/**
	 * Get a specific argument set for a state info object (e.g. a certificate or a
	 * validated certificate path).
	 * 
	 * @param signatureContainer
	 *            The base state object.
	 * @return The args if available.
	 */
	public static IArgs getArgs(IValidationState signatureContainer) {
		// A state without stored args yields a new empty Args. It is not stored, so each such call
		// creates another instance.
		IArgs args = (IArgs) signatureContainer.getAttribute(STATEATTR_ARGS);
		if (args == null) {
			// fall back to an empty args object instead of null
			args = Args.create();
		}
		return args;
	}

	/**
	 * Set specific argument set for a state info object (e.g. a certificate or a
	 * validated certificate path).
	 * 
	 * @param signatureContainer
	 *            The base state object.
	 * @param args
	 *            The args to store within the <code>signatureContainer</code>.
	 * 
	 */
	public static void setArgs(IValidationState signatureContainer, IArgs args) {
		// Replaces any args stored earlier on this state.
		signatureContainer.setAttribute(STATEATTR_ARGS, args);
	}

	public InfrastructureValidationContextFactoryProxy(IValidationContextFactory basicValidationContextFactory) {
		super(basicValidationContextFactory);
	}

	@Override
	protected IValidationContext basicCreateValidationContext(IArgs args) {
		// The hook may rewrite the factory client's args before the basic context is created from
		// them.
		IArgs basicValidationContextArgs = createValidationContextArgs(args);
		IValidationContext basicValidationContext = createBasicValidationContext(basicValidationContextArgs);
		// The proxy starts from the basic context. The five setters below swap in the wrappers,
		// each built around the basic context's own component, so every call still ends in the
		// basic implementation.
		ValidationContextProxy vcProxy = new ValidationContextProxy(basicValidationContext);
		vcProxy.setSignatureContainerValidator(new SignatureContainerValidator(basicValidationContext
				.getSignatureContainerValidator()));
		vcProxy.setTimestampValidator(new TimestampValidator(basicValidationContext.getTimestampValidator()));
		vcProxy.setCertificateValidator(new CertificateValidator(basicValidationContext.getCertificateValidator()));
		vcProxy.setCertificatePathBuilder(new CertificatePathBuilder(basicValidationContext.getCertificatePathBuilder()));
		vcProxy.setCertificatePathValidator(new CertificatePathValidator(basicValidationContext
				.getCertificatePathValidator()));
		return vcProxy;
	}

	/**
	 * Take the given <code>args</code> and return possibly changed Args for the
	 * actual validation
	 * 
	 * @param args
	 *            The args given from the factory client.
	 * @return The converted arguments.
	 */
	protected IArgs createValidationContextArgs(IArgs args) {
		// Passes the args through unchanged; subclasses can override this to adapt them.
		return args;
	}
}
