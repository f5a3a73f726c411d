/*
 * Picks a reviewer for a policy reference or a policy. An IPolicyId is resolved through
 * PolicyTools, an ASN1SignaturePolicy gets an ASN1SignaturePolicyValidator, and any other value,
 * null included, gets a reviewer that applies no policy check.
 */
package de.obvara.security.signature.policy;

import de.obvara.security.app.validation.ISignatureEntryReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.policy.asn1.ASN1SignaturePolicy;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;

public class SignaturePolicyValidator {

	static public ISignatureEntryReviewer create(IPolicyReference policyReference) {
		IPolicy policy = null;
		// Reference kinds other than IPolicyId leave policy null and therefore fall through to the
		// pass-through reviewer.
		if (policyReference instanceof IPolicyId) {
			policy = PolicyTools.lookupPolicy((IPolicyId) policyReference);
		}
		return create(policy);
	}

	static public ISignatureEntryReviewer create(IPolicy policy) {
		if (policy instanceof ASN1SignaturePolicy) {
			return new ASN1SignaturePolicyValidator((ASN1SignaturePolicy) policy);
		}
		// The fallback passes the supplied signature through unchanged, or builds a new entry when
		// none was given, so review never returns null here.
		return new ISignatureEntryReviewer() {
			public IVSSignatureEntry review(
					ISignatureEntry signatureEntry,
					IVSSignatureEntry signature,
					IValidationParameters parameters) {
				if (signature != null) {
					return signature;
				}
				return new VSSignatureEntry(signatureEntry, -1);
			}
		};
	}
}
