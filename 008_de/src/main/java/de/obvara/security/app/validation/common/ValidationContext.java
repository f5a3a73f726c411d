/*
 * Holds the services used during validation: validators for containers, container entries,
 * signature entries, timestamps and certificates, plus certificate path building, path validation,
 * OCSP and CRL checks. Each getter returns the configured service or, when none is set, a shared
 * fallback that checks nothing and wraps its input in a fresh state object. setCurrent binds a
 * context to the current thread, and get returns that binding or else a default from
 * DefaultValidationContextFactory.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.ICertificatePathValidator;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.common.X509CertificatePath;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VSCRL;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSCertificatePath;
import de.obvara.security.standard.validation.VSOCSP;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;

/**
 * The validation context hides the availability of validation infrastructure
 * for doing validations, revocation checks and so on.
 */
public class ValidationContext extends CommonValidationContext {

	/**
	 * Fallback container validator: ignores the digest and parameters and returns a new state
	 * built only from the container.
	 */
	private static final ISignatureContainerValidator NULL_SIGNATURECONTAINERVALIDATOR =
	new ISignatureContainerValidator() {

		public IVSSignatureContainer validate(ISignatureContainer signatureContainer, IDigest digest, IValidationParameters parameters) {
			return new VSSignatureContainer(signatureContainer);
		}
	};

	/**
	 * Fallback entry validator, which likewise returns a new state for the entry without checking
	 * it.
	 */
	private static final ISignatureEntryValidator NULL_SIGNATUREENTRYVALIDATOR =
	new ISignatureEntryValidator() {

		public IVSSignatureEntry validate(ISignatureEntry signatureEntry, IDigest digest, IValidationParameters parameters) {
			return new VSSignatureEntry(signatureEntry);
		}
	};

	/**
	 * An entry gets the default state it offers (null if it offers none).
	 */
	private static final ISignatureContainerEntryValidator NULL_SIGNATURECONTAINERENTRYVALIDATOR =
	new ISignatureContainerEntryValidator() {

		public IVSSignatureContainerEntry validate(ISignatureContainerEntry entry, IDigest digest, IValidationParameters parameters) {
			ISignatureContainerEntryDefaultStateFactory factory = AdapterTools.getAdapter(entry,
					ISignatureContainerEntryDefaultStateFactory.class, null);
			return factory == null ? null : factory.createDefaultState(entry);
		}
	};

	/**
	 * Fallback timestamp validator: returns a new state for the token regardless of the digest and
	 * parameters.
	 */
	private static final ITimestampValidator NULL_TIMESTAMPVALIDATOR =
	new ITimestampValidator() {

		public IVSTimestamp validate(ITimestampToken timestamp,
				IDigest digest,
				IValidationParameters parameters) {
			return new VSTimestamp(timestamp);
		}
	};

	/**
	 * Fallback certificate validator: returns a new certificate state without consulting the
	 * parameters.
	 */
	private static final ICertificateValidator NULL_CERTIFICATEVALIDATOR =
	new ICertificateValidator() {

		public IVSCertificate validate(IX509Certificate certificate,
				IValidationParameters parameters) {
			return new VSCertificate(certificate);
		}
	};

	/**
	 * Fallback path validator: wraps the given path, unchanged, in a new path state.
	 */
	private static final ICertificatePathValidator NULL_CERTIFICATEPATHVALIDATOR =
	new ICertificatePathValidator() {

		public IVSCertificatePath validateCertificatePath(
				IX509CertificatePath path, IValidationParameters parameters) {
			return new VSCertificatePath(path);
		}
	};

	/**
	 * Fallback path builder: it makes no issuer search, so the path holds only the certificate
	 * itself. For example, a leaf certificate yields a one-element path.
	 */
	private static final ICertificatePathBuilder NULL_CERTIFICATEPATHBUILDER =
	new ICertificatePathBuilder() {

		public IVSCertificatePath buildCertificatePath(
				IX509Certificate certificate, IValidationParameters parameters) {
			return new VSCertificatePath(new X509CertificatePath(ListTools
					.with(certificate)));
		}
	};

	/**
	 * Fallback OCSP service: returns an empty-constructed result whatever certificate and path are
	 * given.
	 */
	private static final IOCSPService NULL_OCSPSERVICE =
	new IOCSPService() {

		public IVSOCSP validateCertificate(IX509Certificate certificate,
				IX509CertificatePath certificatePath,
				IValidationParameters parameters) {
			return new VSOCSP();
		}

	};

	/**
	 * Fallback CRL service, which mirrors the OCSP fallback with a new empty-constructed CRL
	 * result.
	 */
	private static final ICRLService NULL_CRLSERVICE =
	new ICRLService() {

		public IVSCRL validateCertificate(IX509Certificate certificate,
				IX509CertificatePath certificatePath,
				IValidationParameters parameters) {
			return new VSCRL();
		}
	};

	/**
	 * Prefers the context bound to the calling thread and falls back to getDefault without one.
	 * The default is not bound to the thread, so each call from an unbound thread goes back to the
	 * factory.
	 */
	public static IValidationContext get() {
		IValidationContext result = getCurrent();
		if (result == null) {
			result = getDefault();
		}
		return result;
	}

	/**
	 * Reads only the calling thread's binding; contexts bound by other threads are not visible
	 * here.
	 */
	public static IValidationContext getCurrent() {
		return CurrentContext.get();
	}

	/**
	 * Uses the factory singleton from DefaultValidationContextFactory.get with a newly created
	 * Args, and caches nothing here.
	 */
	public static IValidationContext getDefault() {
		IValidationContext result = DefaultValidationContextFactory.get()
				.createValidationContext(Args.create());
		return result;
	}

	/**
	 * Binds the context to the calling thread only. Passing null clears the binding, so get falls
	 * back to the default.
	 */
	public static void setCurrent(IValidationContext current) {
		CurrentContext.set(current);
	}

	/**
	 * Each service slot below starts null, and the matching getter substitutes the shared fallback
	 * until a setter stores a value.
	 */
	private ISignatureContainerValidator signatureContainerValidator;

	private ISignatureContainerEntryValidator signatureContainerEntryValidator;

	private ITimestampValidator timestampValidator;

	private ISignatureEntryValidator signatureEntryValidator;

	private ICertificateValidator certificateValidator;

	private ICertificatePathBuilder certificatePathBuilder;

	private ICertificatePathValidator certificatePathValidator;

	private IOCSPService ocspService;

	private ICRLService crlService;

	/**
	 * The holder is static but thread-local: all users of the class share it, while each thread
	 * sees its own value.
	 */
	private static ThreadLocal<IValidationContext> CurrentContext = new ThreadLocal<IValidationContext>();

	/**
	 * The getters never return null. For example, a context from DefaultValidationContextFactory
	 * has no path builder set, so this returns the one-certificate fallback.
	 */
	public ICertificatePathBuilder getCertificatePathBuilder() {
		if (certificatePathBuilder == null) {
			return NULL_CERTIFICATEPATHBUILDER;
		}
		return certificatePathBuilder;
	}

	public ICertificatePathValidator getCertificatePathValidator() {
		if (certificatePathValidator == null) {
			return NULL_CERTIFICATEPATHVALIDATOR;
		}
		return certificatePathValidator;
	}

	public ICertificateValidator getCertificateValidator() {
		if (certificateValidator == null) {
			return NULL_CERTIFICATEVALIDATOR;
		}
		return certificateValidator;
	}

	public ICRLService getCRLService() {
		if (crlService == null) {
			return NULL_CRLSERVICE;
		}
		return crlService;
	}

	public IOCSPService getOCSPService() {
		if (ocspService == null) {
			return NULL_OCSPSERVICE;
		}
		return ocspService;
	}

	/**
	 * For a default-factory context this returns the shared
	 * DefaultSignatureContainerEntryValidator, because that slot is filled at creation.
	 */
	public ISignatureContainerEntryValidator getSignatureContainerEntryValidator() {
		if (signatureContainerEntryValidator == null) {
			return NULL_SIGNATURECONTAINERENTRYVALIDATOR;
		}
		return signatureContainerEntryValidator;
	}

	public ISignatureContainerValidator getSignatureContainerValidator() {
		if (signatureContainerValidator == null) {
			return NULL_SIGNATURECONTAINERVALIDATOR;
		}
		return signatureContainerValidator;
	}

	public ISignatureEntryValidator getSignatureEntryValidator() {
		if (signatureEntryValidator == null) {
			return NULL_SIGNATUREENTRYVALIDATOR;
		}
		return signatureEntryValidator;
	}

	/**
	 * The default factory sets no timestamp validator, so default contexts answer with the
	 * wrapping fallback.
	 */
	public ITimestampValidator getTimestampValidator() {
		if (timestampValidator == null) {
			return NULL_TIMESTAMPVALIDATOR;
		}
		return timestampValidator;
	}

	/**
	 * The setters store the reference as given; a null argument restores the fallback for that
	 * slot on the next get.
	 */
	public void setCertificatePathBuilder(
			ICertificatePathBuilder certificatePathBuilder) {
		this.certificatePathBuilder = certificatePathBuilder;
	}

	public void setCertificatePathValidator(
			ICertificatePathValidator certificatePathValidator) {
		this.certificatePathValidator = certificatePathValidator;
	}

	public void setCertificateValidator(
			ICertificateValidator certificateValidator) {
		this.certificateValidator = certificateValidator;
	}

	public void setCRLService(ICRLService crlService) {
		this.crlService = crlService;
	}

	public void setOCSPService(IOCSPService oCSPService) {
		ocspService = oCSPService;
	}

	public void setSignatureContainerEntryValidator(
			ISignatureContainerEntryValidator signatureContainerEntryValidator) {
		this.signatureContainerEntryValidator = signatureContainerEntryValidator;
	}

	public void setSignatureContainerValidator(
			ISignatureContainerValidator containerValidator) {
		signatureContainerValidator = containerValidator;
	}

	public void setSignatureEntryValidator(
			ISignatureEntryValidator signatureEntryValidator) {
		this.signatureEntryValidator = signatureEntryValidator;
	}

	public void setTimestampValidator(ITimestampValidator timestampValidator) {
		this.timestampValidator = timestampValidator;
	}
}
