package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * generic algorithm identifier
 */
public class AlgorithmIdentifier extends ASN1Based {
	/**
	 * Child 0 is the algorithm OID and child 1 the optional parameters.
	 */
	public static class Factory extends ASN1Based.Factory<AlgorithmIdentifier> {
		//
	}

	static public final Factory FACTORY = new Factory();

	/**
	 * Create a new instance of {@link AlgorithmIdentifier} with
	 * {@link DERNull} parameters set
	 * 
	 * @param algorithm
	 * 
	 * @return The new instance
	 */
	static public AlgorithmIdentifier create(String algorithm) {
		AlgorithmIdentifier algorithmIdentifier = FACTORY.createNew();
		algorithmIdentifier.setAlgorithm(algorithm);
		// Parameters are set to an explicit NULL rather than left out, so the encoding carries a
		// NULL element.
		algorithmIdentifier.setParameters(DERNull.INSTANCE);
		return algorithmIdentifier;
	}

	public AlgorithmIdentifier() {
		//
	}

	/**
	 * A new instance with {@link DERNull} parameters, as {@link #create(String)}.
	 */
	public AlgorithmIdentifier(String algorithm) {
		super();
		setValueHolder(new ASN1SequenceHolder());
		setAlgorithm(algorithm);
		setParameters(DERNull.INSTANCE);
	}

	public AlgorithmIdentifier(WrappedASN1Sequence asn1Sequence) {
		super(asn1Sequence);
	}

	/**
	 * @return the String representation of the algorithm identifier
	 */
	public String getAlgorithm() {
		// Returns the dotted OID string of child 0.
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	/**
	 * @return The value holder containing the parameters
	 */
	public ASN1ValueHolder getParameters() {
		return getValueHolder().getChild(1);
	}

	/**
	 * returns the DER encoded parameters object
	 * 
	 * @return The encoded parameters
	 * @throws IOException
	 *             Exceptions encoding the parameters
	 */
	public byte[] getParametersEncoded() throws IOException {
		// Null when the parameters element is absent, as opposed to an encoded NULL.
		if (getParameters() != null) {
			return ASN1Tools.toByteArray(getParameters());
		} else {
			return null;
		}
	}

	/**
	 * @param algorithm
	 */
	protected void setAlgorithm(ASN1ObjectIdentifier algorithm) {
		getValueHolder().setChild(0, algorithm);
	}

	/**
	 * @param algorithm
	 */
	public void setAlgorithm(String algorithm) {
		// The string must be a valid dotted OID; the BouncyCastle constructor rejects others.
		setAlgorithm(new ASN1ObjectIdentifier(algorithm));
	}

	/**
	 * @param parameter
	 */
	public void setParameters(ASN1Encodable parameter) {
		getValueHolder().setChild(1, parameter);
	}

	public void setParameters(WrappedASN1Object parameter) {
		setParameters(parameter.derEncodeObject());
	}

}
