/*
 * Models an algorithm identifier as a two-slot ASN.1 sequence, with the algorithm's object
 * identifier in slot 0 and its parameters in slot 1. The string constructor builds a fresh
 * sequence. The sequence constructor and FACTORY.createTyped wrap an existing one. Every accessor
 * reads or writes those two slots in place.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Identifier;
import de.obvara.asn1.basic.WrappedASN1Null;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

import java.io.IOException;

public class AlgorithmIdentifier extends ASN1BasedObject {

	static public class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(AlgorithmIdentifier.class);
		}

		public AlgorithmIdentifier createTyped(WrappedASN1Object asn1) {
			return (AlgorithmIdentifier) create(asn1);
		}
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Fills slot 0 before slot 1 and puts an ASN.1 NULL into the parameters, so a newly built
	 * identifier carries explicit NULL parameters rather than an empty slot.
	 */
	public AlgorithmIdentifier(String id) {
		super(new WrappedASN1Sequence());
		setAlgorithm(id);
		setParameters(new WrappedASN1Null());
	}

	public void setParameters(WrappedASN1Object wrappedASN1Object) {
		asn1Sequence().set(1, wrappedASN1Object);
	}

	public WrappedASN1Object getParameters() {
		return asn1Sequence().get(1);
	}

	public AlgorithmIdentifier(WrappedASN1Sequence asn1Sequence) {
		super(asn1Sequence);
	}

	public String getAlgorithm() {
		return ((WrappedASN1Identifier) asn1Sequence().get(0)).getId();
	}

	public void setAlgorithm(String id) {
		setAlgorithm(new WrappedASN1Identifier(id));
	}

	public void setAlgorithm(WrappedASN1Identifier algorithm) {
		asn1Sequence().set(0, algorithm);
	}

	/**
	 * Return the DER-encoded parameters, or null if there aren't any.
	 * 
	 * @return The DER-encoded parameters, or null if there are none.
	 * @throws IOException
	 */
	public byte[] getParametersEncoded() throws IOException {
		// When slot 1 is null, the method returns null instead of an encoding.
		if (getParameters() != null) {
			return getParameters().derEncoded();
		} else {
			return null;
		}
	}

}
