package de.obvara.security.app.validation.isismtt;

import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.ICertificatePathValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.X509CertificatePath;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.StandardCertificateProviderTools;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSCertificatePath;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.message.MessageBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * A {@link ICertificatePathBuilder}.
 * 
 */
public class ISISMTTCertificatePathBuilder implements ICertificatePathBuilder {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private ICertificatePathValidator certificatePathValidator;

	/**
	 * If true, the certificate path build process will terminate if a trusted
	 * certificate was found. Otherwise, the process of path building will go on
	 * until a self signed root certificate is found.
	 */
	private boolean stopOnTrustedNonRoot = false;

	public ISISMTTCertificatePathBuilder() {
		super();
	}

	/**
	 * 
	 * @param vsCertificatePath
	 * @return
	 */
	protected boolean acceptState(IVSCertificatePath vsCertificatePath) {
		// Returning true ends the issuer search. A valid path is always accepted. An invalid path
		// is accepted only when its leaf certificate is itself recorded as invalid. A missing leaf
		// or leaf state counts as not accepted, so the search goes on.
		if (vsCertificatePath.isInvalid()) {
			// invalidity of the path is considered ok if the leaf cert is invalid
			// too
			IX509Certificate certificate = vsCertificatePath.getCertPath()
					.getLeafCertificate();
			if (certificate != null) {
				IVSCertificate state = vsCertificatePath
						.getCertificateState(certificate);
				if (state != null) {
					if (state.isInvalid()) {
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param certificate
	 * @param parameters
	 * @param currentPath
	 * @param candidates
	 * @return
	 */
	protected boolean buildAndValidateCertPath(IX509Certificate certificate,
			IValidationParameters parameters,
			List<IX509Certificate> currentPath, Stack<IVSCertificatePath> candidates) {
		//
		if (CertificateTools.containsCertificate(certificate, currentPath)) {
			// found a recursive certificate path
			return false;
		}
		//
		List<IX509Certificate> certList = new ArrayList<IX509Certificate>();
		certList.add(certificate);
		certList.addAll(currentPath);
		//
		if (CertificateTools.isSelfSigned(certificate)) {
			// A self-signed certificate ends this branch. The whole list is validated, then marked
			// untrusted unless the root is found in the trusted store.
			IVSCertificatePath vsCertificatePath = validateCertificatePath(
					certList, parameters);
			// Wrapped in a VSCertificatePath so that the trust anchor, state and message can be
			// set on the result.
			VSCertificatePath result = new VSCertificatePath(vsCertificatePath);
			IX509Certificate trustAnchor = StandardCertificateProviderTools
					.lookupStoredCertificate(parameters.getTrustedCerts(),
							certificate);
			if (trustAnchor == null) {
				result.increaseState(IValidationState.STATE_UNKNOWN);
				result.addMessage(CommonValidationMessages
						.ERROR_CERTIFICATE_PATH_UNTRUSTED_ROOT());
			} else {
				result.setTrustAnchor(trustAnchor);
			}
			// Pushed before acceptance is checked, so a rejected path stays on the stack. The last
			// pushed candidate is what buildCertificatePath returns.
			candidates.push(result);
			return acceptState(result);
		}
		//
		if (isStopOnTrustedNonRoot()) {
			// always validate a path that starts with a known trust anchor
			IX509Certificate trustAnchor = StandardCertificateProviderTools
					.lookupStoredCertificate(parameters.getTrustedCerts(),
							certificate);
			// Only a certificate that is itself in the trusted store ends the search early.
			// Otherwise the search climbs further as usual.
			if (trustAnchor != null) {
				IVSCertificatePath vsCertificatePath = validateCertificatePath(
						certList, parameters);
				VSCertificatePath result = new VSCertificatePath(
						vsCertificatePath);
				result.setTrustAnchor(trustAnchor);
				candidates.push(result);
				return acceptState(result);
			}
		}
		// the path is invalid, but this is checked at the root, for further
		// certification paths to follow
		candidates.push(createUnvalidatedCertificatePath(certList));
		return doBuildAndValidateCertPath(certificate, parameters, certList,
				candidates);
	}

	/**
	 * 
	 * @param issuers
	 * @param parameters
	 * @param currentPath
	 * @param candidates
	 * @return
	 */
	protected boolean buildAndValidateIssuers(Collection issuers,
			IValidationParameters parameters, List currentPath,
			Stack candidates) {
		// The first issuer whose branch is accepted wins, and the remaining issuers are not tried.
		// A rejected branch leaves its candidates on the stack.
		for (Iterator iterator = issuers.iterator(); iterator.hasNext();) {
			IX509Certificate certificate = (IX509Certificate) iterator.next();
			if (buildAndValidateCertPath(certificate, parameters, currentPath,
					candidates)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Synchronized, so one instance builds one path at a time.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized IVSCertificatePath buildCertificatePath(
			IX509Certificate certificate, IValidationParameters parameters) {
		// Candidates are pushed and never popped. An accepted path is always on top, because the
		// search stops right after pushing it. If nothing is accepted, the top is simply the last
		// path tried.
		Stack candidates = new Stack();
		buildAndValidateCertPath(certificate, parameters, new ArrayList(),
				candidates);
		// Reached only if the first call returned before pushing anything.
		if (candidates.isEmpty()) {
			VSCertificatePath result = new VSCertificatePath(null, 2);
			result.addMessage(CommonValidationMessages
					.ERROR_CERTIFICATE_PATH_DOES_NOT_CHAIN());
			return result;
		}
		return (IVSCertificatePath) candidates.peek();
	}

	/**
	 * 
	 * @param certList
	 * @return
	 */
	protected IVSCertificatePath createUnvalidatedCertificatePath(
			List<IX509Certificate> certList) {
		VSCertificatePath result = new VSCertificatePath(
				new X509CertificatePath(certList), 2);
		result.addMessage(CommonValidationMessages
				.ERROR_CERTIFICATE_PATH_UNTRUSTED_ROOT());
		for (IX509Certificate iX509Certificate : certList) {
			result.addCertificateState(new VSCertificate(iX509Certificate));
		}
		return result;
	}

	/**
	 * 
	 * @param certificate
	 * @param parameters
	 * @param certList
	 * @param certificatesUsed
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	protected boolean doBuildAndValidateCertPath(IX509Certificate certificate,
			IValidationParameters parameters, List certList,
			Stack certificatesUsed) {
		// Trusted certificates are searched before additional ones, so a chain through the trust
		// store is tried first.
		IX509CertificateFilter[] issuerSelectors = CertificateTools
				.createIssuerSelectors(certificate);
		if (buildAndValidateIssuers(lookupCertificates(
				parameters.getTrustedCerts(), issuerSelectors), parameters,
				certList, certificatesUsed)) {
			return true;
		}
		if (buildAndValidateIssuers(lookupCertificates(
				parameters.getAdditionalCerts(), issuerSelectors), parameters,
				certList, certificatesUsed)) {
			return true;
		}
		return false;
	}

	/**
	 * Return the certificate validator used to validate a certificate path.
	 * 
	 * @return An {@link ICertificatePathValidator}
	 */
	public ICertificatePathValidator getCertificatePathValidator() {
		return certificatePathValidator;
	}

	/**
	 * @return Returns the stopOnTrustedNonRoot.
	 * 
	 * @category GetterSetter
	 */
	public boolean isStopOnTrustedNonRoot() {
		return stopOnTrustedNonRoot;
	}

	/**
	 * 
	 * @param certificateProvider
	 * @param issuerSelectors
	 * @return
	 */
	protected Collection<IX509Certificate> lookupCertificates(
			ICertificateProvider certificateProvider,
			IX509CertificateFilter[] issuerSelectors) {
		// Selectors are tried in order, and only the first one that matches anything is used.
		// Later selectors are ignored even if they would find more issuers. Null selectors are
		// skipped, and no match at all yields an empty set.
		for (int i = 0; i < issuerSelectors.length; i++) {
			IX509CertificateFilter filter = issuerSelectors[i];
			if (filter != null) {
				@SuppressWarnings("unchecked")
				Iterator<IX509Certificate> it = certificateProvider
						.lookupCertificates(filter);
				if (it.hasNext()) {
					return ListTools.collect(it);
				}
			}
		}
		return Collections.emptySet();
	}

	/**
	 * The certificate path validator used to validate an entire certification
	 * path.
	 * 
	 * @param certificatePathValidator
	 *            An {@link ICertificatePathValidator}
	 */
	public void setCertificatePathValidator(
			ICertificatePathValidator certificatePathValidator) {
		this.certificatePathValidator = certificatePathValidator;
	}

	/**
	 * @param stopOnTrustedNonRoot
	 *            The stopOnTrustedNonRoot to set.
	 * 
	 * @category GetterSetter
	 */
	public void setStopOnTrustedNonRoot(boolean stopOnTrustedNonRoot) {
		this.stopOnTrustedNonRoot = stopOnTrustedNonRoot;
	}

	/**
	 * @param certList
	 * @param parameters
	 * 
	 * @return
	 * 
	 * @category SubClassHook
	 */
	protected IVSCertificatePath validateCertificatePath(List certList,
			IValidationParameters parameters) {
		X509CertificatePath certPath = new X509CertificatePath(certList);
		// Without a validator the path is not checked and gets state -1.
		if (getCertificatePathValidator() == null) {
			return new VSCertificatePath(certPath, -1);
		}
		return getCertificatePathValidator().validateCertificatePath(certPath,
				parameters);

	}
}
