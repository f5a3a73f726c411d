package de.obvara.security.signature.policy;

import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helpers for signature policies and commitment types: the registry of known policy documents and
 * the conversion of configuration values to policy references and commitment type indications.
 */
public class PolicyTools {

	/** The value that selects the implied policy. */
	public static final String IMPLIED = "implied";

	private static final Map<String, IPolicy> POLICIES = new ConcurrentHashMap<>();

	private static final Map<String, String> COMMITMENT_TYPES = Map.of(
			"proofoforigin", "1.2.840.113549.1.9.16.6.1",
			"proofofreceipt", "1.2.840.113549.1.9.16.6.2",
			"proofofdelivery", "1.2.840.113549.1.9.16.6.3",
			"proofofsender", "1.2.840.113549.1.9.16.6.4",
			"proofofapproval", "1.2.840.113549.1.9.16.6.5",
			"proofofcreation", "1.2.840.113549.1.9.16.6.6");

	/**
	 * An {@link ICommitmentTypeIndication} is taken as it is. A string is either an OID or one of the
	 * names "proofOfOrigin", "proofOfReceipt", "proofOfDelivery", "proofOfSender",
	 * "proofOfApproval", "proofOfCreation" (case is ignored).
	 */
	public static ICommitmentTypeIndication createCommitmentTypeIndication(Object value)
			throws ObjectCreationException {
		if (value instanceof ICommitmentTypeIndication) {
			return (ICommitmentTypeIndication) value;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			String oid = COMMITMENT_TYPES.get(text.toLowerCase(Locale.ROOT));
			if (oid == null && isOID(text)) {
				oid = text;
			}
			if (oid != null) {
				return new CommitmentTypeIndication(oid);
			}
		}
		throw new ObjectCreationException("invalid commitment type: " + value);
	}

	/**
	 * An {@link IPolicyReference} is taken as it is. The string "implied" gives the
	 * {@link ImpliedPolicy}, any other string must be the OID of the policy.
	 */
	public static IPolicyReference createPolicyReference(Object value) throws ObjectCreationException {
		if (value instanceof IPolicyReference) {
			return (IPolicyReference) value;
		}
		if (value instanceof IPolicy) {
			return new PolicyId(((IPolicy) value).getOID());
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			if (IMPLIED.equalsIgnoreCase(text)) {
				return ImpliedPolicy.INSTANCE;
			}
			if (isOID(text)) {
				return new PolicyId(text);
			}
		}
		throw new ObjectCreationException("invalid signature policy: " + value);
	}

	protected static boolean isOID(String text) {
		return text.matches("[0-2](\\.[0-9]+)+");
	}

	/**
	 * The registered policy document for the id, or <code>null</code>.
	 */
	public static IPolicy lookupPolicy(IPolicyId policyId) {
		if (policyId == null || policyId.getOID() == null) {
			return null;
		}
		return POLICIES.get(policyId.getOID());
	}

	public static void registerPolicy(IPolicy policy) {
		POLICIES.put(policy.getOID(), policy);
	}

	public static void unregisterPolicy(IPolicy policy) {
		POLICIES.remove(policy.getOID());
	}

	private PolicyTools() {
	}
}
