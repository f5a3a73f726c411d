/*
 * Routes validation calls in QES auto mode to a profile-specific validation context chosen from
 * the object being checked. decorate only acts when the args select CommonPKIProfile.QES_Auto; it
 * then wraps the context in a ValidationContextProxy whose four services each derive a profile id
 * first. Certificates issued under a German issuer country map to QES_SigG, and everything else
 * maps to QES_Basic. The decorated context for a profile is built once through the registry and
 * cached as an attribute on the original context when that context supports attributes.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.app.validation.CommonValidationContextDecorator;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextDecorator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationContextDecoratorRegistry;
import de.obvara.security.app.validation.commonpki.ValidationContextProxy;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.info.X500PrincipalInfo;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Iterator;

/**
 * Generic Decorator to handle PKI related information
 * 
 */
public class QESValidationContextDecorator extends CommonValidationContextDecorator {

	/**
	 * Each of the four replaced services follows the same pattern: pick a profile from its input,
	 * fetch or build that profile's context, and delegate to the matching service there, so the
	 * proxy itself holds no validation logic.
	 */
	protected IValidationContext basicDecorate(final IValidationContext context,
			final IArgs args) {
		final ValidationContextProxy proxy = new ValidationContextProxy(context);
		proxy.setCertificateValidator(new ICertificateValidator() {
			@Override
			public IVSCertificate validate(IX509Certificate cert,
					IValidationParameters vp) {
				// The profile is resolved on every call rather than once, so certificates from
				// different issuers within one validation can go to different profile contexts.
				String profile = getProfile(cert);
				IValidationContext pContext = getProfileContext(profile, args,
						context);
				return pContext.getCertificateValidator().validate(cert, vp);
			}
		});
		proxy.setSignatureEntryValidator(new ISignatureEntryValidator() {
			@Override
			public IVSSignatureEntry validate(ISignatureEntry signatureEntry,
					IDigest messageDigest, IValidationParameters vp) {
				String profile = getProfile(signatureEntry);
				IValidationContext pContext = getProfileContext(profile, args,
						context);
				return pContext.getSignatureEntryValidator().validate(
						signatureEntry, messageDigest, vp);
			}
		});
		proxy.setTimestampValidator(new ITimestampValidator() {
			@Override
			public IVSTimestamp validate(ITimestampToken timestamp,
					IDigest messageDigest, IValidationParameters vp) {
				// The timestamp's profile is taken from the signer of its embedded signature
				// container, and falls back to QES_Basic when there is none.
				String profile = getProfile(timestamp);
				IValidationContext pContext = getProfileContext(profile, args,
						context);
				return pContext.getTimestampValidator().validate(timestamp,
						messageDigest, vp);
			}
		});
		proxy.setOCSPService(new IOCSPService() {
			@Override
			public IVSOCSP validateCertificate(IX509Certificate cert,
					IX509CertificatePath confirmingCertPath,
					IValidationParameters vp) {
				String profile = getProfile(cert);
				IValidationContext pContext = getProfileContext(profile, args,
						context);
				return pContext.getOCSPService().validateCertificate(cert,
						confirmingCertPath, vp);
			}
		});
		return proxy;
	}

	@Override
	public IValidationContext decorate(IValidationContext context, IArgs args) {
		// choose the validation profile per certificate only in auto mode
		if (CommonPKIProfile.get(args) == CommonPKIProfile.QES_Auto) {
			return basicDecorate(context, args);
		}
		// Any other profile returns the same context object untouched, so no routing or caching
		// takes place.
		return context;
	}

	/**
	 * Read failures on the signer certificate are swallowed deliberately; an entry whose signer
	 * cannot be read, or has none, is treated as QES_Basic rather than aborting validation.
	 */
	protected String getProfile(ISignatureEntry signatureEntry) {
		IX509PublicKeyCertificate signerCertificate = null;
		try {
			signerCertificate = signatureEntry.getSignerCertificate();
		} catch (IOException e) {
			// ignore
		} catch (CertificateException e) {
			// ignore
		}
		if (signerCertificate != null) {
			return getProfile(signerCertificate);
		}
		return CommonPKIProfile.QES_Basic.getId();
	}

	protected String getProfile(ITimestamp timestamp) {
		ISignatureContainer signatureContainer = timestamp
				.getSignatureContainer();
		if (signatureContainer != null) {
			// Only the first entry decides; later entries in the container are never consulted,
			// and an empty container falls through to QES_Basic.
			Iterator iterator = signatureContainer.getEntries().iterator();
			if (iterator.hasNext()) {
				return getProfile((ISignatureEntry) iterator.next());
			}
		}
		return CommonPKIProfile.QES_Basic.getId();
	}

	protected String getProfile(IX509Certificate cert) {
		X500PrincipalInfo info = new X500PrincipalInfo(cert
				.getIssuerX500Principal());
		// The issuer's country, not the subject's, decides: an issuer with C=DE or C=de yields
		// QES_SigG, while a missing or different country yields QES_Basic.
		if ("de".equalsIgnoreCase(info.getCountry())) {
			return CommonPKIProfile.QES_SigG.getId();
		} else {
			return CommonPKIProfile.QES_Basic.getId();
		}
	}

	/**
	 * With an attribute-capable context, the first call for a profile stores the result under
	 * "PROFILE_" plus the id, and later calls reuse it; otherwise a new decorated context is built
	 * on every call.
	 */
	protected IValidationContext getProfileContext(String profile, IArgs args,
			IValidationContext context) {
		IValidationContext pContext = null;
		Attribute attribute = new Attribute("PROFILE_" + profile);
		if (context instanceof IAttributeSupport) {
			pContext = (IValidationContext) ((IAttributeSupport) context)
					.getAttribute(attribute);
		}
		if (pContext == null) {
			IValidationContextDecorator decorator = ValidationContextDecoratorRegistry
					.get().lookupDecorator(profile);
			// The args are copied so that setting qualificationProfile does not leak into the
			// caller's args or into other profiles' contexts.
			IArgs pArgs = args.copy();
			pArgs.put("qualificationProfile", profile);
			// The profile context is built from the original context, not from the proxy.
			pContext = decorator.decorate(context, pArgs);
			// The cache sits on the original context, so every proxy built over that same context
			// shares the cached profile contexts.
			if (context instanceof IAttributeSupport) {
				((IAttributeSupport) context).setAttribute(attribute, pContext);
			}
		}
		return pContext;
	}
}
