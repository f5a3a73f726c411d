/*
 * Decides a certificate's revocation status from OCSP during a validation run. validateCertificate
 * first applies the configured OCSP depth. It then evaluates OCSP responses carried in the
 * extended validation data. Only when those leave the result undefined does it build requests, ask
 * the cache, and query each responder URL from the certificate plus an optional default URL. Every
 * response becomes a VSOCSPRequest state: validateResponse checks its signature and signer
 * certificate when verifyResult is set, then checkCertificateStatus checks freshness and
 * dispatches to the good, revoked or unknown handlers. Cache, depth and signing data are fields
 * read on each call; timeouts and the SSL context live in the shared OCSPClient.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.X509SignatureValidator;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.certificate.TrustBaseTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.RootCertificateProvider;
import de.obvara.security.certificate.provider.standard.StandardCertificateProviderTools;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.security.ocsp.common.OCSPResponse;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.security.oid.OIDTools;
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
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.collection.ReverseListIterator;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayOutputStream;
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
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.isismtt.ocsp.CertHash;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * A simple OCSP verification service implementation.
 */
public class CommonPKIOCSPService implements IOCSPService {

	private static final Logger Log = PACKAGE.Log;
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * JCA provider name for Bouncy Castle, used for the SHA-1 digest in createCertificateID and
	 * for the content signer of signed requests. If the provider is not registered, CertID
	 * creation fails with NoSuchProviderException.
	 */
	private static final String PROVIDER = "BC";

	/**
	 * Responder asked after the certificate's own OCSP URLs in validateCertificate; null adds no
	 * extra URL.
	 */
	private String defaultURL;

	/**
	 * Only setRequestSignatureData turns this on, together with the key, algorithm and
	 * certificates that createRequest needs for a signed request; while false no signed request is
	 * built.
	 */
	private boolean signRequest = false;

	/*
	 * The signature algorithm used for signing an OCSP request.
	 */
	private String signatureAlgorithm;

	/*
	 * The private key used to create a signed OCSP request.
	 */
	private PrivateKey privateKey;

	/*
	 * The informal signer name and certificates used for signing an OCSP request.
	 */
	private IX509PublicKeyCertificate[] certsForSigning;

	/*
	 * Verify the OCSP response if possible.
	 */
	private boolean verifyResult = true;

	/**
	 * Optional; when null, checkOcspByURLs neither looks up nor stores responses.
	 */
	private IOCSPCache cache;

	/*
	 * Warn if no OCSP location is available in a certificates AIA extension
	 * (warning) or an OCSP related message of type "info" is issued (info).
	 */
	private boolean warnOnNoURL = true;

	/**
	 * Performs the HTTP exchange; the timeout and SSL context accessors of this class read and
	 * write this client directly.
	 */
	private OCSPClient client = new OCSPClient();

	/*
	 * The time in millisecond an I am willing to accept an OCSP response that
	 * does not contain nextUpdate information.
	 */
	private long defaultAcceptPeriod = 10000L;

	/**
	 * Null, or any value other than EE_ONLY and EE_CHAIN, disables the depth check in
	 * validateCertificate, so OCSP runs for every certificate.
	 */
	private OCSPDepth ocspDepth;

	public CommonPKIOCSPService() {
		super();
	}

	/**
	 * 
	 * @param singleResult
	 * @param response
	 * @param certificatePath
	 * @param request
	 * @param parameters
	 */
	protected void checkCertificate(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest request, IValidationParameters parameters) {
		// Dispatches on the status code as the single result reports it: 1 is handled as good, 2
		// as revoked, and 0 or any other value as unknown, matching the log texts.
		switch (singleResult.getStatus()) {
		case 1:
			Log.log(Level.FINER, "certificate status: valid");
			checkCertificateGood(singleResult, response, certificatePath,
					request, parameters);
			break;
		case 2:
			Log.log(Level.FINER, "certificate status: revoked");
			checkCertificateRevoked(singleResult, response, certificatePath,
					request, parameters);
			break;
		case 0:
			Log.log(Level.FINER, "certificate status: unknown");
			checkCertificateUnknown(singleResult, response, certificatePath,
					request, parameters);
			break;
		default:
			Log.log(Level.FINER, "certificate status: <unknown state>");
			checkCertificateUnknown(singleResult, response, certificatePath,
					request, parameters);
		}
	}

	/**
	 * Check OCSP response in status "good".
	 * 
	 * @param singleResult
	 * @param response
	 * @param certificatePath
	 * @param request
	 * @param parameters
	 */
	protected void checkCertificateGood(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest request, IValidationParameters parameters) {
		// The state is raised to valid before the positive-statement check; an exception in the
		// hash check below only adds an error message and does not undo this step.
		request.setRevocationState(Msg
				.getString("CommonPKIOCSPService.RevocationStateGood"));
		request.increaseState(IValidationState.STATE_VALID);
		boolean positiveStatement = false;
		try {
			// The CertHash is looked for first in the single response's extensions. One found only
			// among the response-level extensions is still used, but a warning is recorded.
			CertHash certHash = getCertHash(singleResult);
			if (certHash == null) {
				certHash = getCertHash(response);
				if (certHash != null) {
					request
							.addMessage(ValidationMessage
									.createWarning(Msg
											.getString("CommonPKIOCSPService.PositiveStatementInWrongPlace")));
				}
			}
			// positiveStatement stays false when no CertHash exists or the hash check throws,
			// which sends control into the archive cutoff branch.
			if (certHash != null) {
				// calculate
				positiveStatement = isCertHash(singleResult.getCertificate(),
						certHash);
			}
		} catch (IOException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
			request
					.addMessage(ValidationMessage.createError(e
							.getLocalizedMessage(), e));
		} catch (GeneralSecurityException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
			request
					.addMessage(ValidationMessage.createError(e
							.getLocalizedMessage(), e));
		}
		if (positiveStatement) {
			request
					.addMessage(ValidationMessage.createInfo(Msg
							.getString("CommonPKIOCSPService.PositiveStatement")));
			request.setPositiveStatement(true);
		} else {
			responseNoPositiveStatement(singleResult, response,
					certificatePath, request, parameters);
			// Without a positive statement, the cutoff decides reliability: a cutoff later than
			// the certificate's notAfter means the certificate had expired before the cutoff.
			// Example: with a five year retention and no archiveCutoff in the response, a
			// certificate that expired six years before producedAt gets the warning, while one
			// that expired four years before does not.
			Date certificateValidUntil = singleResult.getCertificate()
					.getNotAfter();
			Date cutoff = getCutoff(singleResult, response, certificatePath);
			request.setArchiveCutoff(cutoff);
			if (cutoff.after(certificateValidUntil)) {
				responseAfterCutoff(singleResult, response, certificatePath,
						request, parameters);
			}
		}
	}

	/**
	 * Check OCSP response in status "revoked".
	 * 
	 * @param singleResult
	 * @param response
	 * @param certificatePath
	 * @param request
	 * @param parameters
	 */
	protected void checkCertificateRevoked(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest request, IValidationParameters parameters) {

		// Revocation counts only when the time under test is strictly after the revocation time.
		// At or before that time the certificate was still in force, so the good path runs,
		// including the positive-statement and cutoff checks.
		Date revoked = singleResult.getRevocationTime();
		if (parameters.getDateToTest().after(revoked)) {
			request
					.setRevocationState(Msg
							.getString("CommonPKIOCSPService.RevocationStateRevoked"));
			request.setRevocationDate(revoked);
			request.setRevocationReason(singleResult.getRevocationReason());
			request.increaseState(IValidationState.STATE_INVALID);
			request
					.addMessage(ValidationMessage.createError(Msg
							.getString("CommonPKIOCSPService.MessageCertificateRevoked")));
		} else {
			// revocation date does not matter, check the rest
			checkCertificateGood(singleResult, response, certificatePath,
					request, parameters);
		}
	}

	/**
	 * The OCSP response contains a certificate reference.
	 * 
	 * @param request
	 * @param response
	 * @param certificate
	 * @param certificatePath
	 * @param parameters
	 * @param status
	 */
	protected boolean checkCertificateStatus(VSOCSPRequest request,
			IOCSPResponse response, IX509Certificate certificate,
			IX509CertificatePath certificatePath,
			IValidationParameters parameters, int status) {
		// Returns true only for a successful, fresh response whose single status was then
		// evaluated, whether good, revoked or unknown. Every other path marks the request unknown
		// or invalid and returns false, which callers treat as no definitive answer from this
		// responder.
		if (response == null) {
			Log.log(Level.WARNING, "response status unknown");
			request.increaseState(IValidationState.STATE_UNKNOWN);
			return false;
		}
		if (status == OCSPResp.SUCCESSFUL) {
			Log.log(Level.FINE, "response status: " + status + " (successful)");
			request.setResult(Msg
					.getString("CommonPKIOCSPService.MessageSuccessful"));

			IOCSPSingleResult singleResult = response.getSingleResult(
					certificate, certificatePath.getIssuerCertificate(
							certificate));
			// A response without nextUpdate is treated as fresh for defaultAcceptPeriod
			// milliseconds after producedAt; a period of -1 or less skips this, so such a response
			// is never too old. Example: with the default 10000 ms, a response produced at T is
			// too old when tested at T plus 15 seconds and passes at T plus 5 seconds.
			Date nextUpdate = singleResult.getNextUpdate();
			if ((nextUpdate == null) && (getDefaultAcceptPeriod() > -1)) {
				nextUpdate = new Date(response.getProducedAt().getTime()
						+ getDefaultAcceptPeriod());
			}
			Date validationTime = parameters.getDateToTest();
			// Freshness is judged against the validation time from the parameters, not the current
			// clock.
			if ((nextUpdate != null) && nextUpdate.before(validationTime)) {
				Log.log(Level.FINER, "ocsp response too old");
				request
						.invalidate(ValidationMessage.createError(Msg
								.getString("CommonPKIOCSPService.ResponseTooOld")));
				return false;
			}

			checkCertificate(singleResult, response, certificatePath, request,
					parameters);
			return true;
		}

		// The non-successful codes differ only in the result message; each one leaves the request
		// in the unknown state.
		if (status == OCSPResp.MALFORMED_REQUEST) {
			Log.log(Level.WARNING, "response status: " + status
					+ " (malformed request)");
			request
					.setResult(Msg
							.getString("CommonPKIOCSPService.MessageMalformedRequest"));
			request.increaseState(IValidationState.STATE_UNKNOWN);
		} else if (status == OCSPResp.INTERNAL_ERROR) {
			Log.log(Level.WARNING, "response status: " + status
					+ " (internal error)");
			request.setResult(Msg
					.getString("CommonPKIOCSPService.MessageInternalError"));
			request.increaseState(IValidationState.STATE_UNKNOWN);
		} else if (status == OCSPResp.TRY_LATER) {
			Log.log(Level.WARNING, "response status: " + status
					+ " (try later)");
			request.setResult(Msg
					.getString("CommonPKIOCSPService.MessageTryLater"));
			request.increaseState(IValidationState.STATE_UNKNOWN);
		} else if (status == OCSPResp.SIG_REQUIRED) {
			Log.log(Level.WARNING, "response status: " + status
					+ " (sig required)");
			request.setResult(Msg
					.getString("CommonPKIOCSPService.MessageSignatureRequired"));
			request.increaseState(IValidationState.STATE_UNKNOWN);
		} else if (status == OCSPResp.UNAUTHORIZED) {
			Log.log(Level.WARNING, "response status: " + status
					+ " (unauthorized)");
			request.setResult(Msg
					.getString("CommonPKIOCSPService.MessageUnauthorized"));
			request.increaseState(IValidationState.STATE_UNKNOWN);
		} else {
			Log.log(Level.WARNING, "response status unknown");
			request.setResult(Msg
					.getString("CommonPKIOCSPService.MessageUnknown"));
			request.increaseState(IValidationState.STATE_UNKNOWN);
		}
		return false;
	}

	/**
	 * Check OCSP response in status "unknown".
	 * 
	 * @param singleResult
	 * @param response
	 * @param certificatePath
	 * @param request
	 * @param parameters
	 */
	protected void checkCertificateUnknown(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest request, IValidationParameters parameters) {
		request
				.setRevocationState(Msg
						.getString("CommonPKIOCSPService.RevocationStateUnknown"));
		// An unknown status neither invalidates the request nor sets a revocation date; it only
		// raises the state to unknown.
		request.increaseState(IValidationState.STATE_UNKNOWN);
	}

	/**
	 * 
	 * @param ocspURLs
	 * @param certificate
	 * @param certificatePath
	 * @return VSOCSP
	 */
	protected VSOCSP checkOcspByURLs(List ocspURLs,
			IX509Certificate certificate, IX509CertificatePath certificatePath,
			IValidationParameters parameters) {
		VSOCSP ocsp = new VSOCSP();
		// With no URL, the result carries just a warning or info; without an issuer certificate it
		// carries an error, because the CertID needs the issuer's name and key.
		if (ocspURLs.size() == 0) {
			String message = Msg
					.getString("CommonPKIOCSPService.WarningNoOCSPURLFound");
			if (isWarnOnNoURL()) {
				ocsp.addMessage(ValidationMessage.createWarning(message));
			} else {
				ocsp.addMessage(ValidationMessage.createInfo(message));
			}
			return ocsp;
		}
		IX509PublicKeyCertificate issuerCert = null;
		if (certificatePath != null) {
			issuerCert = certificatePath.getIssuerCertificate(certificate);
		}
		if (issuerCert == null) {
			Log
					.log(Level.FINER,
							"issuer certificate not available for OCSP request generation");
			ocsp
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("CommonPKIOCSPService.IssuerCertificateNotAvailable")));
			return ocsp;
		}

		// The unsigned request is always built. The signed one is built only when signing data is
		// configured, and is sent only after a responder answers SIG_REQUIRED. A failure building
		// either request ends the method before any URL is tried.
		OCSPReq ocspRequest = null;
		OCSPReq ocspRequestSigned = null;
		try {

			ocspRequest = createRequest(certificate, issuerCert, false);

			if (isSignRequest()) {
				ocspRequestSigned = createRequest(certificate, issuerCert, true);
			}
		} catch (NoSuchProviderException e) {
			Log.log(Level.FINER, e.getMessage(), e);
			ocsp.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return ocsp;
		} catch (OCSPException e) {
			Log.log(Level.FINER, e.getMessage(), e);
			ocsp.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return ocsp;
		}
		// Each URL gets its own VSOCSPRequest in the result, and the loop has no early exit, so
		// every listed responder is processed.
		Iterator ocspIt = ocspURLs.iterator();
		while (ocspIt.hasNext()) {
			boolean addToResult = false;
			String ocspURL = (String) ocspIt.next();
			VSOCSPRequest requestPart = new VSOCSPRequest(0);
			requestPart.setUrl(ocspURL);
			requestPart.setOrigin(Origin.url(ocspURL));
			// Starts at 0, the value RFC 6960 gives "successful" (OCSPResp.SUCCESSFUL),
			// so a response taken from the cache counts as successful without a status of its own.
			int responseStatus = 0;
			BasicOCSPResp response = null;
			// A cache hit skips the network. The lookup is keyed by certificate, issuer, URL and
			// validation time, and a hit keeps responseStatus at SUCCESSFUL.
			if (getCache() != null) {
				// check cache
				response = getCache().lookupResponse(certificate, issuerCert,
						ocspURL, parameters.getDateToTest());
			}
			if (response == null) {
				OCSPResp ocspResponse = getResponse(ocspRequest, ocspURL,
						requestPart);
				// A responder demanding a signature gets a second request with the signed form;
				// the status of that second answer is what is kept.
				if ((ocspResponse != null)
						&& (ocspResponse.getStatus() == OCSPResp.SIG_REQUIRED)) {
					Log
							.log(Level.FINER,
									"signature required, resending signed request");
					// just try again with signature
					ocspResponse = getResponse(ocspRequestSigned, ocspURL,
							requestPart);
				}
				if (ocspResponse != null) {
					try {
						// A failure decoding the response body leaves response null and
						// invalidates this request; the outer status read below is still kept.
						response = (BasicOCSPResp) ocspResponse
								.getResponseObject();
					} catch (OCSPException e) {
						// cannot raise, so stay with null
						requestPart
								.invalidate(CommonValidationMessages
										.ERROR_CERTIFICATE(e));
					}
					responseStatus = ocspResponse.getStatus();
					// Only successful responses are cached, so error statuses are asked for again
					// on the next validation.
					if ((getCache() != null)
							&& (responseStatus == OCSPResp.SUCCESSFUL)) {
						// put successful responses in cache
						getCache().cacheResponse(certificate, issuerCert,
								ocspURL, response);
					}
				}
			}
			// validate response for this certificate
			if (response != null) {
				OCSPResponse ocspResponse = new OCSPResponse(response);
				requestPart.setResponse(ocspResponse);
				// A response that does not cover this certificate is not evaluated. Only a
				// non-successful status is still passed to checkCertificateStatus, so its error
				// message appears in the request.
				if (ocspResponse.hasStatusOfCertificate(certificate,
						issuerCert)) {
					// fullyValid combines the request's validity before and after signature
					// verification; with verifyResult off, only the earlier state counts.
					boolean fullyValid = requestPart.isValid();
					if (isVerifyResult()) {
						validateResponse(certificate, certificatePath,
								response, requestPart, parameters);
						fullyValid = fullyValid && requestPart.isValid();
					}
					if (fullyValid
							&& checkCertificateStatus(requestPart,
									ocspResponse, certificate,
									certificatePath, parameters,
									responseStatus)) {
						// we have a valid and signed response, we do not have to
						// query other responders
						addToResult = true;
					}
				} else {
					if (responseStatus != OCSPResp.SUCCESSFUL) {
						checkCertificateStatus(requestPart, ocspResponse,
								certificate, certificatePath, parameters,
								responseStatus);
					}
				}
			}
			// Requests without a definitive, verified answer stay in the result but drop to info
			// severity. Only a request that passed every check keeps its own severity.
			if (!addToResult) {
				requestPart.setSeverity(IValidationState.SEVERITY_INFO);
			}
			ocsp.addRequestState(requestPart);
		}
		return ocsp;
	}

	/**
	 * 
	 * @param certificate
	 * @param certificatePath
	 * @return VSOCSP
	 */
	protected VSOCSP checkOcspByValidationData(IX509Certificate certificate,
			IX509CertificatePath certificatePath,
			IValidationParameters parameters) {
		VSOCSP ocsp = new VSOCSP();

		// Uses only OCSP responses already carried in the extended validation data; with none, an
		// empty VSOCSP is returned.
		IExtendedValidationData validationData = parameters
				.getExtendedValidationData();
		if (validationData == null) {
			return ocsp;
		}
		IOCSPResponse[] responses = validationData.getOCSPResponses().toArray(IOCSPResponse[]::new);
		if (responses.length == 0) {
			return ocsp;
		}
		// issuerCert stays null without a path and is passed as it is to getSingleResult.
		IX509PublicKeyCertificate issuerCert = null;
		if (certificatePath != null) {
			issuerCert = certificatePath.getIssuerCertificate(certificate);
		}
		for (int i = 0; i < responses.length; i++) {
			IOCSPResponse response = responses[i];
			IOCSPSingleResult singleResult = response.getSingleResult(
					certificate, issuerCert);
			// Responses with no single result for this certificate add no request state.
			if (singleResult != null) {
				boolean addToResult = false;
				VSOCSPRequest requestPart = new VSOCSPRequest(response, 0);
				requestPart.setUrl(Msg
						.getString("CommonPKIOCSPService.EmbeddedOCSPResponse"));
				requestPart.setOrigin(Origin.embedded());
				// Stays true when verifyResult is off, so an embedded response is then used
				// without signature verification. An IO failure decoding it invalidates the
				// request part.
				boolean signedResponse = true;
				if (isVerifyResult()) {
					try {
						BasicOCSPResp basicResponse = createBasicOCSPResp(response);
						validateResponse(certificate, certificatePath,
								basicResponse, requestPart, parameters);
						signedResponse = requestPart.isValid();
					} catch (IOException e) {
						requestPart.invalidate(CommonValidationMessages
								.ERROR_IO(e));
					}
				}
				boolean validResponse = signedResponse;
				if (validResponse) {
					// Embedded responses carry no outer response status of their own, so they are
					// checked as SUCCESSFUL.
					validResponse = checkCertificateStatus(requestPart,
							response, certificate, certificatePath, parameters,
							OCSPResp.SUCCESSFUL);
				}
				if (validResponse) {
					// we have a valid and signed response, we do not have to
					// query other responders
					addToResult = true;
				}
				if (!addToResult) {
					requestPart.setSeverity(IValidationState.SEVERITY_INFO);
				}
				ocsp.addRequestState(requestPart);
			}
		}
		return ocsp;
	}
	
	protected BasicOCSPResp createBasicOCSPResp(IOCSPResponse ocspResponse) throws IOException {
		// Re-parses the response's encoding into Bouncy Castle's BasicOCSPResp, the form
		// validateResponse takes.
		BasicOCSPResponse basicOcspResponse = BasicOCSPResponse.getInstance(new ASN1InputStream(
				ocspResponse.getEncoded()).readObject());
		return new BasicOCSPResp(basicOcspResponse);
	}

	/**
	 * Create the CertificateID of the certificate.
	 * 
	 * @param certificate
	 * @param issuerCert
	 * @return CertificateID
	 * @throws NoSuchProviderException
	 * @throws OCSPException
	 */
	protected CertificateID createCertificateID(
			IX509Certificate certificate, IX509PublicKeyCertificate issuerCert)
			throws NoSuchProviderException, OCSPException {
		String digestOID = "1.3.14.3.2.26"; // SHA1
		String provider = PROVIDER;
		try {
			// The digest is resolved by OID through the Bouncy Castle provider. The same object
			// serves both hashes, because digest() resets it after each use.
			MessageDigest dig = MessageDigest.getInstance(digestOID, provider);
			AlgorithmIdentifier aid = new AlgorithmIdentifier(
					new ASN1ObjectIdentifier(digestOID), DERNull.INSTANCE);
			// issuerNameHash is taken over the DER encoding of the issuer certificate's subject
			// name, which is the certificate's issuer field that the CertID identifies.
			dig.update(issuerCert.getSubjectX500Principal().getEncoded());
			ASN1OctetString issuerNameHash = new DEROctetString(dig.digest());
			// issuerKeyHash
			byte[] encKey;
			SubjectPublicKeyInfo info;
			PublicKey pubKey = issuerCert.getPublicKey();
			// The key hash covers only the public key value inside SubjectPublicKeyInfo, not its
			// algorithm identifier, so the key is parsed out and re-encoded before hashing.
			info = SubjectPublicKeyInfo.getInstance(new ASN1InputStream(
					pubKey.getEncoded()).readObject());
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			ASN1OutputStream aOut = ASN1OutputStream.create(bOut);
			aOut.writeObject(info.parsePublicKey());
			encKey = bOut.toByteArray();

			dig.update(encKey);
			ASN1OctetString issuerKeyHash = new DEROctetString(dig.digest());
			// The serial number plus both hashes form the CertID that a response is matched
			// against.
			ASN1Integer serialNumber = new ASN1Integer(certificate
					.getSerialNumber());
			CertID id = new CertID(aid, issuerNameHash, issuerKeyHash,
					serialNumber);
			return new CertificateID(id);
		} catch (NoSuchAlgorithmException e) {
			throw new OCSPException("problem creating ID: " + e, e);
		} catch (IOException e) {
			throw new OCSPException("problem creating ID: " + e, e);
		}
	}

	/**
	 * 
	 * @param certificate
	 * @param issuerCert
	 * @param withSignature
	 * @return OCSPReq
	 * @throws NoSuchProviderException
	 * @throws OCSPException
	 */
	protected OCSPReq createRequest(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCert, boolean withSignature)
			throws NoSuchProviderException, OCSPException {
		OCSPReqBuilder gen = new OCSPReqBuilder();

		// Each request carries exactly one CertID, for the certificate being validated.
		gen.addRequest(createCertificateID(certificate, issuerCert));

		// The signed path needs setRequestSignatureData first: certsForSigning[0] supplies the
		// requestor name, and all signing certificates are attached to the request.
		if (withSignature) {
			gen.setRequestorName(X500Name.getInstance(certsForSigning[0].getSubjectX500Principal().getEncoded()));
			try {
				return gen.build(new JcaContentSignerBuilder(signatureAlgorithm).setProvider(PROVIDER)
						.build(privateKey), CertificateTools.toCertificateHolders(certsForSigning));
			} catch (CertificateException | OperatorCreationException | IOException e) {
				// The empty message leaves all detail to the wrapped cause.
				throw new OCSPException("", e);
			}
		}

		return gen.build();
	}

	public IOCSPCache getCache() {
		return cache;
	}

	protected CertHash getCertHash(X509Extension extension) throws IOException {
		// Reads extension 1.3.36.8.3.13 as a CertHash from any X509Extension holder; here that
		// means single results and whole responses.
		return CertHash.getInstance(CertificateTools.getExtensionValue(
				extension, "1.3.36.8.3.13"));
	}

	public int getConnectTimeout() {
		return client.getConnectTimeout();
	}

	/**
	 * @param singleResult
	 * @param response
	 * @param certificatePath
	 * @return Date
	 */
	protected Date getCutoff(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath certificatePath) {
		// An archiveCutoff stated in the response wins. Otherwise the cutoff is producedAt minus
		// the trust base's retention period in years: retention 30 gives producedAt less 30 years,
		// and with no trust base the period is 0, so the cutoff equals producedAt.
		Date archiveCutoff = response.getArchiveCutoff();
		if (archiveCutoff != null) {
			return archiveCutoff;
		}
		int retentionPeriod = getRetentionPeriod(certificatePath);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(response.getProducedAt());
		gc.add(Calendar.YEAR, -retentionPeriod);
		return gc.getTime();
	}

	public long getDefaultAcceptPeriod() {
		return defaultAcceptPeriod;
	}

	public String getDefaultURL() {
		return defaultURL;
	}

	/**
	 * Return the error message from the associated error stream of the
	 * HttpURLConnection.
	 * 
	 * @param conn
	 * @return String
	 */
	protected String getErrorMessage(HttpURLConnection conn) {
		// Builds the text as message(errorBody), for example "Bad Request(details)". An unreadable
		// status line gives an empty prefix, and with no error stream only the message is
		// returned, without parentheses.
		String message = null;
		try {
			message = conn.getResponseMessage();
		} catch (IOException e1) {
			// ignore
		}
		if (message == null)
			message = "";
		InputStream err = conn.getErrorStream();
		if (err == null)
			return message;
		StringWriter out = new StringWriter();
		try {
			// The body is decoded with the platform default charset, one character at a time. A
			// read error keeps the text read so far, and the stream is closed in finally either
			// way.
			InputStreamReader reader = new InputStreamReader(err);
			int ch = reader.read();
			while (ch != -1) {
				out.write(ch);
				ch = reader.read();
			}
		} catch (IOException e) {
			// ignore
		} finally {
			StreamTools.close(err);
		}
		return message + "(" + out.toString() + ")";
	}

	public OCSPDepth getOcspDepth() {
		return ocspDepth;
	}

	public int getReadTimeout() {
		return client.getReadTimeout();
	}

	private OCSPResp getResponse(OCSPReq request, String ocspURL,
			VSOCSPRequest state) {
		try {
			// The client's OCSPException is this package's own type, not Bouncy Castle's. It
			// becomes a warning on the request instead of propagating; both it and a null response
			// mark the request unknown and return null.
			OCSPResp response = client.sendRequest(request, ocspURL);
			if (response != null) {
				return response;
			} else {
				state.increaseState(IValidationState.STATE_UNKNOWN);
				return null;
			}
		} catch (de.obvara.security.app.validation.commonpki.OCSPException e) {
			// catch the messages from the client
			state.addMessage(ValidationMessage.createWarning(
				e.getMessage()
					));
			state.increaseState(IValidationState.STATE_UNKNOWN);
			return null;
		}
	}

	/**
	 * @param path
	 * @return the retention period in years imposed by the trust base
	 */
	protected int getRetentionPeriod(IX509CertificatePath path) {
		// The trust base type sets the years: "DE/accredited" gives 30, any other non-null type
		// gives 5, and no trust base or a null type gives 0.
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
		// Without a trust base, the retention period is 0.
		return 0;
	}

	public SSLContext getSslContext() {
		return client.getSslContext();
	}

	protected ITrustBase getTrustBase(IX509CertificatePath path) {
		// the trust base is taken from the stored root certificate found in the path
		IX509Certificate previous = null;
		// Walks the path in reverse, and each stored root found overwrites the previous one, so
		// the certificate kept is the match nearest the start of getPath().
		Iterator it = new ReverseListIterator(path.getPath());
		while (it.hasNext()) {
			IX509Certificate current = (IX509Certificate) it.next();
			IX509Certificate root = StandardCertificateProviderTools
					.lookupStoredCertificate(RootCertificateProvider.get(),
							current);
			if (root != null) {
				previous = root;
			}
		}
		if (previous == null) {
			return null;
		}
		// The trust base is an attribute of the provider that stored the root; a provider without
		// attribute support yields null.
		if (previous.getCertificateProvider() instanceof IAttributeSupport) {
			return (ITrustBase) ((IAttributeSupport) previous
					.getCertificateProvider())
					.getAttribute(TrustBaseTools.ATTR_TRUSTBASE);
		}
		return null;
	}

	/**
	 * @param singleResult
	 * @param response
	 * @return true, if a positive statement can be verified
	 */
	public boolean hasPositiveStatement(IOCSPSingleResult singleResult,
			IOCSPResponse response) {
		// Runs the same check as isCertHash, falling back from the single result to the response
		// without adding a warning. Any IO or security failure is logged and yields false instead
		// of throwing.
		try {
			CertHash hash = getCertHash(singleResult);
			if (hash == null) {
				hash = getCertHash(response);
				if (hash == null) {
					return false;
				}
			}
			// The hash algorithm comes from the CertHash itself; an OID with no known digest name
			// ends in NoSuchAlgorithmException, which is caught below.
			String oid = hash.getHashAlgorithm().getAlgorithm().getId();
			IDigest storedDigest = DigestTools.createDigest(OIDTools
					.getDigestAlgorithmName(oid), hash.getCertificateHash());

			String digesterId = OIDTools.getDigestAlgorithmName(oid);
			if (digesterId == null) {
				throw new NoSuchAlgorithmException(oid);
			}
			return storedDigest.equals(DigestTools.createDigester(digesterId)
					.digest(singleResult.getCertificate().getEncoded()));
		} catch (IOException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
		}
		return false;
	}

	protected boolean isCertHash(IX509Certificate certificate, CertHash certHash)
			throws GeneralSecurityException {
		// True when the stored hash equals a fresh digest of the certificate's full encoding,
		// using the algorithm the CertHash names; an unknown algorithm throws
		// NoSuchAlgorithmException to the caller.
		String checkDigestId = certHash.getHashAlgorithm().getAlgorithm()
				.getId();
		IDigest storedHash = DigestTools.createDigest(OIDTools
				.getDigestAlgorithmName(checkDigestId), certHash
				.getCertificateHash());
		String digesterId = OIDTools.getDigestAlgorithmName(checkDigestId);
		if (digesterId == null) {
			throw new NoSuchAlgorithmException(checkDigestId);
		}
		return storedHash.equals(DigestTools.createDigester(digesterId)
				.digest(certificate.getEncoded()));
	}

	public boolean isSignRequest() {
		return signRequest;
	}

	public boolean isVerifyResult() {
		return verifyResult;
	}

	public boolean isWarnOnNoURL() {
		return warnOnNoURL;
	}

	/**
	 * @param singleResults
	 * @param response
	 * @param certificatePath
	 * @param request
	 */
	protected void responseAfterCutoff(IOCSPSingleResult singleResults,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest request, IValidationParameters parameters) {
		// Reached from checkCertificateGood when the cutoff lies after notAfter. It only adds a
		// warning and leaves the validation state unchanged, so subclasses can override it to
		// react more strictly.
		String message = Msg
				.getString("CommonPKIOCSPService.NoReliableInformation");
		request.addMessage(ValidationMessage.createWarning(message));
	}

	/**
	 * @param singleResults
	 * @param response
	 * @param certificatePath
	 * @param request
	 */
	protected void responseNoPositiveStatement(
			IOCSPSingleResult singleResults, IOCSPResponse response,
			IX509CertificatePath certificatePath, VSOCSPRequest request,
			IValidationParameters parameters) {
		// Adds only an info message; the state set earlier stays as it is.
		String message = Msg
				.getString("CommonPKIOCSPService.NoPositiveStatement");
		request.addMessage(ValidationMessage.createInfo(message));
	}

	public void setCache(IOCSPCache cache) {
		this.cache = cache;
	}

	public void setConnectTimeout(int connectTimeout) {
		client.setConnectTimeout(connectTimeout);
	}

	/**
	 * Value in milliseconds; -1 or less disables the assumed validity for responses without
	 * nextUpdate.
	 */
	public void setDefaultAcceptPeriod(long defaultAcceptPeriod) {
		this.defaultAcceptPeriod = defaultAcceptPeriod;
	}

	public void setDefaultURL(String defaultURL) {
		this.defaultURL = defaultURL;
	}

	public void setOcspDepth(OCSPDepth ocspDepth) {
		this.ocspDepth = ocspDepth;
	}

	public void setReadTimeout(int readTimeout) {
		client.setReadTimeout(readTimeout);
	}

	public void setRequestSignatureData(String signatureAlgorithm,
			PrivateKey privateKey, IX509PublicKeyCertificate[] certsForSigning) {
		// Also turns signRequest on, so it must be called before validation if a responder may
		// demand signed requests; the array reference is stored as given.
		this.signatureAlgorithm = signatureAlgorithm;
		this.privateKey = privateKey;
		this.certsForSigning = certsForSigning;
		this.signRequest = true;
	}

	public void setSslContext(SSLContext sslContext) {
		client.setSslContext(sslContext);
	}

	public void setVerifyResult(boolean verifyResult) {
		this.verifyResult = verifyResult;
	}

	public void setWarnOnNoURL(boolean warnOnNoURL) {
		this.warnOnNoURL = warnOnNoURL;
	}

	/**
	 * The certificates embedded in an OCSP response as Java certificates.
	 */
	protected X509Certificate[] toJavaCerts(X509CertificateHolder[] certs)
			throws CertificateException {
		// Bouncy Castle holders are converted through the JCA converter, one by one in the same
		// order.
		X509Certificate[] answer = new X509Certificate[certs.length];
		JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
		for (int i = 0; i < certs.length; i++) {
			answer[i] = converter.getCertificate(certs[i]);
		}
		return answer;
	}

	protected X509Certificate[] toJavaCerts(IX509PublicKeyCertificate[] certs)
			throws CertificateException {
		X509Certificate[] answer = new X509Certificate[certs.length];
		for (int i = 0; i < certs.length; i++) {
			answer[i] = certs[i].toJavaCertificate();
		}
		return answer;
	}

	@Override
	public IVSOCSP validateCertificate(IX509Certificate certificate,
			IX509CertificatePath certificatePath,
			IValidationParameters parameters) {
		// EE_ONLY and EE_CHAIN skip OCSP above depth 1 and return VSOCSP(-1). EE_ONLY also skips a
		// depth-1 certificate that is not an end-user certificate; if that test throws
		// IOException, OCSP goes ahead.
		if ((getOcspDepth() == OCSPDepth.EE_ONLY)
				|| (getOcspDepth() == OCSPDepth.EE_CHAIN)) {
			// we don't need ocsp in this depth range
			if (parameters.getDepth() > 1) {
				return new VSOCSP(-1);
			} else {
				// we are at end entity level
				if (getOcspDepth() == OCSPDepth.EE_ONLY) {
					try {
						if (!CertificateTools.isEndUserCertificate(certificate)) {
							return new VSOCSP(-1);
						}
					} catch (IOException e) {
						// we could not decide - assume we need to do it, so go
						// on
					}
				}
			}
		}
		try {
			VSOCSP validationState = null;
			// use only valdiation data first, if this is not ok, we try all
			// ocsp responders and on all undefined, the certificate is
			// undefined!
			validationState = checkOcspByValidationData(certificate,
					certificatePath, parameters);
			// Any defined result from embedded responses is final; the network is used only when
			// they leave the result undefined.
			if (!validationState.isUndefined()) {
				return validationState;
			}
			// The embedded request states are kept and appended after the URL results, so they
			// still appear in the final report.
			List presetRequestStates = validationState.getRequestStates();
			List ocspURLs = CertificateTools.getOcspURLs(certificate);
			if (ocspURLs == null) {
				ocspURLs = new ArrayList();
			}
			// Copied so that appending the default URL does not change the list returned by
			// CertificateTools.
			ocspURLs = new ArrayList(ocspURLs);

			if (getDefaultURL() != null) {
				ocspURLs.add(getDefaultURL());
			}
			validationState = checkOcspByURLs(ocspURLs, certificate,
					certificatePath, parameters);
			// When no responder gave a definitive answer, the overall state is raised to unknown
			// and an info message explains why.
			if (validationState.isUndefined()) {
				validationState
						.increaseState(IValidationState.STATE_UNKNOWN);
				validationState
						.addMessage(ValidationMessage.createInfo(Msg
								.getString("CommonPKIOCSPService.ErrorNoValidOCSPResponse")));
			}
			if (presetRequestStates != null) {
				Iterator it = presetRequestStates.iterator();
				while (it.hasNext()) {
					IVSOCSPRequest request = (IVSOCSPRequest) it.next();
					validationState.addRequestState(request);
				}
			}
			return validationState;
		} catch (IOException e) {
			// An IOException here yields a state created with code 2 that carries the error
			// message.
			VSOCSP state = new VSOCSP(2);
			state.addMessage(ValidationMessage.createError(e
					.getLocalizedMessage(), e));
			return state;
		}
	}

	/**
	 * @param certificate
	 * @param certificatePath
	 * @param resp
	 * @param requestResult
	 * @param parameters
	 */
	protected void validateResponse(IX509Certificate certificate,
			IX509CertificatePath certificatePath, BasicOCSPResp resp,
			VSOCSPRequest requestResult, IValidationParameters parameters) {
		// A missing or empty signature invalidates the request at once, with no signer lookup.
		if ((resp.getSignature() == null) || (resp.getSignature().length == 0)) {
			String message = "ocsp response signature missing";
			Log.log(Level.FINER, message);
			requestResult
					.invalidate(ValidationMessage
							.createError(Msg
									.getString("CommonPKIOCSPService.ResponseSignatureMissing")));
			return;
		}
		IX509PublicKeyCertificate[] signerCert;
		try {
			// Signer candidates are the certificates embedded in the response. Without any, the
			// issuer of the checked certificate is assumed to sign directly; without an issuer,
			// nothing is left to verify against.
			X509Certificate[] x509Cert = toJavaCerts(resp.getCerts());
			if ((x509Cert == null) || (x509Cert.length == 0)) {
				// maybe we did not find certificates
				IX509PublicKeyCertificate issuerCertificate = certificatePath
						.getIssuerCertificate(certificate);

				if (issuerCertificate == null) {
					signerCert = null;
				} else {
					signerCert = new IX509PublicKeyCertificate[1];
					signerCert[0] = issuerCertificate;
				}
			} else {
				// wraps also an already existing instance
				signerCert = CertificateTools.wrapJavaCerts(x509Cert);
			}
		} catch (CertificateException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
			requestResult.invalidate(CommonValidationMessages
					.ERROR_CERTIFICATE(e));
			return;
		}

		if ((signerCert == null) || signerCert.length == 0) {
			String message = "ocsp response certificate missing";
			Log.log(Level.FINER, message);
			requestResult
					.invalidate(ValidationMessage
							.createError(Msg
									.getString("CommonPKIOCSPService.ResponseCertificatesMissing")));
			return;
		}
		// the signature verification result
		IVSSignature signatureState = null;
		// the signer certificate (must match the signature)

		X509SignatureValidator signatureValidator = X509SignatureValidator
				.createOCSPInstance();
		IX509PublicKeyCertificate signer = null;
		// The first candidate whose key verifies the signature becomes the signer; later
		// candidates are not tried.
		for (int i = 0; i < signerCert.length; i++) {
			IX509PublicKeyCertificate potentialSigner = signerCert[i];

			IVSSignature potentialSignatureState = signatureValidator.validate(new OCSPResponse(resp),
					potentialSigner);

			if (potentialSignatureState.isValid()) {
				signer = potentialSigner;
				signatureState = potentialSignatureState;
				break;
			}
		}
		if (signer == null) {
			String message = "ocsp response signer certificate missing";
			Log.log(Level.FINER, message);
			requestResult
					.invalidate(ValidationMessage
							.createError(Msg
									.getString("CommonPKIOCSPService.ResponseCertificatesMissing")));
			return;
		}
		if (signatureState != null) {
			requestResult.setSignatureState(signatureState);
		}

		List ancillaryCerts = new ArrayList(Arrays.asList(signerCert));
		ancillaryCerts.remove(signer);
		// The signer certificate is validated as of producedAt, for the OCSP signing key purpose.
		// This uses parameters obtained from ValidationParameters.copy, whose key purpose, date
		// and trusted certificates are reset here.
		Date producedAt = resp.getProducedAt();
		ValidationParameters signerParameters = ValidationParameters
				.copy(parameters);
		signerParameters.setKeyPurpose(EnumKeyPurpose.OCSP_SIGNING);
		signerParameters.setDateToTest(producedAt);

		ICertificateProvider trustedCertificates = signerParameters
				.getTrustedCerts();
		// add the ca of the certificate to be checked
		CompositeCertificateProvider certificateProvider = new CompositeCertificateProvider();
		// Certificates of the path being checked are registered before the configured trusted
		// ones, so a responder certificate issued by the same CA can chain up.
		certificateProvider.registerCertificateProvider(new CollectionCertificateProvider(certificatePath.getPath()));
		certificateProvider.registerCertificateProvider(trustedCertificates);
		signerParameters.setTrustedCerts(certificateProvider);
		IVSCertificate certificateState = ValidationContext.get()
				.getCertificateValidator().validate(signer, signerParameters);
		if (certificateState != null) {
			requestResult.setCertificateState(certificateState);
		}
		// The two OIDs below are tolerated as critical; the second is the CertHash extension that
		// getCertHash reads. Every other critical OID invalidates the request with its own
		// message.
		Set criticalExtensionOids = new HashSet();
		if (resp.getCriticalExtensionOIDs() != null) {
			criticalExtensionOids.addAll(OCSPTools.toOIDStrings(resp.getCriticalExtensionOIDs()));
		}
		criticalExtensionOids.remove("1.3.6.1.5.5.7.48.1.6");
		criticalExtensionOids
				.remove("1.3.36.8.3.13");
		if (!criticalExtensionOids.isEmpty()) {
			Iterator it = criticalExtensionOids.iterator();
			while (it.hasNext()) {
				String oid = (String) it.next();
				String message = "ocsp response contains unkown critical extensions";
				Log.log(Level.FINER, message);

				requestResult
						.invalidate(CommonValidationMessages
								.ERROR_UNPROCESSED_CRITICAL_EXTENSION(oid));
			}
			return;
		}
		return;
	}
}
