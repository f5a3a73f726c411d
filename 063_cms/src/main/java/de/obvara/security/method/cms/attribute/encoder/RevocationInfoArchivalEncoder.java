/*
 * Builds the revocation info archival attribute from validation data collected by the base class.
 * Each CRL is read back from its encoding into an ASN.1 object and added. Then each OCSP response
 * is wrapped in an OCSP response structure and added.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.attr.AttributeRevocationInfoArchival;
import de.obvara.asn1.cms.attr.RevocationInfoArchival;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.ResponseBytes;

public class RevocationInfoArchivalEncoder extends CommonRevocationInfoEncoder {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Response type identifier placed into every wrapped OCSP response.
	 */
	private static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.1");

	public RevocationInfoArchivalEncoder() {
		super();
	}

	@Override
	protected Attribute createAttribute(IExtendedValidationData validationData) throws IOException {
		try {
			AttributeRevocationInfoArchival result = AttributeRevocationInfoArchival.FACTORY.createNew();
			RevocationInfoArchival revocationInfoArchival = RevocationInfoArchival.FACTORY.createNew();

			// The lambdas cannot throw the checked IOException, so failures are wrapped here and
			// unwrapped by the outer catch.
			validationData.getCRLs().forEach(crl -> {
				try {
					ASN1Primitive asn1Crl = ASN1Tools.create(crl.getEncoded());
					revocationInfoArchival.addCRL(asn1Crl);
				} catch (Exception ex) {
					String msg = Msg.getString("AttributeRevocationInfoArchivalProvider.ErrorParsingOCSPResponse");
					throw ExceptionTools.wrap(new IOException(msg, ex));
				}
			});

			validationData.getOCSPResponses().forEach(ocsp -> {
				try {
					// The stored response encoding becomes the octet string of a ResponseBytes
					// tagged with OID, and the outer response always gets the successful status.
					ResponseBytes responseBytes = new ResponseBytes(OID, new DEROctetString(ocsp.getEncoded()));
					OCSPResponseStatus pcspStatus = new OCSPResponseStatus(OCSPResponseStatus.SUCCESSFUL);
					OCSPResponse ocspResponse = new OCSPResponse(pcspStatus, responseBytes);

					revocationInfoArchival.addOCSP(ocspResponse);
				} catch (IOException ex) {
					String msg = Msg.getString("AttributeRevocationInfoArchivalProvider.ErrorParsingOCSPResponse");
					throw ExceptionTools.wrap(new IOException(msg, ex));
				}
			});

			result.setRevocationInfoArchival(revocationInfoArchival);
			return result;
		} catch (Exception e) {
			// The wrapped IOException is recovered from the exception's cause chain and rethrown.
			throw ExceptionTools.unwrapTypedFromChain(e, IOException.class);
		}
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}
}
