package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <pre>
 *                AlgorithmConstraintSet ::= SEQUENCE {
 *                signerAlgorithm [0] SEQUENCE OF AlgAndLength OPTIONAL,
 *                eeCertAlgorithm [1] SEQUENCE OF AlgAndLength OPTIONAL,
 *                caCertAlgorithm [2] SEQUENCE OF AlgAndLength OPTIONAL,
 *                aaCertAlgorithm [3] SEQUENCE OF AlgAndLength OPTIONAL,
 *                tsaCertAlgorithm [4] SEQUENCE OF AlgAndLength OPTIONAL}
 * </pre>
 * 
 */
public class AlgorithmConstraintSet extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<AlgorithmConstraintSet> {
	}

	public static final AlgorithmConstraintSet.Factory FACTORY = new AlgorithmConstraintSet.Factory();

	/**
	 * An algorithm used for AA Certificates.
	 * 
	 * @return A list of {@link AlgAndLength} object. If no AA certificates may
	 *         be used, use an empty sequence to model this.
	 */
	public List<AlgAndLength> getAaCertAlgorithmConstraints() {
		// Tag [3] is searched from index 0 because every tagged field before it is optional, so
		// positions can shift.
		return toAlgorithmConstraints(getValueHolder()
				.getNextTaggedGetChild(0, 3, true));
	}

	/**
	 * An algorithm used for CA Certificates.
	 * 
	 * @return A list of {@link AlgAndLength} object. If no CA certificates may
	 *         be used, use an empty sequence to model this.
	 */
	public List<AlgAndLength> getCaCertAlgorithmConstraints() {
		return toAlgorithmConstraints(getValueHolder()
				.getNextTaggedGetChild(0, 2, true));
	}

	/**
	 * An algorithm used for EE Certificates.
	 * 
	 * @return A list of {@link AlgAndLength} object. If no EE certificates may
	 *         be used, use an empty sequence to model this.
	 */
	public List<AlgAndLength> getEeCertAlgorithmConstraints() {
		return toAlgorithmConstraints(getValueHolder()
				.getNextTaggedGetChild(0, 1, true));
	}

	/**
	 * The key length and signing algorithm used by the signer of the signature.
	 * 
	 * @return A list of {@link AlgAndLength} objects.
	 */
	public List<AlgAndLength> getSignerAlgorithmConstraints() {
		// Tag [0] may be absent like the others, in which case the result is null.
		return toAlgorithmConstraints(getValueHolder()
				.getNextTaggedGetChild(0, 0, true));
	}

	/**
	 * An algorithm used for TSA Certificates.
	 * 
	 * @return A list of {@link AlgAndLength} object. If no TSA certificates may
	 *         be used, use an empty sequence to model this.
	 */
	public List<AlgAndLength> getTsaCertAlgorithmConstraints() {
		return toAlgorithmConstraints(getValueHolder().getNextTaggedGetChild(0, 4,
				true));
	}

	/**
	 * A null holder means the tagged field is absent, and the result is null. A present but empty
	 * sequence gives an empty list, so callers can tell "no constraint" from "nothing allowed", as
	 * the getter docs ask.
	 */
	protected List<AlgAndLength> toAlgorithmConstraints(ASN1ValueHolder value) {
		if (value == null) {
			return null;
		}
		List<AlgAndLength> result = new ArrayList<AlgAndLength>();
		for (int i = 0; i < value.size(); i++) {
			result.add(AlgAndLength.FACTORY.create(value.getChild(i)));
		}
		return result;
	}
}
