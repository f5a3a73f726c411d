/*
 * Checks a signature entry against the signing period of an ASN.1 signature policy. review builds
 * a fresh VSSignatureEntry, reads the validation policy from the held policy's SignPolicyInfo and
 * hands both to checkSignatureValidationPolicy. That method marks the entry invalid when the test
 * date lies outside the period and returns the same entry it was given.
 */
package de.obvara.security.signature.policy;

import de.obvara.asn1.policy.SignPolicyInfo;
import de.obvara.asn1.policy.SignatureValidationPolicy;
import de.obvara.asn1.policy.SigningPeriod;
import de.obvara.security.app.validation.ISignatureEntryReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.policy.asn1.ASN1SignaturePolicy;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.message.MessageBundle;

import java.util.Date;

public class ASN1SignaturePolicyValidator implements ISignatureEntryReviewer {

	static private final MessageBundle Msg = PACKAGE.Messages;

	private ASN1SignaturePolicy policy;

	public ASN1SignaturePolicyValidator(ASN1SignaturePolicy policy) {
		super();
		this.policy = policy;
	}

	@Override
	public IVSSignatureEntry review(ISignatureEntry signatureEntry,
			IVSSignatureEntry signature, IValidationParameters parameters) {
		// The signature passed into review is not consulted; each call starts from a new entry
		// built from the signature entry, so earlier verdicts are not carried over.
		VSSignatureEntry vsSignatureEntry = new VSSignatureEntry(signatureEntry,
				-1);
		checkSignatureValidationPolicy(signatureEntry, vsSignatureEntry,
				parameters, getPolicyInfo().getSignatureValidationPolicy());
		return vsSignatureEntry;
	}

	public IVSSignatureEntry checkSignatureValidationPolicy(
			ISignatureEntry signatureEntry,
			VSSignatureEntry validationSignatureEntry,
			IValidationParameters parameters,
			SignatureValidationPolicy signatureValidationPolicy) {
		SigningPeriod signingPeriod = signatureValidationPolicy
				.getSigningPeriod();
		Date dateToTest = parameters.getDateToTest();
		// Both bounds are checked independently and strictly: a test date equal to notBefore or
		// notAfter passes, and a date outside the period is invalidated by one check only.
		if (dateToTest.before(signingPeriod.getNotBefore())) {
			validationSignatureEntry
					.invalidate(Msg
							.getString("ASN1SignaturePolicyValidator.PolicyNotYetApplicable")); //$NON-NLS-1$
		}
		if (dateToTest.after(signingPeriod.getNotAfter())) {
			validationSignatureEntry
					.invalidate(Msg
							.getString("ASN1SignaturePolicyValidator.PolicyNoMoreApplicable")); //$NON-NLS-1$
		}
		return validationSignatureEntry;
	}

	public ASN1SignaturePolicy getPolicy() {
		return policy;
	}

	/**
	 * Reads through getPolicy() rather than the field, so a subclass overriding getPolicy also
	 * changes which policy info review uses.
	 */
	protected SignPolicyInfo getPolicyInfo() {
		return getPolicy().getSignPolicyInfo();
	}

}
