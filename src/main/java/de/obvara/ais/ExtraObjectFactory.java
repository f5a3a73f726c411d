package de.obvara.ais;

import jakarta.xml.bind.JAXBElement;

import javax.xml.namespace.QName;

/**
 * Elements that the generated factories do not declare. The async:ResponseID element is deliberately
 * not registered with the JAXB context, so that in a response it stays a DOM element, as
 * PendingResponseFacade reads it.
 */
public class ExtraObjectFactory {

	static public final QName RESPONSE_ID_QNAME = new QName("urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:1.0",
			"ResponseID");

	public JAXBElement<String> createResponseID(String value) {
		return new JAXBElement<>(RESPONSE_ID_QNAME, String.class, value);
	}
}
