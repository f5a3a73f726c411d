package de.obvara.security.device.pronext.client.dto;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * The signature activation data sent to the signing service: the to-be-signed part and its
 * signature (ECDSA-SHA256 with the key bound into the augmented token):
 * 
 * <pre>
 * SignatureActivationData ::= SEQUENCE { tbs SadTbs, signature OCTET STRING }
 * </pre>
 */
public class SignatureActivationData extends ASN1Object {

	public static SignatureActivationData getInstance(Object object) {
		if (object instanceof SignatureActivationData) {
			return (SignatureActivationData) object;
		}
		ASN1Sequence sequence = ASN1Sequence.getInstance(object);
		return new SignatureActivationData(SadTbs.getInstance(sequence.getObjectAt(0)),
				ASN1OctetString.getInstance(sequence.getObjectAt(1)).getOctets());
	}

	private final byte[] signature;

	private final SadTbs tbs;

	public SignatureActivationData(SadTbs tbs, byte[] signature) {
		this.tbs = tbs;
		this.signature = signature;
	}

	public byte[] getSignature() {
		return signature.clone();
	}

	public SadTbs getTbs() {
		return tbs;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector vector = new ASN1EncodableVector();
		vector.add(tbs);
		vector.add(new DEROctetString(signature));
		return new DERSequence(vector);
	}
}
