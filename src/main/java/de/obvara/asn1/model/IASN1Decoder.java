package de.obvara.asn1.model;

import java.io.IOException;

/**
 * Decodes an ASN.1 object of type E to an object of type D (registered as adapter, see
 * {@link ASN1Tools#registerDecoder(Class, IASN1Decoder)}).
 */
public interface IASN1Decoder<D, E> {

	public D decode(E encodable) throws IOException;
}
