/*
 * Checks one CMS signer info against a digest of the signed content that is computed elsewhere.
 * With signed attributes, it first compares the messageDigest attribute with the digest. It then
 * verifies the signature over the encoded signed attributes using a verifier built from the signer
 * certificate. Without signed attributes, verifyDirect decrypts the RSA signature and compares the
 * result with the digest's encoding. The digest check and the mathematical check are collected in
 * a VSSignature, and result wraps that in a VSSignatureEntry.
 */
package de.obvara.security.method.cms.validation;

import de.obvara.security.app.validation.BasicSignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.method.cms.signature.CMSSignatureEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;

import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * Validates a CMS signer info against the digest of the signed data: the message digest attribute
 * (or, without signed attributes, the signature itself) must match the digest, and the signature
 * must verify with the signer's certificate.
 */
public class CMSSignatureEntryValidator extends BasicSignatureEntryValidator {

	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry, IDigest digest,
			IValidationParameters parameters) {
		CMSSignatureEntry entry = (CMSSignatureEntry) signatureEntry;
		SignerInformation signer = entry.getImpl();
		// The digest may be null; every later check must cope with that.
		VSSignature signatureState = new VSSignature(digest);
		VSDigest digestState = new VSDigest();
		byte[] signed;
		// A null signed value marks the path without signed attributes; the certificate block
		// below picks verifyDirect from it.
		if (signer.getSignedAttributes() == null) {
			// the signature covers the content digest itself
			signed = null;
		} else {
			Attribute attribute = signer.getSignedAttributes().get(CMSAttributes.messageDigest);
			// Takes the first value of the messageDigest attribute as an octet string; a missing
			// attribute gives a null reference.
			byte[] reference = attribute == null ? null
					: ASN1OctetString.getInstance(attribute.getAttrValues().getObjectAt(0)).getOctets();
			digestState.setReferenceDigest(reference);
			// The reference is recorded even when null, the calculated side only when a digest was
			// given.
			if (digest != null) {
				digestState.setCalculatedDigest(digest.getBytes());
				digestState.setAlgorithmName(digest.getAlgorithmName());
			}
			// The order decides the outcome. A missing reference is invalid even when the digest
			// is also missing. A present reference with no digest is only unknown. For example,
			// reference present and digest null gives STATE_UNKNOWN.
			if (reference == null) {
				digestState.invalidate(CommonValidationMessages.ERROR_DATA_MISSING("messageDigest")); //$NON-NLS-1$
			} else if (digest == null) {
				digestState.increaseState(IValidationState.STATE_UNKNOWN);
			} else if (Arrays.equals(reference, digest.getBytes())) {
				digestState.increaseState(IValidationState.STATE_VALID);
			} else {
				digestState.increaseState(IValidationState.STATE_INVALID);
				digestState.addMessage(CommonValidationMessages.ERROR_DIGEST_VERIFIED_FALSE());
			}
			signatureState.addDigestState(digestState);
			try {
				// The signature covers these encoded attribute bytes, not the content, so they are
				// what the verifier is fed.
				signed = signer.getEncodedSignedAttributes();
			} catch (java.io.IOException e) {
				signatureState.setSignatureState(VSMathematicalSignature.createInvalid(CommonValidationMessages.ERROR_IO(e)));
				// Returns early: the digest state is already attached, but the mathematical state
				// carries no signature bytes or algorithm specs.
				return result(entry, signatureState);
			}
		}
		VSMathematicalSignature mathState;
		try {
			// A missing signer certificate gives an invalid state instead of an exception.
			X509Certificate certificate = entry.getSignerCertificate() == null ? null
					: entry.getSignerCertificate().toJavaCertificate();
			if (certificate == null) {
				mathState = VSMathematicalSignature.createInvalid(CommonValidationMessages.ERROR_CERTIFICATE_NOT_AVAILABLE());
			} else if (signed == null) {
				// no signed attributes: verify the signature over the content digest
				mathState = verifyDirect(signer, new X509CertificateHolder(certificate.getEncoded()), digest);
			} else {
				// The verifier combines the signer info's signature algorithm and digest
				// algorithm; bytes written to its stream are checked on verify.
				ContentVerifier verifier = new JcaSimpleSignerInfoVerifierBuilder()
						.build(new X509CertificateHolder(certificate.getEncoded()))
						.getContentVerifier(signer.toASN1Structure().getDigestEncryptionAlgorithm(),
								signer.getDigestAlgorithmID());
				// The stream is closed by try-with-resources before verify runs.
				try (OutputStream out = verifier.getOutputStream()) {
					out.write(signed);
				}
				mathState = verifier.verify(signer.getSignature())
						? VSMathematicalSignature.createValid(CommonValidationMessages.INFO_SIGNATURE_VERIFIED_TRUE())
						: VSMathematicalSignature.createInvalid(CommonValidationMessages.ERROR_SIGNATURE_VERIFIED_FALSE());
			}
		} catch (Exception e) {
			// Every exception from the block, including one thrown by verifyDirect, ends here as
			// an invalid state carrying a certificate error message.
			mathState = VSMathematicalSignature.createInvalid(CommonValidationMessages.ERROR_CERTIFICATE(e));
		}
		// Runs on every path that reaches here, so invalid and unknown states also carry the
		// signature value and algorithm specs.
		mathState.setSignature(signer.getSignature());
		mathState.setHashAlgorithmSpec(entry.getHashAlgorithmSpec());
		mathState.setSignatureAlgorithmSpec(entry.getSignatureAlgorithmSpec());
		signatureState.setSignatureState(mathState);
		return result(entry, signatureState);
	}

	protected VSSignatureEntry result(CMSSignatureEntry entry, VSSignature signatureState) {
		VSSignatureEntry result = new VSSignatureEntry(entry);
		result.setSignatureState(signatureState);
		return result;
	}

	/**
	 * A signer info without signed attributes: the PKCS#1 signature must carry the digest of the
	 * data.
	 */
	protected VSMathematicalSignature verifyDirect(SignerInformation signer, X509CertificateHolder certificate,
			IDigest digest) throws Exception {
		// Without a digest the outcome is unknown, not invalid.
		if (digest == null) {
			return VSMathematicalSignature.createUnknown(CommonValidationMessages.ERROR_DATA_MISSING("digest")); //$NON-NLS-1$
		}
		// Decrypting with the public key strips the PKCS#1 padding and yields the signed block,
		// which must equal digest.getEncoded() byte for byte. A non-RSA key makes init throw, and
		// the caller turns that into an invalid state.
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding"); //$NON-NLS-1$
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE,
				new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().getCertificate(certificate).getPublicKey());
		byte[] digestInfo = cipher.doFinal(signer.getSignature());
		return Arrays.equals(digestInfo, digest.getEncoded())
				? VSMathematicalSignature.createValid(CommonValidationMessages.INFO_SIGNATURE_VERIFIED_TRUE())
				: VSMathematicalSignature.createInvalid(CommonValidationMessages.ERROR_SIGNATURE_VERIFIED_FALSE());
	}
}
