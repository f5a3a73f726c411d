package de.obvara.security.app.validation.commonpki;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.X509SignatureValidator;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.TrustBaseTools;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.StandardCertificateProviderTools;
import de.obvara.security.certificate.provider.standard.TrustedQESCertificateProvider;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.security.ocsp.common.OCSPResponse;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSOCSP;
import de.obvara.security.standard.validation.VSOCSPRequest;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.security.standard.validation.ocsp.IOCSPCache;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.Origin;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.collection.ReverseListIterator;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.isismtt.ocsp.CertHash;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class CommonPKIOCSPService implements IOCSPService {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * This provider name is used both for the CertID digest and for the request signer.
	 */
	private final static String PROVIDER = "BC";

	/**
	 * This threshold is static, so it is shared by all instances; see getDateToTest.
	 */
	private static Date confirmedTimeRequiredSince = new GregorianCalendar(2017,
			0, 1).getTime();

	private IOCSPCache cache;

	private IX509PublicKeyCertificate[] certsForSigning;

	private boolean signRequest = false;

	private boolean verifyResult = true;

	private boolean warnOnNoURL = true;

	private String defaultURL;

	private final OCSPClient client = new OCSPClient();

	/**
	 * 10000 ms, i.e. ten seconds after production when a response has no next update time.
	 */
	private long defaultAcceptPeriod = 10000L;

	private String signatureAlgorithm;

	private PrivateKey privateKey;

	private OCSPDepth ocspDepth;

	/**
	 * Check the current state of a certificate based on the OCSP response data.
	 *
	 * @param result
	 * @param response
	 * @param certificatePath
	 * @param state
	 * @param parameters
	 */
	protected void checkCertificate(IOCSPSingleResult result,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest state, IValidationParameters parameters) {
		// Status 1 is handled as good, 2 as revoked, and 0 or any other value as unknown.
		int certState = result.getStatus();
		switch (certState) {
		case 1:
			Log.log(Level.DEBUG, "certificate status: valid");
			checkCertificateGood(result, response, certificatePath, state,
					parameters);
			break;
		case 2:
			Log.log(Level.DEBUG, "certificate status: revoked");
			checkCertificateRevoked(result, response, certificatePath, state,
					parameters);
			break;
		case 0:
			Log.log(Level.DEBUG, "certificate status: unknown");
			checkCertificateUnknown(result, response, certificatePath, state,
					parameters);
			break;
		default:
			Log.log(Level.DEBUG, "certificate status: <unknown state>");
			checkCertificateUnknown(result, response, certificatePath, state,
					parameters);
		}
	}

	/**
	 * The certificate state is good according to the OCSP server response.
	 *
	 * <p>
	 * This indicates the positive case.
	 * </p>
	 *
	 * @param result
	 * @param response
	 * @param certificatePath
	 * @param state
	 * @param parameters
	 */
	protected void checkCertificateGood(IOCSPSingleResult result,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest state, IValidationParameters parameters) {
		state.setRevocationState(Msg
				.getString("CommonPKIOCSPService.RevocationStateGood"));
		state.increaseState(IValidationState.STATE_VALID);
		boolean hasPositiveStatement = false;
		try {
			CertHash certHash = getCertHash(result);
			// The hash is looked for in the single result first. Finding it only at response level
			// is reported as a warning but still accepted.
			if (certHash == null) {
				certHash = getCertHash(response);
				if (certHash != null) {
					// we found a <id-isismtt-at-certHash> in the wrong place.
					// unusual, but not critical
					state.addMessage(ValidationMessage.createWarning(Msg
							.getString(
									"CommonPKIOCSPService.PositiveStatementInWrongPlace",
									new Object[] {})));
				}
			}
			if (certHash != null) {
				hasPositiveStatement = isCertHash(result.getCertificate(),
						certHash);
			}
		} catch (IOException | GeneralSecurityException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			// something went wrong trying to access the hash
			state.addMessage(ValidationMessage.createError(e
					.getLocalizedMessage(), e));
		}
		if (hasPositiveStatement) {
			state.addMessage(ValidationMessage.createInfo(Msg.getString(
					"CommonPKIOCSPService.PositiveStatement",
					new Object[] {})));
			state.setPositiveStatement(true);
		} else {
			responseNoPositiveStatement(result, response, certificatePath,
					state, parameters);
			// Without a positive statement, the response is only reliable for certificates that
			// expired after the cutoff; otherwise a warning is added.
			Date certExpiryDate = result.getCertificate().getNotAfter();
			Date cutoff = getCutoff(result, response, certificatePath);
			state.setArchiveCutoff(cutoff);
			if (cutoff.after(certExpiryDate)) {
				responseAfterCutoff(result, response, certificatePath, state,
						parameters);
			}
		}
	}

	/**
	 * The certificate is revoked according to the OCSP server response.
	 *
	 * <p>
	 * {@link #checkCertificateGood(IOCSPSingleResult, IOCSPResponse, IX509CertificatePath, VSOCSPRequest, IValidationParameters)}
	 * is called instead if the date we want to test is not after the
	 * revocation date.
	 * </p>
	 *
	 * @param result
	 * @param response
	 * @param certificatePath
	 * @param state
	 * @param parameters
	 */
	protected void checkCertificateRevoked(IOCSPSingleResult result,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest state, IValidationParameters parameters) {
		Date revocationDate = result.getRevocationTime();
		Date dateToTest = getDateToTest(parameters);
		// Revocation only counts when the test date is strictly after the revocation time. An
		// equal or earlier test date is handled as a good status.
		if (dateToTest.after(revocationDate)) {
			// the certificate was revoked already at the test date
			state.setRevocationState(Msg
					.getString("CommonPKIOCSPService.RevocationStateRevoked"));
			state.setRevocationDate(revocationDate);
			int reason = result.getRevocationReason();
			state.setRevocationReason(reason);
			state.increaseState(IValidationState.STATE_INVALID);
			state.addMessage(ValidationMessage.createError(Msg
					.getString("CommonPKIOCSPService.MessageCertificateRevoked",
							new Object[] {})));
		} else {
			// the certificate is not revoked yet
			// the test date is before the revocation date
			checkCertificateGood(result, response, certificatePath, state,
					parameters);
		}
	}

	/**
	 * The real heart of the OCSP checker - validate the single result for our
	 * certificate in the response.
	 *
	 * @param state
	 * @param response
	 * @param certificate
	 * @param certificatePath
	 * @param parameters
	 * @return <code>false</code> if the response is too old.
	 */
	protected boolean checkCertificateStatus(VSOCSPRequest state,
			IOCSPResponse response, IX509Certificate certificate,
			IX509CertificatePath certificatePath,
			IValidationParameters parameters) {
		state.setResult(Msg
				.getString("CommonPKIOCSPService.MessageSuccessful"));
		IOCSPSingleResult singleResult = response.getSingleResult(certificate,
				certificatePath.getIssuerCertificate(certificate));
		Date nextUpdate = singleResult.getNextUpdate();
		if (nextUpdate == null) {
			// A negative period leaves nextUpdate null, which skips the age check below, so such a
			// response never counts as too old. With the default of 10000 ms, a response produced
			// at 12:00:00.000 is accepted for reference dates up to 12:00:10.000.
			if (getDefaultAcceptPeriod() > -1) {
				// no next update time. use the production time plus a tolerance ...
				nextUpdate = new Date(response.getProducedAt().getTime()
						+ getDefaultAcceptPeriod());
			}
		}
		Date referenceDate = getDateToTest(parameters);
		// A nextUpdate equal to the reference date still passes; only a strictly earlier one makes
		// the response too old.
		if ((nextUpdate != null) && nextUpdate.before(referenceDate)) {
			Log.log(Level.DEBUG, "ocsp response too old");
			// the OCSP information is not up to the required date
			state
					.invalidate(ValidationMessage
							.createError(Msg
									.getString("CommonPKIOCSPService.ResponseTooOld")));
			return false;
		} else {
			checkCertificate(singleResult, response, certificatePath, state,
					parameters);
			return true;
		}
	}

	/**
	 * The certificate state is unknown according to the OCSP server response.
	 *
	 * @param result
	 * @param response
	 * @param certificatePath
	 */
	protected void checkCertificateUnknown(IOCSPSingleResult result,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest state, IValidationParameters parameters) {
		state.setRevocationState(Msg
				.getString("CommonPKIOCSPService.RevocationStateUnknown"));
		state.increaseState(IValidationState.STATE_UNKNOWN);
	}

	/**
	 * Validate the certificate according to OCSP. Take a list of URLs (probably
	 * extracted from the certificate itself) and the certificate path used to
	 * find the issuer and to verify the response. Note: Cached responses are
	 * OK as long as they are within the required timeframe.
	 *
	 * @param urls
	 * @param certificate
	 * @param certificatePath
	 * @param parameters
	 * @return
	 */
	protected VSOCSP checkOcspByURLs(List<String> urls,
			IX509Certificate certificate,
			IX509CertificatePath certificatePath,
			IValidationParameters parameters) {
		VSOCSP state = new VSOCSP();
		// With no URL at all there are no request states; isWarnOnNoURL decides whether this is
		// reported as a warning or as an info.
		if (urls.size() == 0) {
			// no server URL found (normally comes from an extension in the
			// certificate)
			String msgTxt = Msg
					.getString("CommonPKIOCSPService.WarningNoOCSPURLFound");
			if (isWarnOnNoURL()) {
				state.addMessage(ValidationMessage.createWarning(msgTxt));
			} else {
				state.addMessage(ValidationMessage.createInfo(msgTxt));
			}
			return state;
		}
		IX509PublicKeyCertificate issuerCertificate = null;
		if (certificatePath != null) {
			issuerCertificate = certificatePath
					.getIssuerCertificate(certificate);
		}
		// Without an issuer no CertID can be built, so no server is contacted.
		if (issuerCertificate == null) {
			Log.log(Level.DEBUG,
					"issuer certificate not available for OCSP request generation");
			state
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("CommonPKIOCSPService.IssuerCertificateNotAvailable")));
			return state;
		}
		OCSPReq req = null;
		OCSPReq signedReq = null;
		try {
			req = createRequest(certificate, issuerCertificate, false);
			if (isSignRequest()) {
				signedReq = createRequest(certificate, issuerCertificate, true);
			}
		} catch (NoSuchProviderException e) {
			// something is completely wrong with our security setup
			Log.log(Level.DEBUG, e.getMessage(), e);
			state.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return state;
		} catch (OCSPException e) {
			// something is completely wrong with our security setup
			Log.log(Level.DEBUG, e.getMessage(), e);
			state.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return state;
		}

		for (String url : urls) {
			VSOCSPRequest requestState = new VSOCSPRequest(0);
			requestState.setOrigin(Origin.url(url));
			// 0 equals OCSPResponseStatus.SUCCESSFUL, so a response taken from the cache is
			// handled as a successful one.
			int status = 0;
			// request data from OCSP server
			BasicOCSPResp basicResp = null;
			// The cache is looked up per certificate, issuer, URL and date to test. A hit skips
			// both the network request and checkResponseStatus.
			if (getCache() != null) {
				basicResp = getCache().lookupResponse(certificate,
						issuerCertificate, url, getDateToTest(parameters));
			}
			if (basicResp == null) {
				OCSPResp response = getResponse(req, url, requestState);
				// The signed request is resent at most once per URL, and only when the unsigned
				// one was rejected with SIG_REQUIRED.
				if ((response != null)
						&& (response.getStatus() == OCSPResponseStatus.SIG_REQUIRED)) {
					Log.log(Level.DEBUG,
							"signature required, resending signed request");
					// try again signed ...
					response = getResponse(signedReq, url, requestState);
				}
				if (response != null) {
					status = response.getStatus();
				}
				if (checkResponseStatus(requestState, response)) {
					try {
						basicResp = (BasicOCSPResp) response
								.getResponseObject();
					} catch (org.bouncycastle.cert.ocsp.OCSPException e) {
						requestState.invalidate(CommonValidationMessages
								.ERROR_CERTIFICATE(e));
					}
					if (getCache() != null) {
						// Only successful responses are stored, so error answers are asked again
						// next time.
						if (status == OCSPResponseStatus.SUCCESSFUL) {
							getCache().cacheResponse(certificate,
									issuerCertificate, url, basicResp);
						}
					}
				}
			}
			boolean propagateState = false;
			// With no usable response, only UNAUTHORIZED keeps propagateState true, so this
			// request state is not lowered to severity 2.
			if (basicResp == null) {
				if (status == OCSPResponseStatus.UNAUTHORIZED) {
					// this is no real error but will have important impact to
					// state propagation
					propagateState = true;
				}
			} else {
				OCSPResponse ocspResponse = new OCSPResponse(basicResp);
				requestState.setResponse(ocspResponse);
				if (ocspResponse.hasStatusOfCertificate(certificate,
						issuerCertificate)) {
					// we actually found a single result to test for our
					// certificate to test
					propagateState = requestState.isValid();
					if (isVerifyResult()) {
						validateResponse(certificate, certificatePath,
								ocspResponse, requestState, parameters);
						propagateState = propagateState
								&& requestState.isValid();
					}
					// The && short-circuits, so once propagateState is false,
					// checkCertificateStatus is not called at all and no revocation state, result
					// text or too-old check is recorded for this request.
					propagateState = propagateState
							&& checkCertificateStatus(requestState,
									ocspResponse, certificate, certificatePath,
									parameters);
				} else {
					// server responds but no response to our request
					// if isVerifyResult() is true, we might set the request
					// INVALID here, because we did not get the expected result
					if (status != OCSPResponseStatus.SUCCESSFUL) {
						checkCertificateStatus(requestState, ocspResponse,
								certificate, certificatePath, parameters);
					}
				}
			}
			// A request that did not lead to a usable verdict is kept in the result with severity
			// 2.
			if (!propagateState) {
				requestState.setSeverity(IValidationState.SEVERITY_INFO);
			}
			state.addRequestState(requestState);
		}
		return state;
	}

	/**
	 * Validate the certificate according to any OCSP hints in the submitted
	 * validation data.
	 *
	 *
	 * @param certificate
	 * @param certificatePath
	 * @param parameters
	 * @return
	 */
	protected VSOCSP checkOcspByValidationData(IX509Certificate certificate,
			IX509CertificatePath certificatePath,
			IValidationParameters parameters) {
		VSOCSP state = new VSOCSP();
		IExtendedValidationData validationData = parameters
				.getExtendedValidationData();
		if (validationData == null) {
			return state;
		}

		IX509PublicKeyCertificate issuerCertificate;
		if (certificatePath == null) {
			issuerCertificate = null;
		} else {
			issuerCertificate = certificatePath
					.getIssuerCertificate(certificate);
		}
		validationData.getOCSPResponses().forEach(
				(ocsp) -> {
					if (ocsp.getSingleResult(certificate, issuerCertificate) != null) {
						VSOCSPRequest requestState = new VSOCSPRequest(ocsp, 0);
						requestState.setOrigin(Origin.embedded());
						boolean propagateState = true;
						if (isVerifyResult()) {
							validateResponse(certificate, certificatePath,
									ocsp, requestState, parameters);
							if (!requestState.isValid()) {
								propagateState = false;
							}
						}
						// The && short-circuits as in checkOcspByURLs: after a failed verification
						// the certificate status of this embedded response is never evaluated.
						propagateState = propagateState
								&& checkCertificateStatus(requestState, ocsp,
										certificate, certificatePath,
										parameters);
						if (!propagateState) {
							requestState.setSeverity(IValidationState.SEVERITY_INFO);
						}
						state.addRequestState(requestState);
					}
				});
		return state;
	}

	/**
	 * Check the response status of the OCSP server response.
	 *
	 *
	 * @param response
	 * @return
	 */
	protected boolean checkResponseStatus(VSOCSPRequest state, OCSPResp response) {
		// Only SUCCESSFUL returns true. Every other status, and a missing response, raises the
		// state and returns false.
		if (response == null) {
			// response status could not be retrieved
			Log.log(Level.WARN, "response status unknown");
			state.increaseState(IValidationState.STATE_UNKNOWN);
		} else {
			int status = response.getStatus();
			switch (status) {
			case OCSPResponseStatus.SUCCESSFUL:
				Log.log(Level.DEBUG, "response status: " + status
						+ " (successful)");
				state
						.setResult(Msg
								.getString("CommonPKIOCSPService.MessageSuccessful"));
				return true;
			case OCSPResponseStatus.INTERNAL_ERROR:
				Log.log(Level.WARN, "response status: " + status
						+ " (internal error)");
				state
						.setResult(Msg
								.getString("CommonPKIOCSPService.MessageInternalError"));
				state.increaseState(IValidationState.STATE_UNKNOWN);
				break;
			case OCSPResponseStatus.MALFORMED_REQUEST:
				Log.log(Level.WARN, "response status: " + status
						+ " (malformed request)");
				state
						.setResult(Msg
								.getString("CommonPKIOCSPService.MessageMalformedRequest"));
				state.increaseState(IValidationState.STATE_UNKNOWN);
				break;
			case OCSPResponseStatus.SIG_REQUIRED:
				Log.log(Level.WARN, "response status: " + status
						+ " (sig required)");
				state
						.setResult(Msg
								.getString("CommonPKIOCSPService.MessageSignatureRequired"));
				state.increaseState(IValidationState.STATE_UNKNOWN);
				break;
			case OCSPResponseStatus.TRY_LATER:
				Log.log(Level.WARN, "response status: " + status
						+ " (try later)");
				state
						.setResult(Msg
								.getString("CommonPKIOCSPService.MessageTryLater"));
				state.increaseState(IValidationState.STATE_UNKNOWN);
				break;
			case OCSPResponseStatus.UNAUTHORIZED:
				Log.log(Level.WARN, "response status: " + status
						+ " (unauthorized)");
				state
						.setResult(Msg
								.getString("CommonPKIOCSPService.MessageUnauthorized"));
				state.addMessage(ValidationMessage.createWarning(Msg
						.getString("CommonPKIOCSPService.NoReliableInformation",
								new Object[] {})));
				state.increaseState(IValidationState.STATE_UNKNOWN);
				break;
			default:
				Log.log(Level.WARN, "response status unknown");
				state
						.setResult(Msg
								.getString("CommonPKIOCSPService.MessageUnknown"));
				state.increaseState(IValidationState.STATE_UNKNOWN);
			}
		}
		return false;
	}

	/**
	 * Create a properly defined certificate ID for the servers eyes. The ID is
	 * basically a hash digest of the issuer name and key and a serialNumber
	 *
	 * @param certificate
	 * @param issuerCertificate
	 * @return
	 *
	 * @throws OCSPException
	 * @throws NoSuchProviderException
	 */
	protected CertificateID createCertificateID(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate)
			throws NoSuchProviderException, OCSPException {
		// create digest for issuer name and key ...
		String hashAlgorithm = CertificateID.HASH_SHA1.getAlgorithm().getId();
		String provider = PROVIDER;
		try {
			MessageDigest digest = MessageDigest.getInstance(hashAlgorithm,
					provider);

			AlgorithmIdentifier hashAlg = new AlgorithmIdentifier(
					new ASN1ObjectIdentifier(hashAlgorithm), DERNull.INSTANCE);

			digest.update(issuerCertificate.getSubjectX500Principal()
					.getEncoded());
			ASN1OctetString issuerNameHash = new DEROctetString(
					digest.digest());

			PublicKey issuerKey = issuerCertificate.getPublicKey();
			byte[] issuerKeyEncoded = OCSPResponse.getDigesterData(issuerKey);
			// MessageDigest.digest() resets the digest, so the key hash covers only the key data
			// and not the name bytes hashed before.
			digest.update(issuerKeyEncoded);
			ASN1OctetString issuerKeyHash = new DEROctetString(
					digest.digest());
			ASN1Integer serialNumber = new ASN1Integer(certificate
					.getSerialNumber());
			CertID certId = new CertID(hashAlg, issuerNameHash, issuerKeyHash,
					serialNumber);
			return new CertificateID(certId);
		} catch (NoSuchAlgorithmException e) {
			throw new OCSPException("problem creating ID: " + e, e);
		} catch (IOException e) {
			throw new OCSPException("problem creating ID: " + e, e);
		}
	}

	protected ContentSigner createContentSigner()
			throws OperatorCreationException {
		JcaContentSignerBuilder builder = new JcaContentSignerBuilder(
				signatureAlgorithm);
		builder.setProvider(PROVIDER);
		return builder.build(privateKey);
	}

	/**
	 * Create an OCSP request for a certificate against its issuer certificate.
	 *
	 * @param certificate
	 * @param issuerCertificate
	 * @param sign
	 * @return
	 *
	 * @throws NoSuchProviderException
	 * @throws OCSPException
	 */
	protected OCSPReq createRequest(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, boolean sign)
			throws NoSuchProviderException, OCSPException {
		OCSPReqBuilder reqGen = new OCSPReqBuilder();
		CertificateID certificateID = createCertificateID(certificate,
				issuerCertificate);
		reqGen.addRequest(certificateID);
		try {
			if (sign) {
				// Signing requires setRequestSignatureData with at least one certificate; the
				// first one supplies the requestor name and all of them are included in the
				// request.
				X500Name requestorName = X500Name
						.getInstance(certsForSigning[0]
								.getSubjectX500Principal()
								.getEncoded());
				reqGen.setRequestorName(requestorName);
				ContentSigner contentSigner = createContentSigner();
				return reqGen.build(contentSigner, CertificateTools
						.toCertificateHolders(certsForSigning));
			} else {
				return reqGen.build();
			}
		} catch (org.bouncycastle.cert.ocsp.OCSPException | CertificateException
				| OperatorCreationException | IllegalArgumentException
				| IOException e) {
			// Every build failure is wrapped with an empty message; the cause carries the detail.
			throw new OCSPException("", e);
		}
	}

	/**
	 * @return Returns the cache.
	 */
	public IOCSPCache getCache() {
		return cache;
	}

	/**
	 * Retrieve the <id-isismtt-at-certHash> hash value stored in a supporting
	 * object.
	 * 
	 * @param extensionSupport
	 * @return The internal state of a {@link CertHash} object.
	 */
	protected CertHash getCertHash(X509Extension extensionSupport)
			throws IOException {
		ASN1Primitive derCertHash = CertificateTools.getExtensionValue(
				extensionSupport, "1.3.36.8.3.13");
		// Callers treat a null result as no hash present.
		return CertHash.getInstance(derCertHash);
	}

	/**
	 * @return The connect timeout to passed to the HTTP client.
	 */
	public int getConnectTimeout() {
		return client.getConnectTimeout();
	}

	/**
	 * Return the date of a certificate from when on you can not any longer
	 * expect to have a binary positive statement in your OCSP response.
	 * 
	 * <p>
	 * This is the archive cutoff of the response if present, otherwise the
	 * production date of the response minus the retention period in years.
	 * </p>
	 */
	protected Date getCutoff(IOCSPSingleResult result, IOCSPResponse response,
			IX509CertificatePath certificatePath) {
		// An archive cutoff present in the response always wins over the computed one.
		Date cutoff = response.getArchiveCutoff();
		if (cutoff != null) {
			return cutoff;
		}
		int retentionPeriod = getRetentionPeriod(certificatePath);
		GregorianCalendar producedAt = new GregorianCalendar();
		producedAt.setTime(response.getProducedAt());
		// A response produced in year N with a retention period of 30 gives a cutoff in year N-30.
		// With a retention period of 0 the cutoff is producedAt itself.
		producedAt.add(Calendar.YEAR, -retentionPeriod);
		return producedAt.getTime();
	}

	/**
	 * @param parameters
	 * @return The date we actually use for validation.
	 */
	protected Date getDateToTest(IValidationParameters parameters) {
		// An unconfirmed date on or after confirmedTimeRequiredSince is replaced by the current
		// time. A confirmed date, or one before that threshold, is used as given. Both the
		// freshness check and the revocation comparison depend on this choice.
		Date dateToTest = parameters.getDateToTest();
		if (parameters.isConfirmedDate()
				|| dateToTest.before(confirmedTimeRequiredSince)) {
			return dateToTest;
		}
		return DateEnvironment.get().now();
	}

	/**
	 * @return The default accept period for a response.
	 *
	 * @see #setDefaultAcceptPeriod(long)
	 */
	public long getDefaultAcceptPeriod() {
		return defaultAcceptPeriod;
	}

	/**
	 * @return The default OCSP server URL.
	 */
	public String getDefaultURL() {
		return defaultURL;
	}

	/**
	 * The result is the HTTP response message followed by the error body in parentheses, for
	 * example "Bad Request(details)". A read failure keeps whatever part of the body was read.
	 */
	protected String getErrorMessage(HttpURLConnection con) {
		String responseMsg = null;
		try {
			responseMsg = con.getResponseMessage();
		} catch (IOException e) {
			// nothing to do
		}
		// A missing response message becomes an empty string so the body can still be appended.
		if (responseMsg == null) {
			responseMsg = "";
		}
		InputStream in = con.getErrorStream();
		if (in == null) {
			return responseMsg;
		}
		StringWriter w = new StringWriter();
		try {
			InputStreamReader r = new InputStreamReader(in);
			int i = r.read();
			while (i != -1) {
				w.write(i);
				i = r.read();
			}
		} catch (IOException e) {
			// nothing to do, try with partial message
		} finally {
			StreamTools.close(in);
		}
		responseMsg += "(" + w.toString() + ")";
		return responseMsg;
	}

	/**
	 * @return Which certificates are checked via OCSP. See {@link OCSPDepth}
	 *         for details.
	 */
	public OCSPDepth getOcspDepth() {
		return ocspDepth;
	}

	/**
	 * @return The read timeout to pass to the HTTP client.
	 */
	public int getReadTimeout() {
		return client.getReadTimeout();
	}

	/**
	 * A missing response and a client exception both raise the state by 2 and return null; only
	 * the exception adds its message as a warning.
	 */
	private OCSPResp getResponse(OCSPReq request, String url,
			VSOCSPRequest state) {
		try {
			OCSPResp responseData = client.sendRequest(request, url);
			if (responseData != null) {
				return responseData;
			}
			state.increaseState(IValidationState.STATE_UNKNOWN);
			return null;
		} catch (OCSPException e) {
			state.addMessage(ValidationMessage.createWarning(e.getMessage()));
			state.increaseState(IValidationState.STATE_UNKNOWN);
			return null;
		}
	}

	protected int getRetentionPeriod(IX509CertificatePath path) {
		ITrustBase trustBase = getTrustBase(path);
		String type = null;
		if (trustBase != null) {
			type = trustBase.getType();
		}
		if ("DE/accredited".equals(type)) {
			return 30;
		}
		if (type != null) {
			return 5;
		}
		return 0;
	}

	/**
	 * @return The SSLContext to use with HTTPS connections.
	 */
	public SSLContext getSslContext() {
		return client.getSslContext();
	}

	/**
	 * @param path
	 * @return The trust base we use to determine the required retention period.
	 */
	protected ITrustBase getTrustBase(IX509CertificatePath path) {
		IX509Certificate qcRoot = null;
		// The path is walked backwards and the last match is kept, so the result is the stored
		// qualified certificate closest to the start of the path list.
		for (IX509Certificate currentCertificate : IterableTools.in(new ReverseListIterator<IX509Certificate>(path.getPath()))) {
			IX509Certificate trustedEntry = StandardCertificateProviderTools
					.lookupStoredCertificate(TrustedQESCertificateProvider.get(), currentCertificate);
			if (trustedEntry != null) {
				qcRoot = trustedEntry;
			}
		}

		// Without a stored qualified certificate there is no trust base, and getRetentionPeriod
		// falls back to 0.
		if (qcRoot == null) {
			return null;
		}
		return TrustBaseTools.getTrustBase(qcRoot);
	}

	/**
	 * Is there a <id-isismtt-at-certHash> hash stored (in the single result or
	 * response) that actually is the has for our certificate?
	 *
	 * <p>
	 * WARNING: pretty unsafe, as we do not know the signing state of this
	 * response!
	 * </p>
	 *
	 * @param singleResult
	 * @param response
	 * @return <code>true</code> stored hash matches our certificate.
	 */
	public boolean hasPositiveStatement(IOCSPSingleResult singleResult,
			IOCSPResponse response) {
		try {
			CertHash certHash = getCertHash(singleResult);
			if (certHash == null) {
				certHash = getCertHash(response);
				if (certHash == null) {
					return false;
				}
			}
			String algOID = certHash.getHashAlgorithm().getAlgorithm().getId();
			DigestAlgorithm algorithm = DigestAlgorithm
					.lookupAlgorithmCanonical(algOID);
			if (algorithm == null) {
				throw new NoSuchAlgorithmException(algOID);
			}
			IDigest referenceDigest = DigestTools.createDigest(
					algorithm.getName(), certHash.getCertificateHash());
			IDigester digester = DigestTools
					.createDigester(algorithm.getName());
			IDigest certDigest = digester.digest(singleResult.getCertificate()
					.getEncoded());
			return referenceDigest.equals(certDigest);
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
		return false;
	}

	protected boolean isCertHash(IX509Certificate certificate,
			CertHash certHash) throws GeneralSecurityException {
		String algOID = certHash.getHashAlgorithm().getAlgorithm().getId();
		DigestAlgorithm algorithm = DigestAlgorithm
				.lookupAlgorithmCanonical(algOID);
		if (algorithm == null) {
			throw new NoSuchAlgorithmException(algOID);
		}
		IDigest referenceDigest = DigestTools.createDigest(
				algorithm.getName(), certHash.getCertificateHash());
		IDigester digester = DigestTools
				.createDigester(algorithm.getName());
		IDigest certDigest = digester.digest(certificate.getEncoded());
		return referenceDigest.equals(certDigest);
	}

	/**
	 * Should we sign the request?
	 *
	 * @return Returns the signRequest.
	 */
	public boolean isSignRequest() {
		return signRequest;
	}

	/**
	 * Should we verify the response.
	 *
	 * @return Returns the verifyResult.
	 */
	public boolean isVerifyResult() {
		return verifyResult;
	}

	public boolean isWarnOnNoURL() {
		return warnOnNoURL;
	}

	/**
	 * The stored archive cutoff data has been exceeded by the requestor. Per
	 * default, we report a warning in the state data.
	 *
	 * @param result
	 * @param response
	 * @param certificatePath
	 * @param state
	 * @param parameters
	 */
	protected void responseAfterCutoff(IOCSPSingleResult result,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest state, IValidationParameters parameters) {
		state
				.addMessage(ValidationMessage.createWarning(Msg
						.getString("CommonPKIOCSPService.NoReliableInformation",
								new Object[] {})));

	}

	/**
	 * No positive statement could be retrieved. Per default, we just
	 * information to the state {@link VSOCSPRequest} object.
	 *
	 * @param result
	 * @param response
	 * @param certificatePath
	 * @param state
	 * @param parameters
	 */
	protected void responseNoPositiveStatement(IOCSPSingleResult result,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest state, IValidationParameters parameters) {
		state.addMessage(ValidationMessage.createInfo(Msg
				.getString("CommonPKIOCSPService.NoPositiveStatement",
						new Object[] {})));
	}

	/**
	 * @param cache
	 *            The cache to set.
	 */
	public void setCache(IOCSPCache cache) {
		this.cache = cache;
	}

	/**
	 * @param connectTimeout
	 *            The connectTimeout to set.
	 */
	public void setConnectTimeout(int connectTimeout) {
		client.setConnectTimeout(connectTimeout);
	}

	/**
	 * Set a value in ms that determines how long after its production a
	 * response without a next update time is accepted.
	 *
	 * A negative value accepts such responses without time limit.
	 *
	 * @param defaultOcspResponseAcceptability
	 *            the defaultOcspResponseAcceptability to set
	 */
	public void setDefaultAcceptPeriod(long defaultOcspResponseAcceptability) {
		// A negative value removes the time limit for responses without a next update time.
		this.defaultAcceptPeriod = defaultOcspResponseAcceptability;
	}

	/**
	 * @param defaultURL
	 *            The default OCSP server URL.
	 */
	public void setDefaultURL(String defaultURL) {
		this.defaultURL = defaultURL;
	}

	/**
	 * Set which certificates are checked via OCSP. See {@link OCSPDepth} for
	 * details.
	 *
	 * @param ocspDepth
	 */
	public void setOcspDepth(OCSPDepth ocspDepth) {
		this.ocspDepth = ocspDepth;
	}

	/**
	 * @param readTimeout
	 *            The readTimeout to set.
	 */
	public void setReadTimeout(int readTimeout) {
		client.setReadTimeout(readTimeout);
	}

	/**
	 * Set the data used to sign requests. This enables request signing; a
	 * signed request is sent when the server requires a signature.
	 *
	 * @param signatureAlgorithm
	 * @param privateKey
	 * @param certs
	 */
	public void setRequestSignatureData(String signatureAlgorithm,
			PrivateKey privateKey, IX509PublicKeyCertificate[] certs) {
		this.signatureAlgorithm = signatureAlgorithm;
		this.privateKey = privateKey;
		this.certsForSigning = certs;
		// Supplying signing data also enables signing; signed requests are only sent after a
		// SIG_REQUIRED answer.
		signRequest = true;
	}

	/**
	 * @param sslContext
	 *            The SSLContext to use with HTTPS connections.
	 */
	public void setSslContext(SSLContext sslContext) {
		client.setSslContext(sslContext);
	}

	/**
	 * @param verify
	 *            Should we verify the response.
	 */
	public void setVerifyResult(boolean verify) {
		this.verifyResult = verify;
	}

	/**
	 * If no OCSP URL was found in the certificates extensions and no default
	 * URL is set, we report a "hard" warning.
	 *
	 * If this setting is <code>false</code>, we report only an info message as
	 * this condition is not really a "warning".
	 *
	 * @param warnOnNoURL
	 */
	public void setWarnOnNoURL(boolean warnOnNoURL) {
		this.warnOnNoURL = warnOnNoURL;
	}

	/**
	 *
	 * @see IOCSPService#validateCertificate(IX509Certificate,
	 *      IX509CertificatePath, IValidationParameters)
	 */
	@Override
	public IVSOCSP validateCertificate(IX509Certificate certificate,
			IX509CertificatePath certificatePath,
			IValidationParameters params) {
		if ((getOcspDepth() == OCSPDepth.EE_ONLY)
				|| (getOcspDepth() == OCSPDepth.EE_CHAIN)) {
			// Only the first level of the path is checked in these modes. Deeper certificates get
			// state -1, meaning no OCSP check was made.
			if (params.getDepth() > 1) {
				return new VSOCSP(-1);
			}
			if (getOcspDepth() == OCSPDepth.EE_ONLY) {
				try {
					if (!CertificateTools.isEndUserCertificate(certificate)) {
						return new VSOCSP(-1);
					}
				} catch (IOException e) {
					// might be OK
				}
			}
		}
		try {
			VSOCSP result = checkOcspByValidationData(certificate,
					certificatePath, params);
			// Responses embedded in the validation data take precedence. Servers are contacted
			// only when none of them produced a defined state.
			if (!result.isUndefined()) {
				return result;
			}
			List<IVSOCSPRequest> localRequestStates = result.getRequestStates();
			List<String> urls = CertificateTools.getOcspURLs(certificate);
			if (urls == null) {
				urls = new ArrayList<String>();
			}
			// The list is copied so the default URL can be appended last without changing the list
			// returned by getOcspURLs.
			List<String> urlsToCheck = new ArrayList<String>(urls);
			if (getDefaultURL() != null) {
				urlsToCheck.add(getDefaultURL());
			}
			result = checkOcspByURLs(urlsToCheck, certificate,
					certificatePath, params);
			// No server produced a defined state, so the result is raised by 2 and explained with
			// an info message.
			if (result.isUndefined()) {
				result.increaseState(IValidationState.STATE_UNKNOWN);
				result
						.addMessage(ValidationMessage
								.createInfo(Msg
										.getString("CommonPKIOCSPService.ErrorNoValidOCSPResponse")));
			}
			// This is reached only when the embedded states left the result undefined; those
			// states are appended after the URL results so they stay visible.
			if (localRequestStates != null) {
				for (IVSOCSPRequest localRequestState : localRequestStates) {
					result.addRequestState(localRequestState);
				}
			}
			return result;
		} catch (IOException e) {
			// An IOException while reading the OCSP URLs from the certificate yields state 2 with
			// the error attached.
			VSOCSP state = new VSOCSP(2);
			state.addMessage(ValidationMessage.createError(
					e.getLocalizedMessage(), e));
			return state;
		}
	}

	/**
	 * Basic verification of a OCSP response.
	 *
	 * @param certificate
	 * @param certificatePath
	 * @param ocspResponse
	 * @param state
	 * @param parameters
	 */
	protected void validateResponse(IX509Certificate certificate,
			IX509CertificatePath certificatePath,
			IOCSPResponse ocspResponse, VSOCSPRequest state,
			IValidationParameters parameters) {
		// A response without a signature is rejected before its certificates are examined.
		if ((ocspResponse.getSignature() == null)
				|| (ocspResponse.getSignature().length == 0)) {
			Log.log(Level.DEBUG, "ocsp response signature missing");
			state
					.invalidate(ValidationMessage
							.createError(Msg
									.getString("CommonPKIOCSPService.ResponseSignatureMissing")));
			return;
		}
		Set<String> criticalExtensions;
		IX509PublicKeyCertificate[] chain;
		try {
			chain = ocspResponse.getCertificates();
		} catch (CertificateException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			state.invalidate(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return;
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			state.invalidate(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return;
		}
		// A response carrying no certificates is assumed to be signed by the issuer of the checked
		// certificate, which becomes the only signer candidate.
		if ((chain == null) || (chain.length == 0)) {
			// This relies on a non-null certificate path.
			IX509PublicKeyCertificate issuerCert = certificatePath
					.getIssuerCertificate(certificate);
			if (issuerCert != null) {
				// The issuer is only a candidate; the signature loop below still has to confirm
				// it.
				chain = new IX509PublicKeyCertificate[] { issuerCert };
			}
		}
		if ((chain == null) || (chain.length == 0)) {
			Log.log(Level.DEBUG, "ocsp response certificate missing");
			state.invalidate(ValidationMessage.createError(Msg
					.getString("CommonPKIOCSPService.ResponseCertificatesMissing")));
			return;
		}
		X509SignatureValidator<BasicOCSPResp> sigValidator = X509SignatureValidator
				.createOCSPInstance();
		IX509PublicKeyCertificate signerCertificate = null;
		IVSSignature sigState = null;
		// The first certificate whose key verifies the response signature is taken as signer; the
		// rest are not tried.
		for (int i = 0; i < chain.length; i++) {
			IX509PublicKeyCertificate currentCert = chain[i];
			BasicOCSPResp basicResp = AdapterTools.getAdapter(ocspResponse,
					BasicOCSPResp.class, null);
			IVSSignature currentSigState = sigValidator.validate(basicResp,
					currentCert);
			if (currentSigState.isValid()) {
				signerCertificate = currentCert;
				sigState = currentSigState;
				break;
			}
		}
		if (signerCertificate == null) {
			Log.log(Level.DEBUG, "ocsp response signer certificate missing");
			state.invalidate(ValidationMessage.createError(Msg
					.getString("CommonPKIOCSPService.ResponseCertificatesMissing")));
			return;
		}
		// sigState is set together with signerCertificate, so past the check above it holds the
		// valid signature state.
		if (sigState != null) {
			state.setSignatureState(sigState);
		}
		List<IX509PublicKeyCertificate> additionalCertificates = new ArrayList<IX509PublicKeyCertificate>(
				Arrays.asList(chain));
		// The remaining response certificates are offered as additional certificates for building
		// the signer's path.
		additionalCertificates.remove(signerCertificate);
		Date producedAt = ocspResponse.getProducedAt();
		// myParams is a copy; changes below do not reach the caller's parameters.
		ValidationParameters myParams = ValidationParameters.copy(parameters);
		// The key purpose is switched so the nested certificate check applies the rules for an
		// OCSP signer, not those of the certificate being checked.
		myParams.setKeyPurpose(EnumKeyPurpose.OCSP_SIGNING);
		// The signer is checked at the response's production time and the date is marked
		// confirmed, so getDateToTest keeps producedAt instead of switching to now. The copy
		// leaves the caller's parameters untouched for the following requests.
		myParams.setDateToTest(producedAt, true);
		ICertificateProvider trusted = myParams.getTrustedCerts();
		CompositeCertificateProvider newTrusted = new CompositeCertificateProvider();
		// The certificates of the path being validated are registered ahead of the configured
		// trusted certificates, so they act as trust anchors for the signer.
		newTrusted.registerCertificateProvider(new CollectionCertificateProvider(
				certificatePath.getPath()));
		newTrusted.registerCertificateProvider(trusted);
		myParams.setTrustedCerts(newTrusted);

		CompositeCertificateProvider newAdditional = new CompositeCertificateProvider();
		newAdditional
				.registerCertificateProvider(new CollectionCertificateProvider(
						additionalCertificates));
		// Additional certificates from the response are consulted before those already configured.
		newAdditional.registerCertificateProvider(myParams
				.getAdditionalCerts());
		myParams.setAdditionalCerts(newAdditional);

		IVSCertificate certificateState = ValidationContext
				.get()
				.getCertificateValidator()
				.validate(signerCertificate,
						myParams);
		// A null certificate state from the validator leaves the earlier state unchanged.
		if (certificateState != null) {
			state.setCertificateState(certificateState);
		}
		// Every critical extension other than the two handled here invalidates the state once per
		// extension identifier.
		criticalExtensions = new HashSet<String>();
		if (ocspResponse.getCriticalExtensionOIDs() != null) {
			criticalExtensions.addAll(ocspResponse.getCriticalExtensionOIDs());
		}
		// extensions we know how to handle
		criticalExtensions.remove("1.3.6.1.5.5.7.48.1.6");
		// This is the <id-isismtt-at-certHash> extension read by getCertHash.
		criticalExtensions.remove("1.3.36.8.3.13");

		if (!criticalExtensions.isEmpty()) {
			for (String extensionId : criticalExtensions) {
				Log
						.log(Level.DEBUG,
								"ocsp response contains unkown critical extensions");
				state
						.invalidate(CommonValidationMessages
								.ERROR_UNPROCESSED_CRITICAL_EXTENSION(extensionId));
			}
		}
	}
}
