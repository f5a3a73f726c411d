/*
 * Verifies a precomputed document digest against an encoded signature entry and reports the result
 * as a nested validation-state tree. validate records the signature's algorithm details in a
 * mathematical-signature state, calls verifyDigest, and maps the outcome or each kind of exception
 * onto both that state and a digest state. It then nests them in a signature state and finally in
 * a signature entry state. verifyDigest takes one of two paths: a raw PSS verification through the
 * BouncyCastle provider when the spec carries PSS parameters, or PpkTools.validate over the
 * encoded digest otherwise. With no digest, no verification runs.
 */
package de.obvara.security.app.validation.pkcs1;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.BasicSignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.EncodedSignatureEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;

import javax.crypto.IllegalBlockSizeException;

/**
 * The basic signature entry validator.
 */
public class EncodedSignatureEntryValidator extends BasicSignatureEntryValidator {

	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry, IDigest digest, IValidationParameters parameters) {
		// Callers must pass an EncodedSignatureEntry; any other entry type throws ClassCastException.
		EncodedSignatureEntry encodedSignature = (EncodedSignatureEntry) signatureEntry;

		// VSSignature representing the (complete) signature
		VSSignature vsSignature = new VSSignature(digest);
		// VSDigest encapsulating the document digest
		VSDigest vsDigest = new VSDigest();
		// With a null digest the digest state carries neither value nor algorithm name.
		if (digest != null) {
			vsDigest.setCalculatedDigest(digest.getBytes());
			vsDigest.setAlgorithmName(digest.getAlgorithmName());
		}
		// the mathematical signature result form validation
		VSMathematicalSignature vsMathematicalSignature = new VSMathematicalSignature();
		vsMathematicalSignature.setSignature(encodedSignature.getSignatureEncoded());
		vsMathematicalSignature.setSignatureAlgorithmSpec(encodedSignature.getSignatureAlgorithmSpec());
		vsMathematicalSignature.setHashAlgorithmSpec(encodedSignature.getHashAlgorithmSpec());
		// A missing algorithm spec leaves the encryption algorithm unset instead of failing.
		SignatureAlgorithm signatureAlgorithm = encodedSignature.getSignatureAlgorithmSpec() == null ? null
				: encodedSignature.getSignatureAlgorithmSpec().getAlgorithm();
		if (signatureAlgorithm != null && signatureAlgorithm.getEncryptionAlgorithm() != null) {
			vsMathematicalSignature.setEncryptionAlgorithm(signatureAlgorithm.getEncryptionAlgorithm().getName());
		}
		if (encodedSignature.getHashAlgorithmSpec() != null) {
			vsMathematicalSignature.setDigestAlgorithm(encodedSignature.getHashAlgorithmSpec().getAlgorithm().getName());
		}
		if (digest == null) {
			// noop - not much we can do if there is no input digest
		} else {
			// verify signature
			try {
				// True marks both digest and mathematical signature valid; false invalidates both.
				// The two states always receive matching verdicts.
				if (verifyDigest(encodedSignature, digest)) {
					vsDigest.increaseState(IValidationState.STATE_VALID);
					vsDigest.addMessage(CommonValidationMessages.INFO_DIGEST_VERIFIED_TRUE());
					vsMathematicalSignature.increaseState(IValidationState.STATE_VALID);
					vsMathematicalSignature.addMessage(CommonValidationMessages.INFO_SIGNATURE_VERIFIED_TRUE());

				} else {
					vsMathematicalSignature.invalidate(CommonValidationMessages.ERROR_SIGNATURE_VERIFIED_FALSE());
					vsDigest.invalidate(CommonValidationMessages.ERROR_DIGEST_VERIFIED_FALSE());
				}
			} catch (NoSuchAlgorithmException e) {
				// NoSuchAlgorithmException and IllegalBlockSizeException are subclasses of
				// GeneralSecurityException, so their handlers must come before the general one, or
				// they would get the generic bad-data message.
				IValidationMessage message = CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(e, e.getMessage());
				vsDigest.invalidate(message);
				vsMathematicalSignature.invalidate(message);
			} catch (IllegalBlockSizeException e) {
				IValidationMessage message = CommonValidationMessages.ERROR_ILLEGAL_BLOCK_SIZE(e);
				vsDigest.invalidate(message);
				vsMathematicalSignature.invalidate(message);
			} catch (IOException e) {
				// An IOException from verification is reported as bad padding.
				IValidationMessage message = CommonValidationMessages.ERROR_PADDING_BAD(e);
				vsDigest.invalidate(message);
				vsMathematicalSignature.invalidate(message);
			} catch (IllegalArgumentException e) {
				IValidationMessage message = CommonValidationMessages.ERROR_DATA_BAD(e.getLocalizedMessage());
				vsDigest.invalidate(message);
				vsMathematicalSignature.invalidate(message);
			} catch (GeneralSecurityException e) {
				IValidationMessage message = CommonValidationMessages.ERROR_DATA_BAD(e.getLocalizedMessage());
				vsDigest.invalidate(message);
				vsMathematicalSignature.invalidate(message);
			}
		}
		// The digest state is attached whatever the outcome, so callers always find one, possibly
		// empty.
		vsSignature.addDigestState(vsDigest);

		// Marks the whole signature unknown when the digest check reached no verdict, for example
		// when no digest was passed.
		if (vsDigest.isUndefined()) {
			vsSignature.increaseState(IValidationState.STATE_UNKNOWN);
		}
		vsSignature.setSignatureState(vsMathematicalSignature);
		
		// wrap signatureValidState into entryValidState
		VSSignatureEntry vsSignatureEntry = new VSSignatureEntry(encodedSignature);
		vsSignatureEntry.setSignatureState(vsSignature);		
		
		return vsSignatureEntry;

	}
	

	protected boolean verifyDigest(EncodedSignatureEntry encodedSignature, IDigest digest)
			throws IOException, GeneralSecurityException {

		// The entry must carry a signer certificate; a null one throws NullPointerException, which
		// validate does not catch.
		PublicKey publicKey = encodedSignature.getSignerCertificate().getPublicKey();

		// if we used PSS, we have to change the signature and its verification
		AlgorithmParameterSpec parameters = encodedSignature.getSignatureAlgorithmSpec() == null ? null
				: encodedSignature.getSignatureAlgorithmSpec().getParameterSpec();
		if (parameters instanceof PSSParameterSpec) {
			// RAWRSASSA-PSS takes an already computed hash as input instead of hashing data, so
			// the raw digest bytes are fed in. It requires the "BC" provider to be registered;
			// otherwise a NoSuchProviderException, a GeneralSecurityException, is thrown.
			Signature pss = Signature.getInstance("RAWRSASSA-PSS", "BC");
			pss.setParameter(parameters);
			pss.initVerify(publicKey);
			pss.update(digest.getBytes());
			return pss.verify(encodedSignature.getSignatureEncoded());
		}else{
			// This path uses the digest's encoded form, not the raw bytes used for PSS, and passes
			// null as the third argument of PpkTools.validate.
			byte[] binDigest = digest.getEncoded();
			return PpkTools.validate(encodedSignature.getSignatureEncoded(), publicKey, null, binDigest);
		}

	}
}
