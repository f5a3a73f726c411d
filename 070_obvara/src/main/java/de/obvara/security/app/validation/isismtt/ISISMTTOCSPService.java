/*
 * Checks a certificate's revocation status over OCSP, first against responses embedded in the
 * extended validation data and then, if those leave the outcome undefined, by sending HTTP
 * requests to the certificate's OCSP URLs plus an optional default URL. validateCertificate drives
 * the flow. checkOcspByValidationData and checkOcspByURLs each build one VSOCSPRequest per
 * response or URL and, when verifyResult is on, check the response's signature and signer
 * certificate in validateResponse. checkCertificateStatus and checkCertificate then turn the
 * response and single-result status codes into validation states. Configuration lives in mutable
 * fields set through setters, and request signing works only after setRequestSignatureData has
 * supplied the key, algorithm and certificates. An optional cache serves and stores successful
 * responses.
 */
package de.obvara.security.app.validation.isismtt;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.X509SignatureValidator;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.security.ocsp.common.OCSPResponse;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSOCSP;
import de.obvara.security.standard.validation.VSOCSPRequest;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.standard.validation.isismtt.EnumOCSPDepth;
import de.obvara.security.standard.validation.isismtt.ocsp.IOCSPCache;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.stream.StreamTools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;

/**
 * The ISIS-MTT specific implementation of a service for ocsp validation.
 */
public class ISISMTTOCSPService implements IOCSPService {

	/**
	 * Connect timeout in milliseconds, set on each HTTP connection, so a responder that does not
	 * accept the connection within 5 seconds fails only that URL.
	 */
	public static final int HTTP_CONNECT_TIMEOUT = 5000;

	/**
	 * Read timeout in milliseconds for the response, applied per connection alongside the connect
	 * timeout.
	 */
	public static final int HTTP_READ_TIMEOUT = 5000;

	private static final Logger Log = PACKAGE.Log;

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Name of the Bouncy Castle security provider, used for the SHA-1 digest of the certificate
	 * ID, for signing requests and for converting response certificates.
	 */
	private static final String PROVIDER = "BC";

	/**
	 * Optional response cache; when null, every URL check goes to the network and nothing is
	 * stored.
	 */
	private IOCSPCache cache;

	/**
	 * Validator for the responder's certificate in validateResponse; it is called without a null
	 * check, so it must be set whenever verifyResult is on and a response reaches that step.
	 */
	private ICertificateValidator certificateValidator;

	/**
	 * Signer certificates for signed requests; the first one supplies the requestor name, and all
	 * of them go into the request's certificate chain.
	 */
	private IX509PublicKeyCertificate[] certsForSigning;

	/**
	 * Extra responder URL appended after the URLs taken from the certificate; null adds none.
	 */
	private String defaultURL;

	/**
	 * Limits which certificates are checked; only EE_ONLY and EE_CHAIN restrict anything, so null
	 * or any other value checks every certificate.
	 */
	private EnumOCSPDepth ocspDepth;

	private PrivateKey privateKey;

	private String signatureAlgorithm;

	/**
	 * Stays false until setRequestSignatureData is called; while false, only unsigned requests are
	 * created and a signature-required answer is not retried.
	 */
	private boolean signRequest = false;

	private SSLContext sslContext;

	/**
	 * When true, each response's signature, signer certificate, production time and critical
	 * extensions are checked before its status is used.
	 */
	private boolean verifyResult = true;

	/**
	 * Chooses warning or info severity for the message added when no OCSP URL is available.
	 */
	private boolean warnOnNoURL = true;

	public ISISMTTOCSPService() {
		super();
	}

	/**
	 * Check the ocsp single result <code>result</code> agains the status
	 * attached in this result.
	 * 
	 * @param result
	 * @param request
	 * @param parameters
	 */
	protected void checkCertificate(IOCSPSingleResult result,
			VSOCSPRequest request, IValidationParameters parameters) {
		// The positive-statement flag and archive cutoff are copied before the status branch, so
		// they are recorded whatever the status turns out to be.
		request.setPositiveStatement(result.hasPositiveStatement());
		request.setArchiveCutoff(result.getArchiveCutoff());
		// Status 1 is handled as good, 2 as revoked and 0 as unknown; any other value is also
		// handled as unknown, so an unexpected code never yields a valid state.
		switch (result.getStatus()) {
		case 1:
			Log.log(Level.FINER, "certificate status: valid");
			checkCertificateGood(result, request, parameters);
			break;
		case 2:
			Log.log(Level.FINER, "certificate status: revoked");
			checkCertificateRevoked(result, request, parameters);
			break;
		case 0:
			Log.log(Level.FINER, "certificate status: unknown");
			checkCertificateUnknown(result, request, parameters);
			break;
		default:
			Log.log(Level.FINER, "certificate status: <unknown state>");
			checkCertificateUnknown(result, request, parameters);
		}

	}

	/**
	 * Single result th certificate is valid.
	 * 
	 * @param result
	 * @param request
	 * @param parameters
	 */
	protected void checkCertificateGood(IOCSPSingleResult result,
			VSOCSPRequest request, IValidationParameters parameters) {
		// Also reached from checkCertificateRevoked when the revocation lies after the date to
		// test, so both paths record the same good state.
		request.setRevocationState(Msg
				.getString("ISISMTTOCSPService.RevocationStateGood"));
		request.increaseState(IValidationState.STATE_VALID);
	}

	/**
	 * Single result the certificate is revoked.
	 * 
	 * @param result
	 * @param request
	 * @param parameters
	 */
	protected void checkCertificateRevoked(IOCSPSingleResult result,
			VSOCSPRequest request, IValidationParameters parameters) {
		Date revocationTime = result.getRevocationTime();
		// Without a date to test, the check is made against the current time.
		Date dateToTest = parameters.getDateToTest();
		if (dateToTest == null) {
			dateToTest = new Date();
		}
		// The revocation counts only if the date to test is strictly after it; testing at exactly
		// the revocation time, or one day before it, is reported as good, since the certificate
		// was not yet revoked then.
		if (dateToTest.after(revocationTime)) {
			request.setRevocationState(Msg
					.getString("ISISMTTOCSPService.RevocationStateRevoked"));
			request.setRevocationDate(revocationTime);
			request.setRevocationReason(result.getRevocationReason());
			// The invalid state plus an error message mark the request as failed, while the
			// revocation date and reason are kept for display.
			request.increaseState(IValidationState.STATE_INVALID);
			request
					.addMessage(ValidationMessage.createError(Msg
							.getString("ISISMTTOCSPService.MessageCertificateRevoked")));
		} else {
			checkCertificateGood(result, request, parameters);
		}
	}

	/**
	 * Check the status attached to the certificate pair in response. Return
	 * <code>true</code> iff the state is "valid".
	 * 
	 * @param request
	 * @param response
	 * @param certificate
	 * @param issuerCertificate
	 * @param parameters
	 * @param status
	 * @return <code>true</code> iff the state is "valid".
	 */
	protected boolean checkCertificateStatus(VSOCSPRequest request,
			IOCSPResponse response, IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate,
			IValidationParameters parameters, int status) {
		// A missing response yields the unknown state and false, without recording any result
		// text.
		if (response == null) {
			Log.log(Level.WARNING, "response status unknown");
			request.increaseState(IValidationState.STATE_UNKNOWN);

			return false;
		}
		// Status values follow the OCSP response status codes: 0 successful, 1 malformed request,
		// 2 internal error, 3 try later, 5 signature required, 6 unauthorized. Only 0 goes on to
		// look up the single result for this certificate and issuer pair; every other value,
		// including the unassigned 4, sets an explanatory text and the unknown state.
		if (status == 0) {
			Log.log(Level.FINE, "response status: " + status + " (successful)");
			request.setResult(Msg
					.getString("ISISMTTOCSPService.MessageSuccessful"));
			// checkCertificate reads the single result without a null check; both callers pass
			// status 0 only when the response is known to hold this certificate's status.
			IOCSPSingleResult singleResult = response.getSingleResult(
					certificate, issuerCertificate);
			checkCertificate(singleResult, request, parameters);
		} else if (status == 1) {
			Log.log(Level.WARNING, "response status: " + status
					+ " (malformed request)");
			request.setResult(Msg
					.getString("ISISMTTOCSPService.MessageMalformedRequest"));
			request.increaseState(IValidationState.STATE_UNKNOWN);
		} else if (status == 2) {
			Log.log(Level.WARNING, "response status: " + status
					+ " (internal error)");
			request.setResult(Msg.getString("ISISMTTOCSPService.MessageInternalError"));
			request.increaseState(IValidationState.STATE_UNKNOWN);
		} else if (status == 3) {
			Log.log(Level.WARNING, "response status: " + status + " (try later)");
			request.setResult(Msg.getString("ISISMTTOCSPService.MessageTryLater"));
			request.increaseState(IValidationState.STATE_UNKNOWN);
		} else if (status == 5) {
			Log.log(Level.WARNING, "response status: " + status
					+ " (sig required)");
			request.setResult(Msg
					.getString("ISISMTTOCSPService.MessageSignatureRequired"));
			request.increaseState(IValidationState.STATE_UNKNOWN);
		} else if (status == 6) {
			Log
					.log(Level.WARNING, "response status: " + status
							+ " (unauthorized)");
			request.setResult(Msg.getString("ISISMTTOCSPService.MessageUnauthorized"));
			request.increaseState(IValidationState.STATE_UNKNOWN);
		} else {
			Log.log(Level.WARNING, "response status unknown");
			request.setResult(Msg.getString("ISISMTTOCSPService.MessageUnknown"));
			request.increaseState(IValidationState.STATE_UNKNOWN);
		}
		// True for any successful response, even if the certificate turned out revoked or unknown;
		// the revocation outcome is carried in the request state, not in this return value.
		return status == 0;
	}

	/**
	 * The certificate status is unknown at this time
	 * 
	 * @param result
	 * @param request
	 * @param parameters
	 */
	protected void checkCertificateUnknown(IOCSPSingleResult result,
			VSOCSPRequest request, IValidationParameters parameters) {
		// Unknown status is recorded as an unknown state, not an invalid one, so on its own it
		// does not mark the certificate as revoked.
		request.setRevocationState(Msg
				.getString("ISISMTTOCSPService.RevocationStateUnknown"));
		request.increaseState(IValidationState.STATE_UNKNOWN);
	}

	/**
	 * Check <code>certificate</code> for validity by the ocsp servers listed
	 * in <code>urlList</code>.
	 * 
	 * @param urlList
	 * @param certificate
	 * @param parameters
	 * @return The results
	 */
	protected VSOCSP checkOcspByURLs(List urlList,
			IX509Certificate certificate, IX509CertificatePath path,
			IValidationParameters parameters) {
		// One VSOCSP collects a VSOCSPRequest for each URL, in list order, whether or not that URL
		// gave a usable answer.
		VSOCSP result = new VSOCSP();
		// With no URLs the result holds only the no-URL message and no request states.
		if (urlList.size() == 0) {
			String warning = Msg
					.getString("ISISMTTOCSPService.WarningNoOCSPURLFound");
			if (isWarnOnNoURL()) {
				result.addMessage(ValidationMessage.createWarning(warning));
			} else {
				result.addMessage(ValidationMessage.createInfo(warning));
			}
			return result;
		}
		IX509PublicKeyCertificate issuerCertificate = null;
		// Without a path the issuer stays null and is passed on as it is to request creation and
		// to the cache.
		if (path != null) {
			issuerCertificate = path.getIssuerCertificate(certificate);
		}
		OCSPReq unsignedRequest = null;
		OCSPReq signedRequest = null;
		try {
			// Both requests are built once before the loop and reused for every URL; the signed
			// one exists only when signing is configured. Any failure building either request ends
			// the whole check with a certificate error before any URL is contacted.
			unsignedRequest = createRequest(certificate, issuerCertificate,
					false);
			if (isSignRequest()) {
				signedRequest = createRequest(certificate, issuerCertificate,
						true);
			}
		} catch (NoSuchProviderException e) {
			result.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return result;
		} catch (OCSPException e) {
			result.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return result;
		}
		for (Iterator i = urlList.iterator(); i.hasNext();) {
			String url = (String) i.next();
			VSOCSPRequest myResult = new VSOCSPRequest(0);
			myResult.setUrl(url);
			// Status starts at 0, so a response served from the cache is treated as successful;
			// only status 0 responses are ever stored in it.
			int status = 0;
			BasicOCSPResp response = null;
			// A cache hit skips the network for this URL entirely, including the signed retry.
			if (getCache() != null) {
				response = getCache().lookupResponse(certificate,
						issuerCertificate, url, parameters.getDateToTest());
			}
			if (response == null) {
				// no cached valid response..
				OCSPResp ocspResp = getResponse(unsignedRequest, url, myResult);
				// determine if this request needs to be signed
				if (ocspResp != null && ocspResp.getStatus() == 5
						&& signedRequest != null) {
					Log
							.log(Level.FINER,
									"signature required, resending signed request");
					// resend a signed request
					ocspResp = getResponse(signedRequest, url, myResult);
				}
				if (ocspResp != null) {
					try {
						// A failure decoding the response body invalidates this request's state,
						// and the body is cast to the basic response type.
						Object responseObject = ocspResp.getResponseObject();
						response = (BasicOCSPResp) responseObject;
					} catch (OCSPException e) {
						myResult.invalidate(CommonValidationMessages
								.ERROR_CERTIFICATE(e));
					}
					// The status is read even when decoding failed. Only status 0 responses are
					// cached, so error answers are asked for again on the next check.
					status = ocspResp.getStatus();
					if ((getCache() != null) && (status == 0)) {
						getCache().cacheResponse(certificate, issuerCertificate, url, response);
					}
				}
			}
			boolean checkResult = false;
			if (response != null) {
				OCSPResponse ocspResp = new OCSPResponse(response);
				myResult.setResponse(ocspResp);
				boolean isValid = true;
				// Only a response that covers this certificate and issuer is evaluated; an earlier
				// invalidation, for example from decoding, carries into isValid.
				if (ocspResp.hasStatusOfCertificate(certificate,
						issuerCertificate)) {
					isValid = myResult.isValid();
					if (isVerifyResult()) {
						// Verification can only lower the outcome: isValid stays true only if the
						// state was valid both before and after validateResponse.
						validateResponse(certificate, path, response, myResult,
								parameters);
						isValid = isValid && myResult.isValid();
					}
					// Because of the short-circuit, a response that failed verification never has
					// its status mapped, so no revocation state is recorded for it.
					checkResult = isValid
							&& checkCertificateStatus(myResult, ocspResp, certificate,
									issuerCertificate, parameters, status);
				} else {
					// collect and show other responses for information
					// purposes
					if (status != 0) {
						// A response that does not cover this certificate is still recorded; an
						// error status is mapped to a result text for information, while a
						// successful but unrelated response adds nothing.
						checkCertificateStatus(myResult, ocspResp, certificate,
								issuerCertificate, parameters, status);
					}
				}
			}
			// A request that did not end in a verified, successful response is lowered to info
			// severity.
			if (!checkResult) {
				myResult.setSeverity(IValidationState.SEVERITY_INFO);
			}
			result.addRequestState(myResult);

		}
		return result;
	}

	protected VSOCSP checkOcspByValidationData(IX509Certificate certificate,
			IX509CertificatePath path, IValidationParameters parameters) {
		// Returns an empty VSOCSP when there is no extended validation data or it holds no OCSP
		// responses; validateCertificate contacts the network when the returned result is
		// undefined.
		VSOCSP result = new VSOCSP();
		IExtendedValidationData extendedValidationData = parameters
				.getExtendedValidationData();
		if (extendedValidationData == null) {
			return result;
		}
		IOCSPResponse[] responses = extendedValidationData.getOCSPResponses().toArray(IOCSPResponse[]::new);
		if (responses.length == 0) {
			return result;
		}
		IX509PublicKeyCertificate issuerCertificate = null;
		if (path != null) {
			issuerCertificate = path.getIssuerCertificate(certificate);
		}
		// A response without a single result for this certificate and issuer pair is skipped and
		// leaves no request state.
		iterateResponses: for (IOCSPResponse response : responses) {
			IOCSPSingleResult singleResult = response.getSingleResult(
					certificate, issuerCertificate);
			if (singleResult == null) {
				continue iterateResponses;
			}
			VSOCSPRequest myResult = new VSOCSPRequest(response, 0);
			// The URL field carries a fixed label, so embedded responses can be told apart from
			// fetched ones in the output.
			myResult
					.setUrl(Msg.getString("ISISMTTOCSPService.EmbeddedOCSPResponse"));
			boolean isValid = true;
			if (isVerifyResult()) {
				try {
					// Verification works on a BasicOCSPResp, so the embedded response is
					// re-encoded and parsed first; an I/O failure there invalidates this request
					// state.
					BasicOCSPResp basicOCSPResponse = createBasicOCSPResp(response);
					validateResponse(certificate, path, basicOCSPResponse,
							myResult, parameters);
					isValid = myResult.isValid();

				} catch (IOException e) {
					myResult.invalidate(CommonValidationMessages.ERROR_IO(e));
				}
			}
			// Embedded responses are passed as status 0, since holding a single result already
			// implies a successful response; the status is mapped only if isValid is still true.
			boolean checkResult = isValid
					&& checkCertificateStatus(myResult, response,
							certificate, issuerCertificate, parameters, 0);
			if (!checkResult) {
				myResult.setSeverity(IValidationState.SEVERITY_INFO);
			}

			result.addRequestState(myResult);
		}
		return result;
	}

	/**
	 * Create a BasicOCSPResp from the provided Interface.
	 * 
	 * @param ocspResponse
	 * @return The BasicOCSPResp from the provided Interface.
	 * @throws IOException
	 */
	protected BasicOCSPResp createBasicOCSPResp(IOCSPResponse ocspResponse)
			throws IOException {
		// The response is round-tripped through its DER encoding and parsed as a BasicOCSPResponse
		// structure, which is the form the verification in validateResponse takes.
		byte[] bytes = ocspResponse.getEncoded();
		ASN1InputStream ais = new ASN1InputStream(bytes);
		ASN1Primitive derObject = ais.readObject();
		BasicOCSPResponse basicOCSPResp = BasicOCSPResponse
				.getInstance(derObject);
		BasicOCSPResp response = new BasicOCSPResp(basicOCSPResp);
		return response;
	}

	/*
	 * Create the ocsp certificate id.
	 */
	protected CertificateID createCertificateID(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate)
			throws NoSuchProviderException, OCSPException {
		CertificateID id;
		// The ID uses SHA-1; its OID string serves both as the digest name for the provider and as
		// the algorithm identifier, which is given NULL parameters.
		String algorithm = X509ObjectIdentifiers.id_SHA1.getId();
		String provider = PROVIDER;
		try {
			MessageDigest digester = MessageDigest.getInstance(algorithm,
					provider);
			AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(
					new ASN1ObjectIdentifier(algorithm), DERNull.INSTANCE);
			// issuername
			byte[] principal = issuerCertificate.getSubjectX500Principal()
					.getEncoded();
			// issuerNameHash is the SHA-1 of the DER-encoded issuer subject name; digest() resets
			// the digester, so it can be reused for the key hash below.
			digester.update(principal);
			DEROctetString derOctetStringIssuerName = new DEROctetString(
					digester.digest());
			// publickey of issuer
			PublicKey publicKey = issuerCertificate.getPublicKey();
			// issuerKeyHash covers only the key value inside the SubjectPublicKeyInfo, not the
			// algorithm identifier around it, so the key is re-parsed and its inner key object
			// re-encoded before hashing.
			SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo
					.getInstance(new ASN1InputStream(publicKey.getEncoded())
							.readObject());
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ASN1OutputStream aso = ASN1OutputStream.create(byteArrayOutputStream);
			aso.writeObject(subjectPublicKeyInfo.getPublicKey());
			digester.update(byteArrayOutputStream.toByteArray());
			DEROctetString derOctetStringIssuerKey = new DEROctetString(
					digester.digest());
			// serialnumber
			ASN1Integer serialNumber = new ASN1Integer(certificate
					.getSerialNumber());
			CertID certID = new CertID(algorithmIdentifier,
					derOctetStringIssuerName, derOctetStringIssuerKey,
					serialNumber);
			id = new CertificateID(certID);
		} catch (NoSuchAlgorithmException e) {
			throw new OCSPException("problem creating ID: " + e, e);
		} catch (IOException e) {
			throw new OCSPException("problem creating ID: " + e, e);
		}
		return id;
	}

	/**
	 * Create a request to be send.
	 * 
	 * @param certificate
	 * @param issuerCertificate
	 * @param sign
	 * @return The request to be send.
	 * @throws NoSuchProviderException
	 * @throws OCSPException
	 */
	protected OCSPReq createRequest(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, boolean sign)
			throws NoSuchProviderException, OCSPException {
		// Each request holds exactly one certificate ID.
		OCSPReqBuilder ocspReqGen = new OCSPReqBuilder();
		// add certificate id
		ocspReqGen.addRequest(createCertificateID(certificate,
				issuerCertificate));

		OCSPReq ocspReq;
		if (sign) {
			// Signing needs setRequestSignatureData to have run first, since it reads the first
			// signer certificate and the algorithm and private key stored there.
			IX509PublicKeyCertificate first = certsForSigning[0];
			X500Principal subject = first.getSubjectX500Principal();
			ocspReqGen.setRequestorName(X500Name.getInstance(subject.getEncoded()));

			try {
				X509Certificate[] javaCerts = toJavaCerts(certsForSigning);
				// The whole signer array is converted to holders and attached as the chain, in the
				// order given.
				X509CertificateHolder[] chain = new X509CertificateHolder[javaCerts.length];
				for (int i = 0; i < javaCerts.length; i++) {
					chain[i] = new JcaX509CertificateHolder(javaCerts[i]);
				}
				// The content signer is built from the configured algorithm name with the Bouncy
				// Castle provider; certificate conversion and signer creation errors are rethrown
				// as OCSPException with an empty message.
				ocspReq = ocspReqGen.build(new JcaContentSignerBuilder(signatureAlgorithm)
						.setProvider(PROVIDER).build(privateKey), chain); // sign request
			} catch (CertificateException | OperatorCreationException e) {
				throw new OCSPException("", e);
			}
		} else {
			// An unsigned request carries no requestor name and no certificates.
			ocspReq = ocspReqGen.build();
		}
		return ocspReq;
	}

	public IOCSPCache getCache() {
		return cache;
	}

	public ICertificateValidator getCertificateValidator() {
		return certificateValidator;
	}

	public String getDefaultURL() {
		return defaultURL;
	}

	/**
	 * Extract detailed error messages from an http connection.
	 * 
	 * @param con
	 *            A connection that has been closed.
	 * @return Detailed error messages or "" if no information is available.
	 */
	protected String getErrorMessage(HttpURLConnection con) {
		// The HTTP status text is taken if available; otherwise it is left empty.
		String message = null;
		try {
			message = con.getResponseMessage();
		} catch (IOException ioex) {
			// no message found on wire
		}
		if (message == null) {
			message = "";
		}
		// Without an error body only the status text is returned. Otherwise the body, read
		// character by character in the platform default charset, is appended in parentheses,
		// giving for example "Not Found(no such responder)".
		InputStream errorStream = con.getErrorStream();
		if (errorStream == null) {
			return message;
		}
		StringWriter sw = new StringWriter();
		try {
			InputStreamReader reader = new InputStreamReader(errorStream);
			for (int i = reader.read(); i != -1; i = reader.read()) {
				sw.write(i);
			}
		} catch (IOException e) {
			// don't know what to do here but the error message so far will be
			// shown...
		} finally {
			// The error stream is closed even after a read failure, and whatever was read before
			// the failure is still returned.
			StreamTools.close(errorStream);
		}
		return message + "(" + sw.toString() + ")";
	}

	public EnumOCSPDepth getOcspDepth() {
		return ocspDepth;
	}

	/**
	 * Send the OCSPReq via http to then given location.
	 * 
	 * @param ocspReq
	 * @param url
	 * @param myResult
	 * @return The response.
	 */
	private OCSPResp getResponse(OCSPReq ocspReq, String url,
			VSOCSPRequest myResult) {
		// Sends one request and returns the parsed response; on failure it adds a warning, raises
		// the request state to unknown and returns null, and every failing step does this and
		// stops, so callers only need to check for null.
		Log.log(Level.FINE, "Sending OCSP request to " + url);
		// 1. encode request
		byte[] binCert = null;
		try {
			binCert = ocspReq.getEncoded();
		} catch (IOException e) {
			Log.log(Level.WARNING, "Error encoding ocsp request: "
					+ e.getMessage(), e);
			myResult
					.addMessage(ValidationMessage.createWarning(Msg
							.getString("ISISMTTOCSPService.HTTPErrorEncodeData")));
			myResult.increaseState(IValidationState.STATE_UNKNOWN);
			return null;
		}
		URL myUrl;
		String msg;
		HttpURLConnection con;
		// 2. get a connection to the desired url
		try {
			// The timeouts are set before connecting, which happens lazily on the first stream or
			// response-code call below.
			myUrl = new URL(url);
			con = (HttpURLConnection) myUrl.openConnection();
			con.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
			con.setReadTimeout(HTTP_READ_TIMEOUT);

		} catch (MalformedURLException me) {
			Log.log(Level.WARNING, "Invalid URL (" + url + "): "
					+ me.getMessage(), me);
			msg = Msg.getString("ISISMTTOCSPService.HTTPErrorMalformedURL",
					url);
			myResult.addMessage(ValidationMessage.createWarning(msg));
			myResult.increaseState(IValidationState.STATE_UNKNOWN);
			return null;
		} catch (IOException e) {
			Log.log(Level.WARNING, "Connection failed: " + e.getMessage(), e);
			msg = Msg.getString("ISISMTTOCSPService.HTTPErrorConnect", url);
			myResult.addMessage(ValidationMessage.createWarning(msg));
			myResult.increaseState(IValidationState.STATE_UNKNOWN);
			return null;
		}

		// 3. implement application level logic
		if (con instanceof HttpsURLConnection) {
			// configure secured communication parameters
			if (getSslContext() != null) {
				((HttpsURLConnection) con).setSSLSocketFactory(getSslContext()
						.getSocketFactory());
			}
		}

		// The content types mark the body as an OCSP request and ask for an OCSP response;
		// enabling output makes the call a POST.
		con.setRequestProperty("Content-Type", "application/ocsp-request");
		con.setRequestProperty("Accept", "application/ocsp-response");
		con.setDoOutput(true);

		// 4. write request data
		DataOutputStream outputStream = null;
		try {
			OutputStream out = con.getOutputStream();
			// The bytes are written through a buffer, so they reach the connection only once it is
			// flushed or closed; that is left to the finally block, which runs before the response
			// code is read.
			outputStream = new DataOutputStream(new BufferedOutputStream(out));
			outputStream.write(binCert);
		} catch (IOException e) {
			Log.log(Level.WARNING, "Error sending request data: "
					+ e.getMessage(), e);
			msg = Msg.getString("ISISMTTOCSPService.HTTPErrorSend", url);
			myResult.addMessage(ValidationMessage.createWarning(msg));
			myResult.increaseState(IValidationState.STATE_UNKNOWN);
			return null;
		} finally {
			StreamTools.close(outputStream);
		}

		// 5. check response and read data
		int rc = -1;
		try {
			// Any code other than 200 counts as a failure; the server's status text and error body
			// are put into the warning.
			rc = con.getResponseCode();
		} catch (IOException e) {
			Log.log(Level.WARNING, "Error getting http response code: "
					+ e.getMessage(), e);
			msg = Msg.getString(
					"ISISMTTOCSPService.HTTPErrorReadResponseCode", url);
			myResult.addMessage(ValidationMessage.createWarning(msg));
			myResult.increaseState(IValidationState.STATE_UNKNOWN);
			return null;
		}
		if (rc != HttpURLConnection.HTTP_OK) {
			Log.log(Level.WARNING, "OCSP request failed, RC=" + rc);
			String errorMessage = getErrorMessage(con);
			msg = Msg.getString("ISISMTTOCSPService.HTTPErrorbadResponse",
					url, String.valueOf(rc), errorMessage);
			myResult.addMessage(ValidationMessage.createWarning(msg));
			myResult.increaseState(IValidationState.STATE_UNKNOWN);
			return null;
		}
		InputStream responseStream = null;
		ByteArrayOutputStream inputStream = null;
		try {
			Object content = con.getContent();
			responseStream = (InputStream) content;
			inputStream = new ByteArrayOutputStream();
			// The whole body is copied byte by byte into memory, and the variable that held the
			// request bytes is reused for it.
			for (int val = responseStream.read(); val != -1; val = responseStream
					.read()) {
				inputStream.write(val);
			}
			binCert = inputStream.toByteArray();
		} catch (IOException e) {
			Log.log(Level.WARNING, "Error reading response: " + e.getMessage(),
					e);
			msg = Msg.getString("ISISMTTOCSPService.HTTPErrorReadResponseData",
					url);
			myResult.addMessage(ValidationMessage.createWarning(msg));
			myResult.increaseState(IValidationState.STATE_UNKNOWN);
			return null;
		} finally {
			StreamTools.close(responseStream);
		}
		if (binCert == null) {
			myResult.increaseState(IValidationState.STATE_UNKNOWN);
			return null;
		}

		// 6. create ocsp response
		OCSPResp ocspResp = null;
		try {
			// Malformed bytes are reported as a decode warning; a parsed object may still carry a
			// non-successful OCSP status, which the caller inspects.
			ocspResp = new OCSPResp(binCert);
		} catch (IOException e) {
			Log.log(Level.WARNING, "Error decoding ocsp response: "
					+ e.getMessage(), e);
			myResult.increaseState(IValidationState.STATE_UNKNOWN);
			myResult
					.addMessage(ValidationMessage.createWarning(Msg
							.getString("ISISMTTOCSPService.HTTPErrorDecodeData")));
			return null;
		}
		return ocspResp;
	}

	public SSLContext getSslContext() {
		return sslContext;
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

	public void setCache(IOCSPCache cache) {
		this.cache = cache;
	}

	public void setCertificateValidator(
			ICertificateValidator certificateValidator) {
		this.certificateValidator = certificateValidator;
	}

	public void setDefaultURL(String defaultURL) {
		this.defaultURL = defaultURL;
	}

	public void setOcspDepth(EnumOCSPDepth ocspDepth) {
		this.ocspDepth = ocspDepth;
	}

	/**
	 * Setup the service to sign the created ocsp request.
	 * 
	 * @param signatureAlgorithm
	 * @param privateKey
	 * @param certsForSigning
	 */
	public void setRequestSignatureData(String signatureAlgorithm,
			PrivateKey privateKey,
			IX509PublicKeyCertificate[] certsForSigning) {
		// Stores the key material and turns signing on; no setter in this class turns it off
		// again.
		this.signatureAlgorithm = signatureAlgorithm;
		this.privateKey = privateKey;
		this.certsForSigning = certsForSigning;
		this.signRequest = true;
	}

	public void setSslContext(SSLContext sslContext) {
		this.sslContext = sslContext;
	}

	public void setVerifyResult(boolean verifyResult) {
		this.verifyResult = verifyResult;
	}

	public void setWarnOnNoURL(boolean warnOnNoURL) {
		this.warnOnNoURL = warnOnNoURL;
	}

	/**
	 * The certificates embedded in <code>response</code>, read through the BC provider.
	 */
	private X509Certificate[] getCerts(BasicOCSPResp response)
			throws NoSuchProviderException, OCSPException {
		// Each holder is converted to a JDK certificate through the Bouncy Castle provider; a
		// single conversion failure aborts the whole conversion as an OCSPException.
		X509CertificateHolder[] holders = response.getCerts();
		X509Certificate[] certs = new X509Certificate[holders.length];
		try {
			JcaX509CertificateConverter converter = new JcaX509CertificateConverter()
					.setProvider(PROVIDER);
			for (int i = 0; i < holders.length; i++) {
				certs[i] = converter.getCertificate(holders[i]);
			}
		} catch (CertificateException e) {
			throw new OCSPException("can't re-encode certificate!", e);
		}
		return certs;
	}

	/**
	 * Transform an array of IX509PublicKeyCertificates to an array of
	 * X509Certificate.
	 * 
	 * @param certs
	 * @return The array of X509Certificate.
	 * @throws CertificateException
	 */
	protected X509Certificate[] toJavaCerts(IX509PublicKeyCertificate[] certs)
			throws CertificateException {
		// Keeps the input order, which createRequest relies on for the chain it attaches.
		X509Certificate[] javaCerts = new X509Certificate[certs.length];
		for (int i = 0; i < certs.length; i++) {
			javaCerts[i] = certs[i].toJavaCertificate();
		}
		return javaCerts;
	}

	/**
	 * Check <code>certificate</code> for validity via ocsp.
	 * <p>
	 * Embedded ocsp responses from the extended validation data are checked
	 * first. If none of them is applicable, an ocsp request is sent to the
	 * locations stated in the certificate and to the default url. An unsigned
	 * request is sent first; if the server answers "SIG_REQUIRED" the request
	 * is resent signed. If verifyResult is set, the response signature and the
	 * responder certificate are validated as well.
	 * 
	 * @param certificate
	 * @param path
	 * @param parameters
	 * @return The certificate validation result.
	 */
	@Override
	public IVSOCSP validateCertificate(IX509Certificate certificate,
			IX509CertificatePath path, IValidationParameters parameters) {
		// With EE_ONLY or EE_CHAIN, any certificate at a depth greater than 1 is skipped with
		// VSOCSP(-1), and EE_ONLY also skips anything that is not an end-user certificate. For
		// example, under EE_CHAIN a depth of 2 returns at once, while a depth of 1 goes on to the
		// checks.
		if (getOcspDepth() == EnumOCSPDepth.EE_ONLY
				|| getOcspDepth() == EnumOCSPDepth.EE_CHAIN) {
			if (parameters.getDepth() > 1) {
				return new VSOCSP(-1);
			}
			if (getOcspDepth() == EnumOCSPDepth.EE_ONLY) {
				// If the end-user test itself fails with an I/O error, the certificate is checked
				// rather than skipped.
				try {
					if (!CertificateTools.isEndUserCertificate(certificate)) {
						return new VSOCSP(-1);
					}
				} catch (IOException e) {
					// ignore, just testing...
				}
			}
		}
		try {
			// first check embedded responses
			VSOCSP validationResult = checkOcspByValidationData(certificate,
					path, parameters);
			// Embedded responses come first: if their result is not undefined, the network is not
			// contacted.
			if (!validationResult.isUndefined()) {
				return validationResult;
			}
			// if there is no embedded data -  collect all validation errors
			List embeddingDataResults = validationResult.getRequestStates();

			// no extended validation data, now check ad hoc ocsp servers 
			// collect all ocsp servers: from the certificate and default
			List certURLs = CertificateTools.getOcspURLs(certificate);
			// A certificate without OCSP URLs gives an empty list; the default URL is added to a
			// copy, so the certificate's own list is left unchanged.
			if (certURLs == null) {
				certURLs = new ArrayList();
			}
			List urlList = new ArrayList(certURLs);
			if (getDefaultURL() != null) {
				urlList.add(getDefaultURL());
			}

			// ask ocsp servers
			VSOCSP result = checkOcspByURLs(urlList, certificate, path,
					parameters);
			// If no URL produced a defined outcome, the result is raised to unknown and an info
			// message says that no valid response was obtained.
			if (result.isUndefined()) {
				// no successful main request have been done...
				result.increaseState(IValidationState.STATE_UNKNOWN);
				result
						.addMessage(ValidationMessage.createInfo(Msg
								.getString("ISISMTTOCSPService.ErrorNoValidOCSPResponse")));
			}
			// Request states from the embedded responses are appended after the network ones, so
			// the output shows every response that was considered.
			if (embeddingDataResults != null) {
				for (Iterator iterator = embeddingDataResults.iterator(); iterator
						.hasNext();) {
					IVSOCSPRequest element = (IVSOCSPRequest) iterator.next();
					result.addRequestState(element);
				}
			}

			return result;
		} catch (IOException e) {
			// An I/O failure anywhere in this block discards the partial results and yields a
			// fresh VSOCSP created with the value 2, holding the exception message as an error.
			VSOCSP vsOCSP = new VSOCSP(2);
			IValidationMessage errorMessage = ValidationMessage
					.createError(e.getLocalizedMessage());
			vsOCSP.addMessage(errorMessage);
			return vsOCSP;
		}
	}

	protected void validateResponse(IX509Certificate certificate,
			IX509CertificatePath path, BasicOCSPResp response,
			VSOCSPRequest myResult, IValidationParameters parameters) {
		// The checks run in order, and each of the first ones invalidates the request and returns
		// on failure: signature present, candidate certificates found, a certificate that verifies
		// the signature, and production time. Signer certificate validation and the
		// critical-extension test then record their outcome without returning.
		byte[] signatureData = response.getSignature();
		if (signatureData == null || signatureData.length == 0) {
			// a response without signature is rejected
			Log.log(Level.FINER, "ocsp response signature missing");
			myResult
					.invalidate(ValidationMessage.createError(Msg
							.getString("ISISMTTOCSPService.ResponseSignatureMissing")));
			return;
		}
		X509Certificate[] certs = null;
		try {
			certs = getCerts(response);
		} catch (NoSuchProviderException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
			myResult
					.invalidate(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return;
		} catch (OCSPException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
			myResult
					.invalidate(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return;
		}
		// is there a certificate in the response?
		IX509PublicKeyCertificate[] responseCertificates = null;
		// Certificates carried in the response are preferred; only when it carries none is the
		// issuer of the checked certificate from the path tried, for responses signed by the
		// issuing CA itself. Unlike its callers, this method needs a non-null path, both here and
		// for the trusted certificates below.
		if (certs != null && certs.length != 0) {
			responseCertificates = CertificateTools.wrapJDKCerts(certs);
		} else {
			IX509PublicKeyCertificate responseCertificate = path.getIssuerCertificate(certificate);
			// server does not supply a certificate so use
			// requests certificate
			if (responseCertificate != null) {
				// certificates to iterate
				responseCertificates =  new IX509PublicKeyCertificate[]{ responseCertificate };
			}
		}
		// must be a certificate...
		if (responseCertificates == null || responseCertificates.length == 0) {
			Log.log(Level.FINER, "ocsp response certificate missing");
			myResult
					.invalidate(ValidationMessage.createError(Msg
							.getString("ISISMTTOCSPService.ResponseCertificatesMissing")));
			return;
		}

		X509SignatureValidator signatureValidator = X509SignatureValidator
				.createOCSPInstance();

		// test signers certificate and check it
		IX509PublicKeyCertificate verifyCertificate = null;
		IVSSignature responseSignatureState = null;
		// iterate all certificates until we find one that works
		// reason for that could be multiple certificate choice.
		for (int i = 0; i < responseCertificates.length; i++) {
			IX509PublicKeyCertificate responseCertificate = responseCertificates[i];
			// test the signature
			IVSSignature candidateState = signatureValidator.validate(new OCSPResponse(response),
					responseCertificate);
			// validation is okay so this certificate can be used, do not check
			// anymore
			if (candidateState.isValid()) {
				verifyCertificate = responseCertificate;
				responseSignatureState = candidateState;
				break;
			}
		}
		// signer certificate missing
		if (verifyCertificate == null) {
			Log.log(Level.FINER, "ocsp response signer certificate missing");
			myResult
					.invalidate(ValidationMessage.createError(Msg
							.getString("ISISMTTOCSPService.ResponseCertificatesMissing")));
			return;
		}
		// set signaturestate attribute
		if (responseSignatureState != null) {
			myResult.setSignatureState(responseSignatureState);
		}

		List resultCerts = new ArrayList(Arrays.asList(responseCertificates));
		resultCerts.remove(verifyCertificate);

		// reject responses produced before the date to test
		Date producedAt = response.getProducedAt();
		// A null production time skips this test.
		if (producedAt != null && producedAt.before(parameters.getDateToTest())) {
			Log.log(Level.FINER, "ocsp response too old, generation data: "
					+ DateFormat.getDateTimeInstance().format(producedAt));
			// time mismatch means the response cannot be used
			myResult
					.invalidate(ValidationMessage.createError(Msg
							.getString("ISISMTTOCSPService.ResponseTooOld")));
			return;
		}
		// check certificate status
		// copy the building parameters and override only:
		// -purpose
		// -usage
		// -date to test
		// -trusted certificates
		ValidationParameters myParameters = ValidationParameters
				.copy(parameters);
		// Signer validation reuses the caller's settings but demands the OCSP signing extended key
		// usage, allows any key purpose, checks validity at the production time and trusts the
		// checked path's certificates as well as the configured trust anchors.
		myParameters.setKeyPurpose(EnumKeyPurpose.ANY);
		Set usages = new HashSet();
		usages.add(KeyPurposeId.id_kp_OCSPSigning.getId());
		myParameters.setExtendedKeyUsageIDs(usages);
		myParameters.setDateToTest(producedAt);
		ICertificateProvider trustedCerts = myParameters.getTrustedCerts();
		CompositeCertificateProvider compositeCertificateProvider = new CompositeCertificateProvider();
		compositeCertificateProvider
				.registerCertificateProvider(new CollectionCertificateProvider(
						path.getPath()));
		compositeCertificateProvider.registerCertificateProvider(trustedCerts);
		myParameters.setTrustedCerts(compositeCertificateProvider);

		// The signer's validation result is stored on the request state; a null result leaves that
		// state unset.
		IVSCertificate validateCertificate = getCertificateValidator()
				.validate(verifyCertificate, myParameters);
		if (validateCertificate != null) {
			myResult.setCertificateState(validateCertificate);
		}

		// test critical extensions...
		// just add all oids to a set but remove those we understand...
		Set unknownCriticalExtensionOIDs = new HashSet();
		// Every critical extension of the response starts out as not understood; the archive
		// cutoff OID and the one other OID below are the only ones removed.
		Set criticalExtensionOIDs = response.getCriticalExtensionOIDs();
		if (criticalExtensionOIDs != null) {
			unknownCriticalExtensionOIDs.addAll(criticalExtensionOIDs);
		}
		// remove parametrers we understand
		unknownCriticalExtensionOIDs
				.remove(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.6")); // archive cutoff
		unknownCriticalExtensionOIDs
				.remove(new ASN1ObjectIdentifier("1.3.36.8.3.13"));
		// Each remaining critical extension invalidates the request with its own message naming
		// the OID, so two such extensions give two errors.
		if (!unknownCriticalExtensionOIDs.isEmpty()) {
			Iterator it = unknownCriticalExtensionOIDs.iterator();
			while (it.hasNext()) {
				String name = it.next().toString();
				Log.log(Level.FINER,
						"ocsp response contains unkown critical extensions");
				myResult.invalidate(CommonValidationMessages
						.ERROR_UNPROCESSED_CRITICAL_EXTENSION(name));
			}
		}
	}

}
