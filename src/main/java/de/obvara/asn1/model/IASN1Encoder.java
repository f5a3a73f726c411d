package de.obvara.asn1.model;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Encodes an object of type D to its ASN.1 form (registered as adapter, see
 * {@link ASN1Tools#registerEncoder(Class, IASN1Encoder)}).
 */
public interface IASN1Encoder<D> {

	public ASN1Encodable encode(D object) throws IOException;
}
