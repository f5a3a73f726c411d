/*
 * Verifies a raw encoded signature value against a caller-supplied digest and records the outcome
 * as a tree of validation states. Container validation wraps the result of the single entry. Entry
 * validation builds a digest state and a mathematical signature state, runs verifyDigest only when
 * a digest is given, and attaches both states to a VSSignature inside a VSSignatureEntry.
 * verifyDigest encodes the digest through DigestEnvironment and checks that encoding against the
 * signature with the signer certificate's public key. Every verification failure, whether a false
 * result or an exception, invalidates both the digest state and the signature state with the same
 * message.
 */
package de.obvara.security.app.validation.pkcs1;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.validation.CommonSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.signature.EncodedSignatureEntry;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.IllegalBlockSizeException;

/**
 * A validator for a {@link EncodedSignature}.
 */
public class EncodedSignatureValidator extends CommonSignatureContainerValidator
		implements ISignatureEntryValidator {

	/**
	 * This class is its own entry validator, so container validation calls back into
	 * validate(ISignatureEntry, IDigest, IValidationParameters) on the same instance.
	 */
	@Override
	protected ISignatureEntryValidator createSignatureEntryValidator() {
		return this;
	}

	@Override
	public IVSSignatureContainer validate(ISignatureContainer container, IDigest digest,
			IValidationParameters parameters) {
		// The cast requires an EncodedSignature; any other ISignatureContainer type throws
		// ClassCastException here.
		EncodedSignature signature = (EncodedSignature) container;
		VSSignatureContainer vsContainer = new VSSignatureContainer(container);
		// The container holds a single entry, so the container always gets exactly one signer
		// state.
		vsContainer.addSignerState(validate(signature.getEntry(), digest, parameters));
		return vsContainer;
	}

	@Override
	public IVSSignatureEntry validate(ISignatureEntry entry, IDigest digest,
			IValidationParameters parameters) {
		// The entry must be an EncodedSignatureEntry; other entry types throw ClassCastException
		// before any state is built.
		EncodedSignatureEntry signature = (EncodedSignatureEntry) entry;
		VSSignature resultState = new VSSignature(digest);
		VSDigest digestState = new VSDigest();
		// The calculated digest and its algorithm name are recorded up front, so the result shows
		// what was checked even when verification later fails.
		if (digest != null) {
			digestState.setCalculatedDigest(digest.getBytes());
			digestState.setAlgorithmName(digest.getAlgorithmName());
		}
		// The signature bytes and both algorithm specs are stored whether or not a digest is
		// available, so a result without a digest still describes the signature.
		VSMathematicalSignature mathematicalSignatureState = new VSMathematicalSignature();
		mathematicalSignatureState.setSignature(signature.getSignatureEncoded());
		mathematicalSignatureState.setSignatureAlgorithmSpec(signature.getSignatureAlgorithmSpec());
		mathematicalSignatureState.setHashAlgorithmSpec(signature.getHashAlgorithmSpec());
		if (digest != null) {
			// do a "real" validation using the provided digest
			try {
				if (verifyDigest(signature, digest)) {
					digestState.increaseState(IValidationState.STATE_VALID);
					digestState.addMessage(CommonValidationMessages.INFO_DIGEST_VERIFIED_TRUE());

					mathematicalSignatureState.increaseState(IValidationState.STATE_VALID);
					mathematicalSignatureState.addMessage(CommonValidationMessages
							.INFO_SIGNATURE_VERIFIED_TRUE());
				} else {
					mathematicalSignatureState.invalidate(CommonValidationMessages
							.ERROR_SIGNATURE_VERIFIED_FALSE());
					digestState.invalidate(CommonValidationMessages.ERROR_DIGEST_VERIFIED_FALSE());
				}
			} catch (NoSuchAlgorithmException e) {
				// This clause and the IllegalBlockSizeException clause come before the
				// GeneralSecurityException clause because both exception types are its subclasses;
				// putting the general clause first would route them to the generic data error
				// message.
				IValidationMessage msg = CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(e, e
						.getMessage());
				digestState.invalidate(msg);
				mathematicalSignatureState.invalidate(msg);
			} catch (IllegalBlockSizeException e) {
				IValidationMessage msg = CommonValidationMessages.ERROR_ILLEGAL_BLOCK_SIZE(e);
				digestState.invalidate(msg);
				mathematicalSignatureState.invalidate(msg);
			} catch (IOException e) {
				// An IOException raised while encoding or checking is reported as bad padding, not
				// as a read error.
				IValidationMessage msg = CommonValidationMessages.ERROR_PADDING_BAD(e);
				digestState.invalidate(msg);
				mathematicalSignatureState.invalidate(msg);
			} catch (IllegalArgumentException e) {
				// IllegalArgumentException and the remaining GeneralSecurityExceptions both become
				// ERROR_DATA_BAD carrying the exception's localized message.
				IValidationMessage msg = CommonValidationMessages.ERROR_DATA_BAD(e
						.getLocalizedMessage());
				digestState.invalidate(msg);
				mathematicalSignatureState.invalidate(msg);
			} catch (GeneralSecurityException e) {
				IValidationMessage msg = CommonValidationMessages.ERROR_DATA_BAD(e
						.getLocalizedMessage());
				digestState.invalidate(msg);
				mathematicalSignatureState.invalidate(msg);
			}
		}
		// The digest state is attached before the undefined check below; with a null digest, no
		// branch above has raised it or the signature state.
		resultState.addDigestState(digestState);
		if (digestState.isUndefined()) {
			// an undefined digest state leaves the signature result incomplete
			resultState.increaseState(IValidationState.STATE_UNKNOWN);
		}
		resultState.setSignatureState(mathematicalSignatureState);
		VSSignatureEntry vsEntry = new VSSignatureEntry(signature);
		vsEntry.setSignatureState(resultState);
		return vsEntry;
	}

	protected boolean verifyDigest(EncodedSignatureEntry signature, IDigest digest) throws IOException,
			GeneralSecurityException {
		// The digest is first encoded by the digest environment, and that encoding, not the raw
		// hash bytes, is what PpkTools.validate checks against the signature using the signer
		// certificate's public key.
		byte[] encodedDigest = DigestEnvironment.get().encode(digest);
		return PpkTools.validate(signature.getSignatureEncoded(), signature.getSignerCertificate()
				.getPublicKey(), null, encodedDigest);
	}
}
