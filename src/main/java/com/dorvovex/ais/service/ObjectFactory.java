/*
 * JAXB registry for the pending operation: the no-argument methods create the wrapper beans, and
 * the others wrap a bean in a JAXBElement under its global element name in the service namespace.
 */
package com.dorvovex.ais.service;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * Registry of the pending operation's wrapper elements.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Package-private so the service interface can use the same namespace in its annotations.
	 */
	static final String NS = "http://service.ais.dorvovex.com/";

	private static final QName _Pending_QNAME = new QName(NS, "pending");

	private static final QName _PendingResponse_QNAME = new QName(NS, "pendingResponse");

	public ObjectFactory() {
	}

	public Pending createPending() {
		return new Pending();
	}

	@XmlElementDecl(namespace = NS, name = "pending")
	public JAXBElement<Pending> createPending(Pending value) {
		// A null scope makes the element global.
		return new JAXBElement<>(_Pending_QNAME, Pending.class, null, value);
	}

	public PendingResponse createPendingResponse() {
		return new PendingResponse();
	}

	@XmlElementDecl(namespace = NS, name = "pendingResponse")
	public JAXBElement<PendingResponse> createPendingResponse(PendingResponse value) {
		return new JAXBElement<>(_PendingResponse_QNAME, PendingResponse.class, null, value);
	}
}
