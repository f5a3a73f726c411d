/*
 * JAX-WS endpoint interface of the signature service: sign takes a DSS SignRequest element and
 * returns a SignResponse, while pending takes the service's own pending element and returns
 * pendingResponse. In the bare parameter style each operation's single parameter is the whole SOAP
 * body element named by its @WebParam. @XmlSeeAlso adds the listed object factories to the JAXB
 * context, so their types can appear inside the messages.
 */
package com.dorvovex.ais.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

/**
 * The AIS service (OASIS DSS 1.0 over SOAP 1.1, document/literal, bare): sign answers a
 * dss:SignRequest, pending polls the result of an asynchronous one.
 */
@WebService(targetNamespace = ObjectFactory.NS, name = "IDigitalSignatureService")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({ ObjectFactory.class, oasis.names.tc.dss._1_0.core.schema.ObjectFactory.class,
		oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1.ObjectFactory.class,
		oasis.names.tc.saml._1_0.assertion.ObjectFactory.class, ch.dorvovex.ais._1_0.schema.ObjectFactory.class,
		org.w3._2000._09.xmldsig.ObjectFactory.class })
public interface IDigitalSignatureService {

	@WebMethod
	@WebResult(name = "pendingResponse", targetNamespace = ObjectFactory.NS, partName = "parameters")
	PendingResponse pending(
			@WebParam(name = "pending", targetNamespace = ObjectFactory.NS, partName = "parameters") Pending pending);

	// Request and response elements use the DSS core namespace, not the service's.
	@WebMethod
	@WebResult(name = "SignResponse", targetNamespace = "urn:oasis:names:tc:dss:1.0:core:schema", partName = "SignResponse")
	SignResponse sign(
			@WebParam(name = "SignRequest", targetNamespace = "urn:oasis:names:tc:dss:1.0:core:schema", partName = "SignRequest") SignRequest signRequest);
}
