package de.obvara.security.smartcard.pkcs15;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * A container for information about a crypto algorithm usable with a specific
 * card.
 * 
 * This implementation includes the extensions <code>algorithmId</code> and
 * <code>algRef</code>.
 * 
 */
public class AlgorithmInfo extends ASN1SequenceBasedObject {

	static class Factory extends ASN1SequenceBasedObject.Factory {
		@SuppressWarnings("rawtypes")
		protected Factory(Class instanceClass) {
			super(instanceClass);
		}

	}

	public final static Factory FACTORY = new Factory(
			AlgorithmInfo.Factory.class.getDeclaringClass());

	public AlgorithmInfo(ASN1Object baseObject) {
		super(baseObject);
	}

	/**
	 * The algorithm value.
	 */
	public int getAlgorithm() {
		// A missing or non-integer element 1 yields 0.
		if (getBaseObjectAt(1) instanceof ASN1Integer) {
			return ((ASN1Integer) getBaseObjectAt(1)).getValue().intValue();
		}
		return 0;
	}

	/**
	 * The <em>algorithm id</em> (represented as OID) of the algorithm. Can be
	 * <code>null</code>.
	 */
	public String getAlgorithmId() {
		if (getBaseObjectAt(4) instanceof ASN1ObjectIdentifier) {
			return ((ASN1ObjectIdentifier) getBaseObjectAt(4)).getId();
		}
		return null;
	}

	/**
	 * The <em>algRef</em> (integer value) of the algorithm. Can be
	 * <code>-1</code> for not set.
	 */
	public int getAlgRef() {
		// The position of algRef shifts with the optional algorithmId. It is read at index 5 when
		// index 4 holds an OID, otherwise at index 4.
		int nextIndex = 4;
		if (getBaseObjectAt(4) instanceof ASN1ObjectIdentifier) {
			nextIndex++;
		}
		if (getBaseObjectAt(nextIndex) instanceof ASN1Integer) {
			return ((ASN1Integer) getBaseObjectAt(nextIndex)).getValue()
					.intValue();
		}
		return -1;
	}

	/**
	 * The supported operations of the algorithm.
	 */
	public byte[] getOperations() {
		// Element 3 holds the operations bit string.
		if (getBaseObjectAt(3) instanceof DERBitString) {
			return ((DERBitString) getBaseObjectAt(3)).getBytes();
		}
		// A missing bit string yields one zero byte, never null.
		return new byte[] { (byte) 0x0 };
	}

	/**
	 * The <code>parameter</code> of the algorithm.
	 */
	public ASN1Primitive getParameters() {
		// Null when the sequence has fewer than three elements.
		return getBaseObjectAt(2);
	}

	/**
	 * The <code>reference</code> of the algorithm.
	 * 
	 */
	public Integer getReference() {
		// Null when element 0 is absent.
		return getBaseObjectAtAsInteger(0);
	}

}
