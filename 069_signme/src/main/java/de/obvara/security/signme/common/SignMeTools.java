package de.obvara.security.signme.common;

import de.bdr.signme.api.v2.ApiSession;
import de.bdr.signme.api.v2.gen.Certificate;
import de.bdr.signme.api.v2.gen.ErrorInfo;
import de.bdr.signme.api.v2.gen.GetIdentity;
import de.bdr.signme.api.v2.gen.GetIdentityResponse;
import de.bdr.signme.api.v2.gen.IdentitySelector;
import de.bdr.signme.api.v2.gen.RedirectURLs;
import de.bdr.signme.api.v2.gen.SignMeException;
import de.bdr.signme.api.v2.gen.SignerStatus;
import de.bdr.signme.api.v2.gen.Token;
import de.bdr.signme.api.v2.gen.TokenCapability;
import de.bdr.signme.api.v2.gen.VersionAndDate;
import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.common.AuthenticationCanceled;
import de.obvara.security.common.CommonSecurityException;
import de.obvara.security.signme.activity.SignMeApiError;
import de.obvara.security.signme.activity.SignMeGatewayError;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.format.Format;

import jakarta.ws.rs.core.UriBuilder;

import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletionException;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SignMeTools {

	private static final Logger Log = LoggerFactory.getLogger(SignMeTools.class);

	public static final String LEVEL_QESEAL = "QESEAL";

	public static final String LEVEL_BAS = "BAS";

	public static final String LEVEL_ADV = "ADV";

	public static final String LEVEL_QES = "QES";

	/**
	 * Filled with level id, then format id. Level "QES" with format id "F" gives "S_QES_DIG_F".
	 */
	private static final String SIGNATURE_TYPE_DIGEST = "S_{}_DIG_{}";

	/**
	 * Constant for deriving client side callback URLs with outcome
	 * <code>cancel</code>.
	 */
	public static final String OUTCOME_CANCEL = "cancel";

	/**
	 * Constant for deriving client side callback URLs with outcome
	 * <code>fail</code>.
	 */
	public static final String OUTCOME_FAIL = "fail";

	/**
	 * Constant for deriving client side callback URLs with outcome <code>ok</code>.
	 */
	public static final String OUTCOME_OK = "ok";

	/**
	 * The builder is changed by each call and afterwards carries outcome=cancel.
	 */
	public static RedirectURLs createRedirectUrls(UriBuilder builder) {
		RedirectURLs redirectURLs = new RedirectURLs();
		redirectURLs.setRedirectURLOnOk(createRedirectUrls(builder, OUTCOME_OK));
		redirectURLs.setRedirectURLOnFail(createRedirectUrls(builder, OUTCOME_FAIL));
		redirectURLs.setRedirectURLOnCancel(createRedirectUrls(builder, OUTCOME_CANCEL));
		return redirectURLs;
	}

	/**
	 * Create a redirect url carrying the given outcome as query parameter
	 * <code>outcome</code>.
	 *
	 * @return
	 */
	protected static String createRedirectUrls(UriBuilder builder, String outcome) {
		// Replacing rather than adding keeps exactly one outcome parameter when the builder is
		// reused. toTemplate leaves URI template variables unexpanded.
		return builder.replaceQueryParam("outcome", outcome).toTemplate();
	}

	/**
	 * Only the first signer reported by the store is used. A CMS without signers throws
	 * NoSuchElementException.
	 */
	public static byte[] extractSignature(byte[] encodedCms) throws CMSException {
		CMSSignedData cmsSignedData = new CMSSignedData(encodedCms);
		SignerInformationStore signers = cmsSignedData.getSignerInfos();
		SignerInformation signerInformation = signers.getSigners().iterator().next();
		byte[] plainSignature = signerInformation.getSignature();
		return plainSignature;
	}

	/**
	 * The token is not consulted. Keys other than EC or RSA yield an empty list.
	 */
	public static List<String> getSignatureAlgorithms(Token token, X509Certificate cert) {
		PublicKey key = cert.getPublicKey();
		if (key instanceof ECPublicKey) {
			return Collections.singletonList("1.2.840.10045.4.3.2");
		}
		if (key instanceof RSAPublicKey) {
			return Collections.singletonList("1.2.840.113549.1.1.10");
		}
		return Collections.emptyList();
	}

	public static String getSignatureCurve(Token token, X509Certificate cert) {
		return EcTools.getSignatureCurve(cert.getPublicKey());
	}

	public static int getSignatureKeyLength(Token token, X509Certificate cert) {
		return PpkTools.getKeyBitSize(cert.getPublicKey());
	}

	/**
	 * Signature levels are searched before sealing levels, so the first match wins if an id
	 * appears in both. Returns null for an unknown or null id.
	 */
	public static ISignMeLevel getSignatureLevel(String id) {
		for (ISignMeLevel level : SignMeSignatureLevel.values()) {
			if (level.getId().equals(id)) {
				return level;
			}
		}
		for (ISignMeLevel level : SignMeSealingLevel.values()) {
			if (level.getId().equals(id)) {
				return level;
			}
		}
		return null;
	}

	/**
	 * The value to request a signature type for digest of the given signature
	 * level.
	 *
	 * <p>
	 * The signature format is {@link SignMeSignatureFormat#CMS_BASIC}.
	 * </p>
	 *
	 * @param signatureLevel The requested signature level.
	 * @return The appropriate signatureType value.
	 */
	public static String getSignatureTypeDigest(ISignMeLevel signatureLevel) {
		return getSignatureTypeDigest(signatureLevel, SignMeSignatureFormat.CMS_BASIC);
	}

	/**
	 * The value to request a signature type for digest of the given signature
	 * level.
	 *
	 * <p>
	 * The type of the signature is controlled by the second parameter.
	 * </p>
	 *
	 * @param level  The requested signature level.
	 * @param format The requested signature format.
	 * @return The appropriate signatureType value.
	 */
	public static String getSignatureTypeDigest(ISignMeLevel level, SignMeSignatureFormat format) {
		return Format.simple(SIGNATURE_TYPE_DIGEST, level.getId(), format.getId());
	}

	/**
	 * Returns rather than throws, so callers write "throw handleError(e)". Unwrapping first
	 * classifies a wrapper by its cause.
	 */
	public static CommonSecurityException handleError(Throwable ex) {
		ex = ExceptionTools.unwrap(ex);

		// Already domain exceptions pass through unchanged, so repeated handling does not nest
		// them.
		if (ex instanceof CommonSecurityException) {
			return (CommonSecurityException) ex;
		}

		// Cancellation is checked before the SignMe fault type, so a cancel is never reported as
		// an API error.
		if (ExceptionTools.isCancellation(ex)) {
			return new AuthenticationCanceled();
		}

		if (ex instanceof SignMeException) {
			String msg;
			ErrorInfo errorInfo = ((SignMeException) ex).getFaultInfo();
			if (errorInfo != null) {
				msg = Format.simple("sign-me error {}, {}", errorInfo.getErrorId(), errorInfo.getErrorMessage());
			} else {
				msg = Format.simple("sign-me error ({})", ExceptionTools.getMessage(ex));
			}
			return new SignMeApiError(msg, ex);
		}
		// Anything unrecognised is reported as a gateway problem, keeping the original as cause.
		String msg = Format.simple("unexpected problem ({})", ExceptionTools.getMessage(ex));
		return new SignMeGatewayError(msg, ex);
	}

	/**
	 * Convert an exception we are not able to handle into a runtime exception
	 * that can be rethrown.
	 *
	 * @param ex
	 * @return An exception to be rethrown.
	 */
	public static RuntimeException rethrowable(Throwable ex) {
		ex = ExceptionTools.unwrap(ex);
		// Checked exceptions cannot be rethrown unchecked, so they are wrapped in
		// CompletionException.
		if (ex instanceof RuntimeException re) {
			return re;
		}
		return new CompletionException(ex);
	}

	/**
	 * Return the certificate (chain) the identifier is pointing to.
	 *
	 * @param session
	 * @param certificateId
	 * @return
	 * @throws CommonSecurityException
	 */
	public static List<Certificate> signMeGetCertificateChain(ApiSession session, String certificateId)
			throws CommonSecurityException {
		try {
			return session.getCertificate(certificateId, true);
		} catch (Exception e) {
			throw handleError(e);
		}
	}

	public static List<X509Certificate> signMeGetCertificateChain(ApiSession session, Token token)
			throws CommonSecurityException, CertificateException {
		// Read outside the try, so a null token fails with a plain NullPointerException.
		String certificateId = token.getCertificateId();
		try {
			// A conversion failure is also caught below and leaves as a CommonSecurityException,
			// not as CertificateException.
			List<Certificate> certificateChain = session.getCertificate(certificateId, true);
			List<X509Certificate> jcaCertificates = new ArrayList<>();
			for (Certificate certificate : certificateChain) {
				jcaCertificates.add(toIavaCertificate(certificate));
			}
			return jcaCertificates;
		} catch (Exception e) {
			Log.debug("signMeGetCertificates id {} failed ({})", certificateId, ExceptionTools.getMessage(e));
			throw handleError(e);
		}
	}

	/**
	 * Return the identity the username is pointing to.
	 *
	 * @param session
	 * @param username
	 * @return
	 * @throws CommonSecurityException
	 */
	public static GetIdentityResponse signMeGetIdentity(ApiSession session, String username)
			throws CommonSecurityException {
		try {
			Log.trace("signMeGetIdentity username {}", username);
			GetIdentity getIdentityParams = new GetIdentity();
			IdentitySelector identitySelector = new IdentitySelector();
			identitySelector.setUsername(username);
			getIdentityParams.setIdentitySelector(identitySelector);
			return session.getIdentity(getIdentityParams);
		} catch (Exception e) {
			Log.debug("signMeGetIdentity username {} failed ({})", username, ExceptionTools.getMessage(e));
			throw handleError(e);
		}
	}

	public static SignerStatus signMeGetSignerStatus(ApiSession session, String username, String signatureType)
			throws CommonSecurityException {
		try {
			return session.getSignerStatus(signatureType, username, null, null);
		} catch (Exception e) {
			throw handleError(e);
		}
	}

	/**
	 * Return the first of the tokens found for the username matching the
	 * capabilities.
	 *
	 * @param session
	 * @param username
	 * @param capabilities
	 * @return
	 * @throws CommonSecurityException
	 */
	public static Optional<Token> signMeGetToken(ApiSession session, String username,
			List<TokenCapability> capabilities) throws CommonSecurityException {
		IdentitySelector identitySelector = new IdentitySelector();
		identitySelector.setUsername(username);
		try {
			List<Token> serverTokens = session.getTokensForIdentity(identitySelector, capabilities, null, true, null,
					null);
			// The server's order decides which token is returned. No match gives an empty
			// Optional.
			return serverTokens.stream().findFirst();
		} catch (Exception e) {
			throw handleError(e);
		}
	}

	/**
	 * Return the first of the tokens found for the username matching the
	 * capability.
	 *
	 * @param session
	 * @param username
	 * @param capability
	 * @return
	 * @throws CommonSecurityException
	 */
	public static Optional<Token> signMeGetToken(ApiSession session, String username, TokenCapability capability)
			throws CommonSecurityException {
		List<TokenCapability> havingTokenCapabilities = new ArrayList<>();
		havingTokenCapabilities.add(capability);
		return signMeGetToken(session, username, havingTokenCapabilities);
	}

	/**
	 * Return the first of the tokens found for the username matching the
	 * capabilities.
	 *
	 * @param session
	 * @param username
	 * @param capabilities
	 * @return
	 * @throws CommonSecurityException
	 */
	public static Optional<Token> signMeGetToken(ApiSession session, String username, TokenCapability[] capabilities)
			throws CommonSecurityException {
		// Arrays.asList gives a fixed-size view backed by the caller's array.
		return signMeGetToken(session, username, Arrays.asList(capabilities));
	}

	/**
	 * Return the connected server and its version.
	 *
	 * @return The implementation/version combination as of the backend.
	 * @throws CommonSecurityException
	 */
	public static VersionAndDate signMeGetVersion(ApiSession session) throws CommonSecurityException {
		try {
			return session.getVersion();
		} catch (Exception e) {
			throw handleError(e);
		}
	}

	public static X509Certificate toIavaCertificate(Certificate signMeCertificate) throws CertificateException {
		byte[] bytes = signMeCertificate.getCertificate();
		// Assumes the parsed certificate is an IX509PublicKeyCertificate. Any other type fails
		// with ClassCastException.
		return ((IX509PublicKeyCertificate) CertificateTools.createCertificate(bytes)).toJavaCertificate();
	}

	/**
	 * Keeps ASCII letters, digits, "_.,-()~" and chars 128 to 254. Every other char becomes "_",
	 * e.g. "a b/c" gives "a_b_c". Null stays null.
	 */
	public static String trimItemName(String param) {
		if (param == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : param.toCharArray()) {
			if (c >= '0' && c <= '9') {
				sb.append(c);
			} else if (c >= 'a' && c <= 'z') {
				sb.append(c);
			} else if (c >= 'A' && c <= 'Z') {
				sb.append(c);
			} else if (c == '_') {
				sb.append(c);
			} else if (c == '.') {
				sb.append(c);
			} else if (c == ',') {
				sb.append(c);
			} else if (c == '-') {
				sb.append(c);
			} else if (c == '(') {
				sb.append(c);
			} else if (c == ')') {
				sb.append(c);
			} else if (c == '~') {
				sb.append(c);
			} else if (c >= 128 && c <= 254) {
				sb.append(c);
			} else {
				sb.append('_');
			}
			// Checked after appending, so the result never exceeds 80 chars.
			if (sb.length() >= 80) {
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Only static helpers, so no instances.
	 */
	private SignMeTools() {
	}
}
