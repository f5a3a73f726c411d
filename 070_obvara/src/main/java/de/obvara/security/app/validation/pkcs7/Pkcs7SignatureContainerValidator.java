/*
 * Validates every signer of a PKCS7 container and collects one entry result per signature entry
 * into a VSSignatureContainer. validate picks a digest source first. With no digest supplied, a
 * DigestProvider hashes the container's own data per algorithm; with a digest supplied, a
 * StaticDigestProvider hands it out only to entries whose algorithm name matches. Each entry then
 * goes to the entry validator, which is created lazily, kept in a field and replaceable through
 * its setter. Failures to obtain a digest become invalid entry results instead of being thrown.
 */
package de.obvara.security.app.validation.pkcs7;

import de.obvara.security.app.validation.CommonSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.method.pkcs7.verification.NoReferenceDataProvidedException;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureEntry;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * A common validator for a {@link PKCS7SignatureContainer}.
 * 
 */
public class Pkcs7SignatureContainerValidator extends CommonSignatureContainerValidator {

	/**
	 * Null until createSignatureEntryValidator runs or the setter is called; a validator set
	 * beforehand is used as is, and no Pkcs7SignatureEntryValidator is created.
	 */
	private ISignatureEntryValidator signatureEntryValidator;

	@Override
	protected ISignatureEntryValidator createSignatureEntryValidator() {
		if (signatureEntryValidator == null) {
			signatureEntryValidator = new Pkcs7SignatureEntryValidator();
		}
		return signatureEntryValidator;
	}

	/**
	 * Returns the field directly, so the result is null if no validation has run and nothing was
	 * set.
	 */
	public ISignatureEntryValidator getSignatureEntryValidator() {
		return signatureEntryValidator;
	}

	/**
	 * Check if all parts of <code>container</code> look like a signing by digest
	 * <code>digest</code>.
	 * 
	 * @param container
	 * @param digest
	 * @return True if no entry of <code>container</code> is invalid when validated against
	 *         <code>digest</code>.
	 */
	public boolean isSigning(ISignatureContainer container, IDigest digest) throws IOException {
		// Entries are validated in order with fresh default parameters, and the loop stops at the
		// first invalid one; a container with no entries yields true.
		PKCS7SignatureContainer pkcs7Container = (PKCS7SignatureContainer) container;
		for (PKCS7SignatureEntry entry : (List<PKCS7SignatureEntry>) pkcs7Container
				.getSignatureEntries()) {
			IVSSignatureEntry vsEntry = createSignatureEntryValidator().validate(entry, digest,
					new ValidationParameters());
			if (vsEntry.isInvalid()) {
				return false;
			}
		}
		return true;
	}

	public void setSignatureEntryValidator(ISignatureEntryValidator signatureEntryValidator) {
		this.signatureEntryValidator = signatureEntryValidator;
	}

	@Override
	public IVSSignatureContainer validate(ISignatureContainer container, IDigest digest,
			IValidationParameters parameters) {
		PKCS7SignatureContainer pkcs7Container = (PKCS7SignatureContainer) container;
		VSSignatureContainer vsContainer = new VSSignatureContainer(container);
		IDigestProvider digestProvider = null;
		// A null digest means digests must be computed from the container's data; a non-null
		// digest is offered to every entry, but only entries with the same algorithm name receive
		// it.
		if (digest == null) {
			digestProvider = new DigestProvider(pkcs7Container);
		} else {
			digestProvider = new StaticDigestProvider(digest);
		}
		for (PKCS7SignatureEntry entry : (List<PKCS7SignatureEntry>) pkcs7Container
				.getSignatureEntries()) {
			// One provider serves all entries, so the cache of a DigestProvider lets entries with
			// the same algorithm share one computed digest.
			IVSSignatureEntry vsEntry = validate(entry, digestProvider, parameters);
			vsContainer.addSignerState(vsEntry);
		}
		return vsContainer;
	}

	protected IVSSignatureEntry validate(PKCS7SignatureEntry entry, IDigestProvider digestProvider,
			IValidationParameters parameters) {
		// The cast selects the IDigest constructor overload; this fallback state is only returned
		// when getDataDigest fails with NoSuchAlgorithmException or IOException.
		VSSignature resultState = new VSSignature((IDigest) null);
		try {
			try {
				// A StaticDigestProvider returns null here on an algorithm mismatch, and that null
				// is passed on unchanged, so the entry is validated as if no digest were
				// available.
				IDigest digest = digestProvider.getDataDigest(entry.getDigestAlgorithmName());
				return createSignatureEntryValidator().validate(entry, digest, parameters);
			} catch (NoReferenceDataProvidedException e) {
				// Missing reference data is not turned into an error at this level; the entry is
				// still validated, with a null digest.
				return createSignatureEntryValidator().validate(entry, null, parameters);
			}
		} catch (NoSuchAlgorithmException e) {
			// The signature state and the digest state are both invalidated with the same message,
			// which names the entry's digest algorithm.
			IValidationMessage msg = CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(e, entry
					.getDigestAlgorithmName());
			resultState.setSignatureState(VSMathematicalSignature.createInvalid(msg));
			resultState.addDigestState(VSDigest.createInvalid(msg));
		} catch (IOException e) {
			IValidationMessage msg = CommonValidationMessages.ERROR_IO(e);
			resultState.setSignatureState(VSMathematicalSignature.createInvalid(msg));
			resultState.addDigestState(VSDigest.createInvalid(msg));
		}
		VSSignatureEntry vsEntry = new VSSignatureEntry(entry);
		vsEntry.setSignatureState(resultState);
		return vsEntry;
	}
}
