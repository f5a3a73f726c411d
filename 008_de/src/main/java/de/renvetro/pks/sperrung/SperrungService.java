/*
 * JAX-WS endpoint contract for the sperren operation. The two string arguments become a Sperren
 * wrapper element, and the return child of SperrenResponse becomes the method result.
 */
package de.renvetro.pks.sperrung;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Action;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://sperrung.pks.renvetro.de/", name = "SperrungService")
@XmlSeeAlso({ de.renvetro.pks.sperrung.ObjectFactory.class })
public interface SperrungService {

	// The Action URIs set the addressing actions for request and response. The unqualified
	// parameter names match the field element names in Sperren, which is how the wrapper is
	// filled.
	@WebMethod
	@WebResult(name = "return", targetNamespace = "")
	@RequestWrapper(localName = "sperren",
					targetNamespace = "http://sperrung.pks.renvetro.de/",
					className = "de.renvetro.pks.sperrung.Sperren")
	@ResponseWrapper(localName = "sperrenResponse",
						targetNamespace = "http://sperrung.pks.renvetro.de/",
						className = "de.renvetro.pks.sperrung.SperrenResponse")
	@Action(input = "http://sperrung.pks.renvetro.de/SperrungService/sperren",
				output = "http://sperrung.pks.renvetro.de/SperrungService/sperrenResponse")
	public java.lang.String sperren(
			@WebParam(name = "referenznummer", targetNamespace = "") java.lang.String referenznummer,
			@WebParam(name = "telepasswort", targetNamespace = "") java.lang.String telepasswort
		);
}
