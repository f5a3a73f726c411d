/*
 * Decodes a revocation-values attribute into a RevocationValuesAttribute holding two arrays. CRLs
 * become X509CRL objects, and OCSP responses are wrapped in BouncyCastle BasicOCSPResp and then
 * OCSPResponse. The otherRevVals field from the ASN.1 definition is not read.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.AttributeRevocationValues;
import de.obvara.asn1.x509.attr.RevocationValues;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.X509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPResponse;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.IRevocationValuesAttribute;
import de.obvara.security.signature.attribute.RevocationValuesAttribute;
import de.obvara.tools.exception.ExceptionTools;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * A decoder for the RevocationValuesAttribute
 * 
 * <pre>
 * RevocationValues ::= SEQUENCE {
 *      crlVals [0] SEQUENCE OF CertificateList OPTIONAL,
 *      ocspVals [1] SEQUENCE OF BasicOCSPResponse OPTIONAL,
 *      otherRevVals [2] OtherRevVals OPTIONAL
 * </pre>
 */
public class RevocationValuesAttributeDecoder implements IAttributeDecoder {

	public RevocationValuesAttributeDecoder() {
		super();
	}

	public IRevocationValuesAttribute decodeAttribute(Object attribute)
			throws IOException {
		Attribute attributePkcs7 = (Attribute) attribute;
		AttributeRevocationValues avs = AttributeRevocationValues.FACTORY
				.createTyped(attributePkcs7.getWrappedObject());
		// A missing value gives null. Present but empty CRL or OCSP lists instead produce an
		// attribute with zero-length arrays.
		if (avs == null || avs.getRevocationValues() == null) {
			return null;
		}
		RevocationValues rvs = avs.getRevocationValues();
		// CRLs are decoded first, so a CRL failure stops the method before any OCSP response is
		// processed.
		IX509CRL[] crls = getCRLs(rvs);
		IOCSPResponse[] ocsps = getOCSPs(rvs);
		return new RevocationValuesAttribute(crls, ocsps);
	}

	/**
	 * @param rvs
	 * @return array of X509CRL
	 * @throws IOException
	 */
	private IX509CRL[] getCRLs(RevocationValues rvs) throws IOException {
		List<IX509CRL> crls = new ArrayList<IX509CRL>();
		for (CertificateList crlDer : (List<CertificateList>) (List) rvs.getCRLs()) {
			try {
				IX509CRL crl = new X509CRL(crlDer);
				crls.add(crl);
			}
			catch (CRLException e) {
				// A CRLException becomes an IOException, and one bad CRL aborts the whole decode.
				throw ExceptionTools.createIOException(e
						.getLocalizedMessage(), e);
			}
		}
		// toArray fills the pre-sized array and returns it, keeping the CRLs in their encoded
		// order.
		IX509CRL[] result = new IX509CRL[crls.size()];
		return crls.toArray(result);
	}

	/**
	 * @param rvs
	 * @return Array of IOCSPResponse
	 */
	private IOCSPResponse[] getOCSPs(RevocationValues rvs) {
		List<IOCSPResponse> ress = new ArrayList<IOCSPResponse>();
		// getOCSPs is untyped, hence the raw double cast. Building the wrappers throws no checked
		// exception, so nothing is converted here.
		for (BasicOCSPResponse res : (List<BasicOCSPResponse>) (List) rvs.getOCSPs()) {
			IOCSPResponse ocspResponse = new OCSPResponse(new BasicOCSPResp(
					res));
			ress.add(ocspResponse);
		}
		IOCSPResponse[] result = new IOCSPResponse[ress.size()];
		return ress.toArray(result);
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.24";
	}
}
