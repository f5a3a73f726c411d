/*
 * Checks an XML signature entry and reports the results as validation state objects. The signature
 * value over SignedInfo goes into a mathematical signature state, and the reference digests go
 * into a digest state. Both states are then nested into a VSSignature, which is wrapped in a
 * VSSignatureEntry. createValidateContext builds the DOM context that validate uses for both
 * checks.
 */
package de.obvara.security.method.xml.validation;

import de.obvara.security.app.validation.BasicSignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.xml.signature.XMLSignatureEntry;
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


import javax.xml.crypto.KeySelector;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

/**
 * Validates the cryptography of an XML signature (XMLDSig core validation): the signature value
 * over SignedInfo with the signer certificate's key (mathematical signature state) and the digests
 * of all references (digest state). The given digest is not used, the references carry their own.
 */
public class XMLSignatureEntryValidator extends BasicSignatureEntryValidator {

	public XMLSignatureEntryValidator() {
		super();
	}

	/**
	 * The key selector always returns the signer certificate's public key, so any key given in the
	 * signature's own KeyInfo is not used for verification.
	 */
	protected DOMValidateContext createValidateContext(XMLSignatureEntry entry, IX509PublicKeyCertificate signer) {
		DOMValidateContext context = new DOMValidateContext(KeySelector.singletonKeySelector(signer.getPublicKey()),
				entry.getSignatureElement());
		// Turns on the secure validation mode of the JDK XMLDSig provider, which places
		// restrictions on the algorithms and structures it accepts.
		context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.TRUE); //$NON-NLS-1$
		// relative references (detached data) resolve against the signature document
		context.setBaseURI(entry.getSignatureContainer().getBaseURI());
		return context;
	}

	/**
	 * The entry must be an XMLSignatureEntry. The cast comes before the try block, so another
	 * entry type throws a ClassCastException to the caller instead of producing an error state.
	 */
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry, IDigest digest, IValidationParameters parameters) {
		XMLSignatureEntry entry = (XMLSignatureEntry) signatureEntry;
		VSSignature vsSignature = new VSSignature(digest);
		VSDigest vsDigest = new VSDigest();
		VSMathematicalSignature vsMathematicalSignature = new VSMathematicalSignature();
		XMLSignature signature = (XMLSignature) entry.getImpl();
		try {
			IX509PublicKeyCertificate signer = entry.getSignerCertificate();
			// When the signature or the signer certificate is missing, both states get the same
			// error message and no cryptographic check is run.
			if (signature == null || signer == null) {
				IValidationMessage message = CommonValidationMessages.ERROR_DATA_BAD("no XML signature or signer certificate"); //$NON-NLS-1$
				vsDigest.invalidate(message);
				vsMathematicalSignature.invalidate(message);
			} else {
				DOMValidateContext context = createValidateContext(entry, signer);
				// SignatureValue.validate checks only the signature over SignedInfo. The reference
				// digests are checked separately below.
				if (signature.getSignatureValue().validate(context)) {
					vsMathematicalSignature.increaseState(IValidationState.STATE_VALID);
					vsMathematicalSignature.addMessage(CommonValidationMessages.INFO_SIGNATURE_VERIFIED_TRUE());
				} else {
					vsMathematicalSignature.invalidate(CommonValidationMessages.ERROR_SIGNATURE_VERIFIED_FALSE());
				}
				boolean referencesValid = true;
				// Every reference is validated and the loop does not stop at the first failure. A
				// single failing reference makes the whole digest state invalid. An empty
				// reference list leaves referencesValid true, so the digest state becomes valid.
				for (Object reference : signature.getSignedInfo().getReferences()) {
					if (!((Reference) reference).validate(context)) {
						referencesValid = false;
					}
				}
				if (referencesValid) {
					vsDigest.increaseState(IValidationState.STATE_VALID);
					vsDigest.addMessage(CommonValidationMessages.INFO_DIGEST_VERIFIED_TRUE());
				} else {
					vsDigest.invalidate(CommonValidationMessages.ERROR_DIGEST_VERIFIED_FALSE());
				}
			}
		} catch (XMLSignatureException | RuntimeException e) {
			// An exception from any step in the try block invalidates both states with its
			// message.
			IValidationMessage message = CommonValidationMessages.ERROR_DATA_BAD(e.getLocalizedMessage());
			vsDigest.invalidate(message);
			vsMathematicalSignature.invalidate(message);
		}
		// The algorithm specs are set on every path, including the error paths.
		vsMathematicalSignature.setHashAlgorithmSpec(entry.getHashAlgorithmSpec());
		vsMathematicalSignature.setSignatureAlgorithmSpec(entry.getSignatureAlgorithmSpec());
		vsSignature.addDigestState(vsDigest);
		vsSignature.setSignatureState(vsMathematicalSignature);
		VSSignatureEntry vsSignatureEntry = new VSSignatureEntry(signatureEntry);
		vsSignatureEntry.setSignatureState(vsSignature);
		return vsSignatureEntry;
	}
}
