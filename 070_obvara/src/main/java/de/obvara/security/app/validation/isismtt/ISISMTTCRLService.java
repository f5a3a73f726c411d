package de.obvara.security.app.validation.isismtt;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.X509SignatureValidator;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.CrlTools;
import de.obvara.security.crl.common.X509CRLSelector;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSCRL;
import de.obvara.security.standard.validation.VSCRLRequest;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVTCertificate;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * The implementation of a ISIS MTT conformant crl validation.
 * 
 */
public class ISISMTTCRLService implements ICRLService {

	static private final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * @param ads
	 * @return The {@link List} of crl urls.
	 */
	protected static List getCrlURLs(AuthorityInformationAccess ads) {
		List result = new ArrayList();
		AccessDescription[] descriptions = ads.getAccessDescriptions();
		for (int i = 0; i < descriptions.length; i++) {
			if (descriptions[i].getAccessMethod().equals(
					AccessDescription.id_ad_caIssuers)) {
				GeneralName gn = descriptions[i].getAccessLocation();
				if (gn.getTagNo() == GeneralName.uniformResourceIdentifier) {
					result.add(((DERIA5String) gn.getName()).getString());
				}
			}
		}
		return result;
	}

	private ICertificateValidator certificateValidator;

	/**
	 * Check the status of <code>certificate</code> according to the
	 * information stored in <code>crl</code>
	 * 
	 * @param request
	 * @param crl
	 * @param certificate
	 * @param trustChain
	 * @param validationParameters
	 * 
	 * @return <code>true</code> if the status of the <code>certificate</code>
	 *         could be determined from the information in <code>crl</code>,
	 *         <code>false</code> otherwise.
	 */
	protected boolean checkCertificateStatus(VSCRLRequest request,
			IX509CRL crl, IX509Certificate certificate,
			IX509CertificatePath trustChain,
			IValidationParameters validationParameters) {
		boolean result = false;
		try {
			// The result stays false only when reading the CRL throws a CRLException. Both the
			// revoked and the not-revoked branches set it to true, so checkCRLs treats the status
			// as determined.
			if (crl.isRevoked(certificate)) {
				X509CRLEntry entry = crl.getRevokedCertificate(certificate);
				// A revocation dated after the tested date means the certificate was still good at
				// that time. Because before() is strict, a revocation at exactly the tested
				// instant counts as revoked.
				if (validationParameters.getDateToTest().before(
						entry.getRevocationDate())) {
					result = true;
					request.setRevocationState(Msg
							.getString("ISISMTTCRLService.RevocationStateGood")); //$NON-NLS-1$
					request.increaseState(IValidationState.STATE_VALID);
				} else {
					request.increaseState(IValidationState.STATE_INVALID);
					request
							.addMessage(ValidationMessage
									.createError(Msg
											.getString("ISISMTTCRLService.MessageCertificateRevoked"))); //$NON-NLS-1$
					request.setRevocationState(Msg
							.getString("ISISMTTCRLService.RevocationStateRevoked")); //$NON-NLS-1$
					request.setRevocationDate(entry.getRevocationDate());
					int reason = 0;
					try {
						ASN1Enumerated reasonCode = ASN1Enumerated
								.getInstance(CertificateTools.getExtensionValue(
										entry, "2.5.29.21")); //$NON-NLS-1$
						if (reasonCode != null) {
							reason = reasonCode.getValue().intValue();
						}
					} catch (IOException e) {
						request.addMessage(CommonValidationMessages
								.ERROR_IO_EXTENSION(e, "2.5.29.21")); //$NON-NLS-1$
					}
					request.setRevocationReason(reason);
					result = true;
				}
			} else {
				request.setRevocationState(Msg
						.getString("ISISMTTCRLService.RevocationStateGood")); //$NON-NLS-1$
				request.increaseState(IValidationState.STATE_VALID);
				result = true;
			}
		} catch (CRLException e) {
			request.setRevocationState(Msg
					.getString("ISISMTTCRLService.RevocationStateUnknown")); //$NON-NLS-1$
			request.increaseState(IValidationState.STATE_UNKNOWN);
			request.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
		}

		return result;
	}

	/**
	 * Check the status of <code>certificate</code> based on the information in
	 * the <code>crls</code>.
	 * <p>
	 * Each crl not yet contained in <code>crlState</code> will be verified
	 * according to
	 * {@link #validateCRL(IX509CRL, IX509Certificate, IX509CertificatePath, IValidationParameters, VSCRLRequest)}
	 * and its request state is added to <code>crlState</code>.
	 * 
	 * @param crls
	 * @param certificate
	 * @param trustChain
	 * @param crlState
	 * @param validationParameters
	 */
	protected void checkCRLs(Collection crls,
			IX509Certificate certificate, IX509CertificatePath trustChain,
			VSCRL crlState, IValidationParameters validationParameters) {
		// A null or empty collection adds no request state, so crlState may stay undefined.
		// validateCertificate relies on that to fall back to the next lookup.
		if (crls != null && !crls.isEmpty()) {
			Iterator it = crls.iterator();
			while (it.hasNext()) {
				IX509CRL crl = (IX509CRL) it.next();
				boolean skip = false;
				// A CRL already present in crlState (compared with equals) is skipped. This way a
				// CRL reached through several lookup paths is judged only once.
				for (Iterator it2 = crlState.getRequestStates().iterator(); it2
						.hasNext();) {
					IVSCRLRequest requestState = (IVSCRLRequest) it2.next();
					if (crl.equals(requestState.getCRL())) {
						skip = true;
						break;
					}
				}
				if (skip) {
					continue;
				}
				VSCRLRequest request = new VSCRLRequest(crl);
				validateCRL(crl, certificate, trustChain,
						validationParameters, request);
				// The status is read only from a CRL whose own validation left the request valid.
				// Otherwise the short-circuit means checkCertificateStatus is never called.
				boolean certificateValid = request.isValid()
						&& checkCertificateStatus(request, crl, certificate,
								trustChain, validationParameters);
				// The severity is raised both for an invalid CRL and for an undetermined status.
				// The request is still added, so its messages stay visible.
				if (!certificateValid) {
					request.setSeverity(IValidationState.SEVERITY_INFO);
				}
				crlState.addRequestState(request);
			}
		}
	}

	/**
	 * Check the status of <code>certificate</code> by validation each of the
	 * given {@link AuthorityInformationAccess}.
	 * <p>
	 * The extension normally specifies a URL, which should provide access to
	 * a {@link Collection} of crls.
	 * 
	 * @param certificate
	 * @param trustChain
	 * @param ads
	 * @param crlState
	 * @param validationParameters
	 */
	protected void checkCRLs(IX509Certificate certificate,
			IX509CertificatePath trustChain, AuthorityInformationAccess ads,
			VSCRL crlState, IValidationParameters validationParameters) {
		List urls = getCrlURLs(ads);
		Set candidateCRLs = new HashSet();
		Date currentTime = validationParameters.getDateToTest();
		ICRLProvider crlProvider = validationParameters.getCRLProvider();
		X500Principal issuer = certificate.getIssuerX500Principal();
		// Each URL is looked up on its own. A failing lookup adds a warning and the loop goes on,
		// and the HashSet merges CRLs found at several URLs.
		for (Iterator it = urls.iterator(); it.hasNext();) {
			try {
				String url = (String) it.next();
				Collection crls = lookupCRLs(certificate, url, issuer,
						currentTime, crlProvider);
				candidateCRLs.addAll(crls);
			} catch (IOException e) {
				crlState.addMessage(ValidationMessage.createWarning(e
						.getMessage()));
			}
		}
		checkCRLs(candidateCRLs, certificate, trustChain, crlState,
				validationParameters);
	}

	/**
	 * Check the status of <code>certificate</code> using the given
	 * {@link CRLDistPoint}.
	 * 
	 * @param certificate
	 * @param trustChain
	 * @param crlDistPoint
	 * @param crlState
	 * @param validationParameters
	 */
	protected void checkCRLs(IX509Certificate certificate,
			IX509CertificatePath trustChain, CRLDistPoint crlDistPoint,
			VSCRL crlState, IValidationParameters validationParameters) {
		Date currentTime = validationParameters.getDateToTest();
		ICRLProvider crlProvider = validationParameters.getCRLProvider();
		DistributionPoint[] points = crlDistPoint.getDistributionPoints();
		Collection crls = null;
		// The first distribution point with a non-empty cRLIssuer whose lookup does not throw ends
		// the loop. The loop stops even when that lookup found nothing, because getCRLs never
		// returns null.
		point_loop: for (int i = 0; i < points.length; i++) {
			DistributionPoint currPoint = points[i];
			if (currPoint.getCRLIssuer() != null
					&& currPoint.getCRLIssuer().getNames().length > 0) {
				try {
					crls = getIndirectCRLs(certificate, currPoint, currentTime,
							crlProvider);
					break point_loop;
				} catch (IOException e) {
					crlState.addMessage(ValidationMessage.createWarning(e
							.getMessage()));
				}
			}
		}
		// Direct distribution points are consulted only when no indirect lookup succeeded. If this
		// lookup throws too, crls stays null and no request is added.
		if (crls == null) {
			try {
				crls = getDirectCRLs(certificate, crlDistPoint, currentTime,
						crlProvider);
			} catch (IOException e) {
				crlState.addMessage(ValidationMessage.createWarning(e
						.getMessage()));
			}
		}
		checkCRLs(crls, certificate, trustChain, crlState, validationParameters);
	}

	/**
	 * Check the status of <code>certificate</code> by selecting all available
	 * crls for the issuer and validating them iteratively.
	 * 
	 * @param certificate
	 * @param trustChain
	 * @param crlState
	 * @param validationParameters
	 */
	protected void checkCRLs(IX509Certificate certificate,
			IX509CertificatePath trustChain, VSCRL crlState,
			IValidationParameters validationParameters) {
		Collection crls = null;
		try {
			// No URI is passed, so the selector built from the certificate, its issuer and the
			// tested date is all the provider gets.
			crls = lookupCRLs(certificate, null, certificate
					.getIssuerX500Principal(), validationParameters
					.getDateToTest(), validationParameters.getCRLProvider());
		} catch (IOException e) {
			crlState.addMessage(ValidationMessage.createWarning(e.getMessage()));
		}
		checkCRLs(crls, certificate, trustChain, crlState, validationParameters);
	}

	public ICertificateValidator getCertificateValidator() {
		return certificateValidator;
	}

	/**
	 * Retrieve a {@link Collection} of all applicable crls using the given
	 * {@link DistributionPoint} {@link GeneralName}.
	 * <p>
	 * 
	 * @param certificate
	 * @param distributionPoint
	 * @param issuerName
	 * @param validationDate
	 * @param crlProvider
	 * @return The {@link Collection} of crls.
	 */
	protected Collection getCRLs(IX509Certificate certificate,
			DistributionPoint distributionPoint, X500Principal issuerName,
			Date validationDate, ICRLProvider crlProvider) throws IOException {
		Set crls = new HashSet();
		DistributionPointName distributionPointName = distributionPoint
				.getDistributionPoint();
		// Only full names are used, and only their URI entries. A relative name contributes no
		// CRL.
		if (distributionPointName != null
				&& distributionPointName.getType() == DistributionPointName.FULL_NAME) {
			GeneralName[] names = GeneralNames.getInstance(
					distributionPointName.getName()).getNames();
			for (int i = 0; i < names.length; i++) {
				if (names[i].getTagNo() == GeneralName.uniformResourceIdentifier) {
					crls.addAll(lookupCRLs(certificate, ((DERIA5String) names[i]
							.getName()).getString(), issuerName, validationDate,
							crlProvider));
				}
			}
		}
		return crls;
	}

	/**
	 * Retrieve a {@link Collection} of all applicable crls using the given
	 * {@link CRLDistPoint}.
	 * 
	 * @param certificate
	 * @param crlDistPoint
	 * @param validationDate
	 * @param crlProvider
	 * @return The {@link Collection} of crls.
	 */
	protected Collection getDirectCRLs(IX509Certificate certificate,
			CRLDistPoint crlDistPoint, Date validationDate,
			ICRLProvider crlProvider) throws IOException {
		Set result = new HashSet();
		X500Principal principal = certificate.getIssuerX500Principal();
		DistributionPoint[] points = crlDistPoint.getDistributionPoints();
		for (int i = 0; i < points.length; i++) {
			Collection crls = getCRLs(certificate, points[i], principal,
					validationDate, crlProvider);
			result.addAll(crls);
		}
		if (result.isEmpty()) {
			GeneralNames names = GeneralNames.getInstance(CertificateTools
					.getExtensionValue(certificate, "2.5.29.18")); //$NON-NLS-1$
			// Without that extension the empty set is returned.
			if (names == null)
				return result;

			GeneralName[] genNames = names.getNames();
			for (int i = 0; i < genNames.length; i++) {
				if (genNames[i].getTagNo() == GeneralName.uniformResourceIdentifier) {
					String s = ((DERIA5String) genNames[i].getName())
							.getString();
					if (s != null && s.startsWith("ldap://")) { //$NON-NLS-1$
						Collection crls = lookupCRLs(certificate, s,
								principal, validationDate, crlProvider);
						result.addAll(crls);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Retrieve a {@link Collection} of all applicable CRLs using the given
	 * {@link DistributionPoint} {@link GeneralName} and the
	 * {@link DistributionPoint#getCRLIssuer()} as the issuer of the crl.
	 * 
	 * @param certificate
	 * @param distributionPoint
	 * @param validationDate
	 * @param crlProvider
	 * @return The {@link Collection} of indirect CRLs.
	 */
	protected Collection getIndirectCRLs(IX509Certificate certificate,
			DistributionPoint distributionPoint, Date validationDate,
			ICRLProvider crlProvider) throws IOException {
		// Only the first cRLIssuer name is used. It is read as a directory name and re-encoded, so
		// the selector matches the issuer recorded in the CRL.
		X509Name name = X509Name.getInstance(distributionPoint.getCRLIssuer()
				.getNames()[0].getName());
		X500Principal principal = new X500Principal(name.getEncoded());
		return getCRLs(certificate, distributionPoint, principal,
				validationDate, crlProvider);
	}

	/*
	 * Check if crl is a delta crl
	 */
	protected boolean isDeltaCRL(IX509CRL crl) throws IOException {
		if (CertificateTools.getExtensionValue(crl, "2.5.29.27") != null) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * Retrieve a {@link Collection} of {@link IX509CRL} using the given
	 * <code>crlProvider</code>.
	 * 
	 * @param certificate
	 *            The certificate for which a suitable crl is searched.
	 * @param issuerURI
	 *            The URL where the crl is available.
	 * @param issuerName
	 *            The {@link X500Principal} which should be used in the crl.
	 * @param validationDate
	 *            The date and time to check for.
	 * @param crlProvider
	 *            The provider implementation to use.
	 * @return The {@link Collection} of {@link IX509CRL}.
	 * 
	 * @throws IOException
	 */
	protected Collection lookupCRLs(IX509Certificate certificate,
			String issuerURI, X500Principal issuerName, Date validationDate,
			ICRLProvider crlProvider) throws IOException {
		X509CRLSelector crlSelector = new X509CRLSelector();
		// This ties the lookup to this certificate, one issuer and one date.
		crlSelector.setCertificateChecking(certificate);
		crlSelector.addIssuer(issuerName);
		crlSelector.setDateAndTime(validationDate);
		Collection crls = crlProvider.lookupCRLs(crlSelector, issuerURI);
		// A null from the provider becomes an empty list, so callers can always addAll.
		if (crls == null) {
			crls = new ArrayList();
		}
		return crls;
	}

	public void setCertificateValidator(ICertificateValidator certificateValidator) {
		this.certificateValidator = certificateValidator;
	}

	/**
	 * Check the revocation status of <code>certificate</code> using the crls
	 * referenced by its crl distribution point extension or, if no result is
	 * found, the crls available for its issuer.
	 * 
	 * @return The validation status result of all crls checked.
	 */
	@Override
	public IVSCRL validateCertificate(IX509Certificate certificate,
			IX509CertificatePath trustChain,
			IValidationParameters validationParameters) {
		//
		// If the certificate does no specify a crl, the crl must be explicitly
		// configured
		//
		VSCRL crlState = new VSCRL();
		ASN1Primitive dpValue = null;
		try {
			dpValue = CertificateTools.getExtensionValue(certificate,
					"2.5.29.31"); //$NON-NLS-1$
		} catch (IOException e) {
			crlState.increaseState(IValidationState.STATE_UNKNOWN);
			crlState
					.addMessage(ValidationMessage.createError(Msg
							.getString("ISISMTTCRLService.ErrorDecodingCRLDP"))); //$NON-NLS-1$
		}
		if (dpValue != null) {
			checkCRLs(certificate, trustChain, CRLDistPoint.getInstance(dpValue),
					crlState, validationParameters);
		}
		// The issuer-only lookup runs only when the distribution-point path left crlState
		// undefined.
		boolean done = !crlState.isUndefined();
		if (!done) {
			// check if there exists a crl directly
			checkCRLs(certificate, trustChain, crlState,
					validationParameters);
		}
		// If both paths left it undefined, no CRL produced a result, and this is reported as an
		// error.
		done = !crlState.isUndefined();
		if (!done) {
			crlState.increaseState(IValidationState.STATE_UNKNOWN);
			crlState
					.addMessage(ValidationMessage.createError(Msg
							.getString("ISISMTTCRLService.ErrorNoValidCRLFound"))); //$NON-NLS-1$
		}
		return crlState;
	}

	/**
	 * Check the validity of the {@link IX509CRL} with respect to
	 * <code>certificate</code>. The <code>crlState</code> is updated with any
	 * information about the validity of the {@link IX509CRL}.
	 * 
	 * @param crl
	 * @param certificate
	 * @param trustChain
	 * @param validationParameters
	 * @param crlState
	 */
	protected void validateCRL(IX509CRL crl, IX509Certificate certificate,
			IX509CertificatePath trustChain,
			IValidationParameters validationParameters,
			VSCRLRequest crlState) {
		// thisUpdate is compared with the system clock, while nextUpdate is compared with the
		// tested date. Returning here leaves the request without certificate or signature state.
		Date thisUpdate = crl.getThisUpdate();
		if (thisUpdate != null) {
			if (thisUpdate.after(new Date())) {
				crlState.increaseState(IValidationState.STATE_INVALID);
				return;
			}
		}
		Date nextUpdate = crl.getNextUpdate();
		if (nextUpdate != null) {
			Date currentTime = validationParameters.getDateToTest();
			// Because after() is strict, a CRL is usable up to and including its nextUpdate
			// instant. A CRL without nextUpdate is never outdated.
			if (currentTime.after(nextUpdate)) {
				crlState
						.invalidate(Msg.getString("ISISMTTCRLService.ErrorCRLOutdated")); //$NON-NLS-1$
				return;
			}
		}
		try {
			if (isDeltaCRL(crl)) {
				crlState
						.invalidate(Msg.getString("ISISMTTCRLService.ErrorDeltaCRLNotSupported")); //$NON-NLS-1$
				return;
			}
		} catch (IOException e) {
			crlState
					.invalidate(CommonValidationMessages
							.ERROR_IO_EXTENSION(e, "2.5.29.27")); //$NON-NLS-1$
			return;
		}
		try {
			IssuingDistributionPoint idp = IssuingDistributionPoint
					.getInstance(CertificateTools.getExtensionValue(crl,
							"2.5.29.28")); //$NON-NLS-1$
			if (idp != null) {
				// For an attribute certificate, the CRL must not be limited to CA or user
				// certificates.
				if ("AttributeCertificate".equals(certificate.getType()) //$NON-NLS-1$
						&& (idp.onlyContainsCACerts()
								|| idp.onlyContainsUserCerts())) {
					crlState
							.invalidate(Msg
									.getString("ISISMTTCRLService.ErrorIDPNoACs")); //$NON-NLS-1$
					return;
				}
				// A CA certificate is rejected by CRLs limited to attribute or user certificates.
				// Any other certificate is rejected by CRLs limited to attribute or CA
				// certificates.
				if (CertificateTools.isEndCA(certificate)) {
					if (idp.onlyContainsAttributeCerts()
							|| idp.onlyContainsUserCerts()) {
						crlState
								.invalidate(Msg
										.getString("ISISMTTCRLService.ErrorIDPNoCAs")); //$NON-NLS-1$
						return;
					}
				} else {
					if (idp.onlyContainsAttributeCerts()
							|| idp.onlyContainsCACerts()) {
						crlState
								.invalidate(Msg
										.getString("ISISMTTCRLService.ErrorIDPNoEEs")); //$NON-NLS-1$
						return;
					}
				}
			}
		} catch (IOException e) {
			crlState
					.invalidate(CommonValidationMessages
							.ERROR_IO_EXTENSION(e, "2.5.29.28")); //$NON-NLS-1$
			return;
		}
		IX509CertificateFilter issuerFilter = CrlTools
				.createIssuerSelector(crl);
		// Without an issuer selector the signer cannot be searched, so the state is raised and the
		// signature is not checked.
		if (issuerFilter == null) {
			crlState.increaseState(IValidationState.STATE_INVALID);
			return;
		}
		IX509PublicKeyCertificate crlIssuerCert = null;
		IVSCertificate issuerValidation = null;
		if (crlIssuerCert == null) {
			// The issuer is validated on a copy, so the caller's parameters stay unchanged. The
			// signer is checked at the CRL's thisUpdate time for CRL signing and no extended
			// key usage requirement.
			ValidationParameters params = ValidationParameters
					.copy(validationParameters);
			params.setKeyPurpose(EnumKeyPurpose.CRL_SIGNING);
			params.setExtendedKeyUsageIDs(null);
			params.setDateToTest(crl.getThisUpdate());
			ICertificateProvider trustedCertsProvider = params.getTrustedCerts();
			// The certificates of the trust chain are registered before the trusted provider. The
			// composite then serves as the trusted certificates, so chain members are searched as
			// trusted issuers.
			CompositeCertificateProvider additionalIssuerCertificatesProvider = new CompositeCertificateProvider();
			additionalIssuerCertificatesProvider
					.registerCertificateProvider(new CollectionCertificateProvider(
							trustChain.getPath()));
			additionalIssuerCertificatesProvider
					.registerCertificateProvider(trustedCertsProvider);
			params
					.setTrustedCerts(additionalIssuerCertificatesProvider);
			issuerValidation = validateIssuer(issuerFilter,
					params);
			// The target is null when no candidate matched the filter. In that case crlIssuerCert
			// stays null and an error signature state is built.
			if (issuerValidation.getValidationTarget() != null) {
				crlIssuerCert = (IX509PublicKeyCertificate) issuerValidation.getValidationTarget().getImpl();
			}
		}
		// The issuer state is recorded even when no signer was found.
		crlState.setCertificateState(issuerValidation);
		IVSSignature signatureState = null;
		if (crlIssuerCert == null) {
			// No signature certificate could be found for the crl
			// verification
			signatureState = new VSSignature(null, 2);
			((VSSignature) signatureState)
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("ISISMTTCRLService.ErrorSignerCertNotFound"))); //$NON-NLS-1$
		} else {
			signatureState = X509SignatureValidator.createCRLInstance()
					.validate(crl, crlIssuerCert);
		}
		crlState.setSignatureState(signatureState);
		// The critical OIDs are copied into a new set, so removing entries does not touch the CRL.
		// These four extensions are handled above. Every remaining critical OID invalidates the
		// request with its own message.
		Set criticalExtensions = new HashSet();
		if (crl.getCriticalExtensionOIDs() != null) {
			criticalExtensions.addAll(crl.getCriticalExtensionOIDs());
		}
		criticalExtensions.remove(X509Extensions.AuthorityKeyIdentifier
				.getId());
		criticalExtensions.remove(X509Extensions.CRLNumber.getId());
		criticalExtensions.remove(X509Extensions.DeltaCRLIndicator.getId());
		criticalExtensions.remove(X509Extensions.IssuingDistributionPoint
				.getId());
		if (!criticalExtensions.isEmpty()) {
			for (Iterator it = criticalExtensions.iterator(); it.hasNext();) {
				String id = (String) it.next();
				crlState
						.invalidate(CommonValidationMessages
								.ERROR_UNPROCESSED_CRITICAL_EXTENSION(id));
			}
		}
		return;
	}

	/**
	 * Check the validity of <code>certificate</code>.
	 * 
	 * @param certificate
	 *            The certificate to check.
	 * @param validationParameters
	 * @return The Status of the validation.
	 */
	protected IVSCertificate validateIssuer(
			IX509Certificate certificate,
			IValidationParameters validationParameters) {
		// Without a configured validator no candidate is checked, and each gets a state built with
		// -1.
		if (getCertificateValidator() == null) {
			// we do not have a validator. Report this status in the state
			// properly.
			return new VSCertificate(
					certificate, -1);
		} else {
			return getCertificateValidator().validate(certificate,
					validationParameters);
		}
	}

	/**
	 * Check the validity of the signer certificates matching
	 * <code>issuerFilter</code>, first from the trusted and then from the
	 * additional certificates.
	 * 
	 * @param issuerFilter
	 *            The filter selecting the issuer certificates.
	 * @param validationParameters
	 * @return The Status of the validation.
	 */
	protected IVSCertificate validateIssuer(
			IX509CertificateFilter issuerFilter,
			IValidationParameters validationParameters) {
		IVSCertificate issuerValidation = null;
		// check if the certificate list provided in the params
		// contains the appropriate cert.
		Iterator certIt = validationParameters.getTrustedCerts()
				.lookupCertificates(issuerFilter);
		// Trusted certificates are searched first. A valid result there ends the search.
		issuerValidation = validateIssuers(certIt, validationParameters);
		if (issuerValidation.isValid()) {
			// if we alread found the appropriate certificate and
			// it is valid, we dont have to check for more
			return issuerValidation;
		}
		// check if one of the additional certificates is
		// appropriate and valid
		certIt = validationParameters.getAdditionalCerts().lookupCertificates(
				issuerFilter);
		// Otherwise the result from the additional certificates is returned whether valid or not,
		// and the trusted result is dropped. With no additional candidates this is the undefined
		// state.
		IVSCertificate additionalIssuerValidation = validateIssuers(certIt,
				validationParameters);
		if (additionalIssuerValidation.isValid()) {
			return additionalIssuerValidation;
		}
		return additionalIssuerValidation;
	}

	/**
	 * Validate all certificates from the enumeration <code>certIt</code>.
	 * 
	 * @param certIt
	 *            An enumeration of {@link IX509Certificate}s to validate.
	 * @param validationParameters
	 * @return The first valid validation result. If none is valid, the last
	 *         result is returned, or an undefined state if there was no
	 *         certificate to validate.
	 */
	protected IVSCertificate validateIssuers(Iterator<IX509Certificate> certIt,
			IValidationParameters validationParameters) {
		IVSCertificate result = null;
		// The first valid result stops the loop. A null result is skipped and leaves the previous
		// result in place.
		while (certIt.hasNext()) {
			IX509Certificate issuer = (IX509Certificate) certIt
					.next();
			result = validateIssuer(issuer, validationParameters);
			if (result == null) {
				continue;
			}
			if (result.isValid()) {
				break;
			}
		}
		// An empty iterator, or only null results, yields a state with no target and -1.
		if (result == null) {
			result = new VSCertificate(
					(IVTCertificate) null, -1);
		}
		return result;
	}
}
