/*
 * Parses the encoded bytes of an OCSP response into a BouncyCastle BasicOCSPResp so that builders
 * can read the responder id and the single responses.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.ocsp.IOCSPResponse;

import java.io.IOException;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public class ReportBuilderTools {

	public static BasicOCSPResp getBasicOCSPResponse(IOCSPResponse response)
			throws BuilderException {
		try {
			// The bytes are decoded as ASN.1 and read as a BasicOCSPResponse structure; each call
			// parses anew, and an IOException becomes a BuilderException.
			BasicOCSPResponse basicResponse = BasicOCSPResponse
					.getInstance(ASN1Tools.create(response.getEncoded()));
			BasicOCSPResp basicResp = new BasicOCSPResp(basicResponse);
			return basicResp;
		} catch (IOException e) {
			throw new BuilderException(e);
		}
	}

}
