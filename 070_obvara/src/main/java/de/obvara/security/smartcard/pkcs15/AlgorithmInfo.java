package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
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
public class AlgorithmInfo extends ASN1Based {

	static class Factory extends ASN1Based.Factory<AlgorithmInfo> {
	}

	public final static Factory FACTORY = new Factory();

	public AlgorithmInfo() {
		super();
	}

	/**
	 * The algorithm value.
	 */
	public int getAlgorithm() {
		// A missing or non-integer element 1 yields 0.
		if (ASN1Tools.getObjectAt(getValueHolder(), 1) instanceof ASN1Integer) {
			return ((ASN1Integer) ASN1Tools.getObjectAt(getValueHolder(), 1)).getValue().intValue();
		}
		return 0;
	}

	/**
	 * The <em>algorithm id</em> (represented as OID) of the algorithm. Can be
	 * <code>null</code>.
	 */
	public String getAlgId() {
		if (ASN1Tools.getObjectAt(getValueHolder(), 4) instanceof ASN1ObjectIdentifier) {
			return ((ASN1ObjectIdentifier) ASN1Tools.getObjectAt(getValueHolder(), 4)).getId();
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
		if (ASN1Tools.getObjectAt(getValueHolder(), 4) instanceof ASN1ObjectIdentifier) {
			nextIndex++;
		}
		if (ASN1Tools.getObjectAt(getValueHolder(), nextIndex) instanceof ASN1Integer) {
			return ((ASN1Integer) ASN1Tools.getObjectAt(getValueHolder(), nextIndex)).getValue()
					.intValue();
		}
		return -1;
	}

	/**
	 * The supported operations of the algorithm.
	 */
	public byte[] getOperations() {
		// Element 3 holds the operations bit string.
		if (ASN1Tools.getObjectAt(getValueHolder(), 3) instanceof DERBitString) {
			return ((DERBitString) ASN1Tools.getObjectAt(getValueHolder(), 3)).getBytes();
		}
		// A missing bit string yields one zero byte, never null.
		return new byte[] { (byte) 0x0 };
	}

	/**
	 * The <code>parameter</code> of the algorithm.
	 */
	public ASN1Primitive getParameters() {
		// Null when the sequence has fewer than three elements.
		return ASN1Tools.getObjectAt(getValueHolder(), 2);
	}

	/**
	 * The <code>reference</code> of the algorithm.
	 * 
	 */
	public Integer getReference() {
		// Null when element 0 is absent.
		ASN1Integer derInteger = ASN1Integer.getInstance(ASN1Tools.getObjectAt(getValueHolder(), 0));
		return (derInteger != null) ? Integer.valueOf(derInteger.getValue().intValue()) : null;
	}

}
