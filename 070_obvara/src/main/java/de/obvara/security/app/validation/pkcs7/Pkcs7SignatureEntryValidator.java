/*
 * Validates one PKCS7 signer against a data digest, choosing a path by whether its SignerInfo
 * carries signed attributes. Without signed attributes, validatePkcs1 checks the signature value
 * directly over the supplied digest: it wraps the value, the signer certificate and the digest
 * algorithm in an EncodedSignature and delegates to EncodedSignatureValidator. With signed
 * attributes, the supplied digest is compared to the signed message-digest attribute. The
 * signature is then checked over a fresh digest of the DER-encoded attributes through the same
 * direct path. The resulting states are combined into one VSSignature inside a VSSignatureEntry.
 */
package de.obvara.security.app.validation.pkcs7;

import de.obvara.asn1.cms.SignedAttributes;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.validation.CommonSignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.pkcs1.EncodedSignatureValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.pkcs7.verification.PKCS7Signature;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureEntry;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * A common {@link PKCS7SignatureEntry} validator.
 * 
 */
public class Pkcs7SignatureEntryValidator extends CommonSignatureEntryValidator {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public Pkcs7SignatureEntryValidator() {
		super();
	}

	@Override
	public IVSSignatureEntry validate(ISignatureEntry aSignatureEntry, IDigest digest,
			IValidationParameters parameters) {
		PKCS7SignatureEntry entry = (PKCS7SignatureEntry) aSignatureEntry;
		IVSSignature signatureState;
		PKCS7Signature pkcs7Signature = entry.getPkcs7Signature();
		int signerInfoId = entry.getSignerInfoId();
		try {
			// When signed attributes are present, a CMS signature covers them rather than the
			// content, so the content digest can only be checked against their message-digest
			// attribute.
			if (pkcs7Signature.getSignerInfo(signerInfoId).getSignedAttrs() == null) {
				signatureState = validateDirect(pkcs7Signature, signerInfoId, digest);
			} else {
				signatureState = validateSignedAttributes(pkcs7Signature, signerInfoId, digest);
			}
		} catch (IOException e) {
			// A read error invalidates both the signature and the digest state.
			IValidationMessage msg = CommonValidationMessages.ERROR_IO(e);
			VSSignature vsSignature = new VSSignature(digest);
			vsSignature.setSignatureState(VSMathematicalSignature.createInvalid(msg));
			vsSignature.addDigestState(VSDigest.createInvalid(msg));
			signatureState = vsSignature;
		}
		VSSignatureEntry vsEntry = new VSSignatureEntry(entry);
		vsEntry.setSignatureState(signatureState);
		return vsEntry;
	}

	/**
	 * Protected, and it only forwards to validatePkcs1; because validateSignedAttributes also goes
	 * through it, an override changes both paths.
	 */
	protected IVSSignature validateDirect(PKCS7Signature pkcs7Signature, int signerIndex,
			IDigest digest) throws IOException {
		return validatePkcs1(pkcs7Signature, signerIndex, digest);
	}

	protected IVSSignature validatePkcs1(PKCS7Signature pkcs7Signature, int signerIndex,
			IDigest digest) throws IOException {
		// A certificate lookup failure and a missing certificate each return early with a
		// signature state holding the error and no digest state, so no verification takes place.
		SignerInfo signerInfo = pkcs7Signature.getSignerInfo(signerIndex);
		byte[] signature = signerInfo.getSignature().getBytes();
		IX509PublicKeyCertificate certificate = null;
		try {
			certificate = pkcs7Signature.getSignerCertificate(signerIndex);
		} catch (CertificateException e) {
			VSSignature vsSignature = new VSSignature(digest, 3);
			VSMathematicalSignature vsMathematicalSignature = new VSMathematicalSignature(3);
			vsMathematicalSignature.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			vsSignature.setSignatureState(vsMathematicalSignature);
			return vsSignature;
		}
		if (certificate == null) {
			VSSignature vsSignature = new VSSignature(digest, 3);
			VSMathematicalSignature vsMathematicalSignature = new VSMathematicalSignature(3);
			vsMathematicalSignature.addMessage(CommonValidationMessages
					.ERROR_CERTIFICATE_NOT_AVAILABLE());
			vsSignature.setSignatureState(vsMathematicalSignature);
			return vsSignature;
		}
		// The digest algorithm OID from the SignerInfo is turned into a name and then into a
		// canonical algorithm for the AlgorithmSpec handed to the EncodedSignature.
		String digestAlgorithmOID = signerInfo.getDigestAlgorithm().getAlgorithm();
		EncodedSignature signatureState = new EncodedSignature(signature, null, new AlgorithmSpec(
				DigestAlgorithm.lookupAlgorithmCanonical(OIDTools.getDigestAlgorithmName(digestAlgorithmOID))),
				certificate);
		// Only the signature part of the delegated result is kept, because the caller builds the
		// surrounding entry; a null digest reaches EncodedSignatureValidator unchanged, and no
		// verification is done there.
		return new EncodedSignatureValidator().validate(signatureState.getEntry(), digest,
				new ValidationParameters()).getSignatureState();
	}

	protected IVSSignature validateSignedAttributes(PKCS7Signature pkcs7Signature, int signerIndex,
			IDigest digest) throws IOException {
		// The calculated digest goes into the state first so it is reported next to the reference
		// digest taken from the attributes.
		VSDigest digestState = new VSDigest();
		if (digest != null) {
			digestState.setCalculatedDigest(digest.getBytes());
			digestState.setAlgorithmName(digest.getAlgorithmName());
		}
		SignerInfo signerInfo = pkcs7Signature.getSignerInfo(signerIndex);

		IDigester digester;
		try {
			// The digester follows the signer's own digest algorithm and is needed to hash the
			// signed attributes; if that algorithm is unknown, validation ends with both states
			// invalid.
			digester = pkcs7Signature.getDigester(signerIndex);
		} catch (NoSuchAlgorithmException e) {
			IValidationMessage msg = CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(e,
					pkcs7Signature.getDigestAlgorithmOID(signerIndex));
			VSSignature vsSignature = new VSSignature(digest);
			vsSignature.setSignatureState(VSMathematicalSignature.createInvalid(msg));
			vsSignature.addDigestState(VSDigest.createInvalid(msg));
			return vsSignature;
		}
		SignedAttributes signedAttributes = signerInfo.getSignedAttrs();
		IDigest signedDigest = pkcs7Signature.getMessageDigest(signerInfo);

		// Signed attributes without a message-digest attribute make the digest state invalid, but
		// the signature over the attributes is still checked below.
		if (signedDigest == null) {
			digestState.invalidate(ValidationMessage.createError(Msg
					.getString("Pkcs7Signature.SignedAttributeMessageDigestMissing")));
		} else {
			digestState.setReferenceDigest(signedDigest.getBytes());
			// The algorithm name of the supplied digest takes priority; the signed digest's name
			// fills in only when no digest was given.
			if (digestState.getAlgorithmName() == null) {
				digestState.setAlgorithmName(signedDigest.getAlgorithmName());
			}
			// With a null digest, the reference is recorded but no state is raised here, so the
			// outcome rests on the isUndefined check at the end.
			if (digest != null) {
				// The match relies on IDigest.equals between the attribute's digest and the
				// supplied one.
				if (signedDigest.equals(digest)) {
					digestState.increaseState(IValidationState.STATE_VALID);
				} else {
					digestState.increaseState(IValidationState.STATE_INVALID);
					digestState.addMessage(CommonValidationMessages.ERROR_DIGEST_VERIFIED_FALSE());
				}
			}
		}

		// now validate the signature over the signed attributes
		byte[] contentBytes = signedAttributes.derSetEncoded();
		// The attributes are hashed in their DER SET encoding, which is the form a CMS signature
		// over signed attributes is computed on, using the signer's digester; the signature value
		// is checked against this digest, not against the content digest.
		IDigest attributesDigest = digester.digest(contentBytes);
		IVSSignature intermediateResult = validateDirect(pkcs7Signature, signerIndex,
				attributesDigest);
		// When the message-digest attribute was missing, the digest state takes whatever reference
		// digest the first digest state of the attribute check holds, so the result still shows
		// one.
		if (digestState.getReferenceDigest() == null
				&& !intermediateResult.getDigestStates().isEmpty()) {
			digestState.setReferenceDigest(intermediateResult.getDigestStates().get(0)
					.getReferenceDigest());
		}
		// The final result carries the supplied content digest with the attribute comparison as
		// its digest state and takes its signature state from the check over the attributes; the
		// intermediate digest state is not added.
		VSSignature result = new VSSignature(digest);
		result.setSignatureState(intermediateResult.getSignatureState());
		result.addDigestState(digestState);
		if (digestState.isUndefined()) {
			result.increaseState(IValidationState.STATE_UNKNOWN);
		}
		return result;
	}
}
