/*
 * Writes the XAdES SigningTime element. Its text is the current time from TimeEnvironment, shifted
 * by an optional millisecond offset read from the crypto context and formatted as an ISO date-time
 * by XMLDSigMarshaller.
 */
package de.obvara.security.method.xml.attribute.encoder;

import de.obvara.security.method.xml.common.XMLDSigMarshaller;
import de.obvara.tools.date.TimeEnvironment;
import de.obvara.tools.dom.DOMTools;

import java.time.Instant;
import java.util.Date;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.w3c.dom.Element;

public class SigningTimeEncoder extends SignedPropertyEncoder {

	public SigningTimeEncoder() {
		super();
	}

	public static final String EL_SIGNING_TIME = "SigningTime";

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory xmlSignatureFactory, XMLCryptoContext context,
			Supplier<Element> parentSupplier) throws MarshalException {
		// an optional offset from the context shifts the signing time
		Instant time = TimeEnvironment.get().now();
		Long offset = (Long) context.get("de.obvara.method.xml.signatureTimeOffset");
		// The offset may be negative; for example, -5000 puts the signing time five seconds before
		// now. With no property set the time is unchanged, and a value that is not a Long fails
		// with a ClassCastException.
		if (offset != null) {
			time = time.plusMillis(offset);
		}
		String nowString = XMLDSigMarshaller.get().marshalIsoDateTime(Date.from(time));
		DOMTools.createChild(parentSupplier.get(), "http://uri.etsi.org/01903/v1.3.2#",
				context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"), EL_SIGNING_TIME)
				.setTextContent(nowString);
	}

}
