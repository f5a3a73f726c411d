package de.obvara.security.ocsp.common;

import de.obvara.security.ocsp.IOCSPResponse;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.ResponseBytes;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;

/**
 * Conversions between encoded OCSP responses (RFC 6960 OCSPResponse) and {@link IOCSPResponse}.
 */
public class OCSPTools {

	/**
	 * Decode a DER encoded OCSPResponse.
	 */
	public static IOCSPResponse decodeOCSPResponse(byte[] encoded) throws IOException {
		try {
			return decodeOCSPResponse(OCSPResponse.getInstance(encoded));
		} catch (IllegalArgumentException e) {
			throw new IOException("invalid OCSP response", e);
		}
	}

	/**
	 * The basic response of a successful OCSPResponse.
	 *
	 * @throws IOException
	 *             if the response is not successful or holds no basic response
	 */
	public static IOCSPResponse decodeOCSPResponse(OCSPResponse response) throws IOException {
		OCSPResp resp = new OCSPResp(response);
		if (resp.getStatus() != OCSPResp.SUCCESSFUL) {
			throw new IOException("OCSP response not successful, status " + resp.getStatus());
		}
		Object basic;
		try {
			basic = resp.getResponseObject();
		} catch (OCSPException e) {
			throw new IOException(e.getMessage(), e);
		}
		if (!(basic instanceof BasicOCSPResp)) {
			throw new IOException("OCSP response without basic response");
		}
		return new de.obvara.security.ocsp.common.OCSPResponse((BasicOCSPResp) basic);
	}

	/**
	 * The DER encoded extnValue OCTET STRING of an extension (as X509Extension.getExtensionValue
	 * answers it), null for a missing extension.
	 */
	public static byte[] getExtensionValue(Extension extension) {
		if (extension == null) {
			return null;
		}
		try {
			return extension.getExtnValue().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The OID of a dotted string, null for an invalid one.
	 */
	public static ASN1ObjectIdentifier toOID(String oid) {
		return oid == null ? null : ASN1ObjectIdentifier.tryFromID(oid);
	}

	/**
	 * The dotted strings of a collection of OIDs (as X509Extension answers them).
	 */
	public static Set<String> toOIDStrings(Collection<?> oids) {
		Set<String> result = new LinkedHashSet<>();
		if (oids != null) {
			for (Object oid : oids) {
				result.add(oid.toString());
			}
		}
		return result;
	}

	/**
	 * The DER encoded OCSPResponse of a response.
	 */
	public static byte[] encodeAsn1OcspResponse(IOCSPResponse response) throws IOException {
		byte[] encoded = response.getEncoded();
		if (encoded == null) {
			throw new IOException("OCSP response without encoding");
		}
		return toOCSPResponse(encoded).getEncoded(ASN1Encoding.DER);
	}

	/**
	 * An encoded OCSPResponse as it is, or an encoded BasicOCSPResponse wrapped into a successful
	 * OCSPResponse.
	 */
	public static OCSPResponse toOCSPResponse(byte[] encoded) throws IOException {
		ASN1Sequence sequence;
		try {
			sequence = ASN1Sequence.getInstance(encoded);
		} catch (IllegalArgumentException e) {
			throw new IOException("invalid OCSP response", e);
		}
		if (sequence.size() >= 1 && sequence.getObjectAt(0) instanceof ASN1Enumerated) {
			return OCSPResponse.getInstance(sequence);
		}
		return new OCSPResponse(new OCSPResponseStatus(OCSPResponseStatus.SUCCESSFUL),
				new ResponseBytes(OCSPObjectIdentifiers.id_pkix_ocsp_basic, new DEROctetString(encoded)));
	}

	private OCSPTools() {
	}
}
