/*
 * Decodes a signing-time property by parsing the element's text as an XML Schema dateTime and
 * converting it to a java.util.Date wrapped in a SigningTimeAttribute.
 */
package de.obvara.security.method.xml.attribute.decoder;

import de.obvara.security.signature.attribute.ISigningTimeAttribute;
import de.obvara.security.signature.attribute.impl.SigningTimeAttribute;

import java.io.IOException;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.Element;

/**
 * Decoder for attribute /SignedProperties/SignedSignatureProperties/SigningTime
 * 
 */
public class SigningTimeDecoder extends SingleValueXMLAttributeDecoder {

	private static final String NODE_PATH = "SignedProperties/SignedSignatureProperties/SigningTime"; //$NON-NLS-1$

	public SigningTimeDecoder() {
		super();
	}

	@Override
	public ISigningTimeAttribute decodeAttribute(Element signingTime)
			throws IOException {
		String dateTime = signingTime.getTextContent();
		XMLGregorianCalendar xmlGCal;
		try {
			// A new DatatypeFactory is obtained on every call, and a configuration failure is
			// rethrown as an IOException. Malformed text makes newXMLGregorianCalendar throw
			// IllegalArgumentException, which is not caught here.
			xmlGCal = DatatypeFactory.newInstance().newXMLGregorianCalendar(
					dateTime);
		} catch (DatatypeConfigurationException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
		// When the text carries no timezone, toGregorianCalendar falls back to the JVM default
		// time zone, so the resulting instant depends on where the code runs.
		return new SigningTimeAttribute(xmlGCal.toGregorianCalendar().getTime());
	}

	@Override
	public String getNodePath() {
		return NODE_PATH;
	}

	@Override
	public String getOID() {
		return "1.2.840.113549.1.9.5"; //$NON-NLS-1$
	}

}
