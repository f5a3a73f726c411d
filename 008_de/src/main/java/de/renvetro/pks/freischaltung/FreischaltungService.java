/*
 * Declares the JAX-WS endpoint contract for the freischalten operation. A caller's two string
 * arguments are packed into a Freischalten wrapper element and sent with the given input action.
 * The return child of the FreischaltenResponse wrapper is then unwrapped into the method's result.
 */
package de.renvetro.pks.freischaltung;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Action;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://freischaltung.pks.renvetro.de/",
			name = "FreischaltungService")
@XmlSeeAlso({ de.renvetro.pks.freischaltung.ObjectFactory.class })
public interface FreischaltungService {

	// Parameter and result elements use an empty namespace, so they appear unqualified inside the
	// namespaced wrapper elements. Their names match the fields of Freischalten and
	// FreischaltenResponse.
	@WebMethod
	@WebResult(name = "return", targetNamespace = "")
	@RequestWrapper(localName = "freischalten",
					targetNamespace = "http://freischaltung.pks.renvetro.de/",
					className = "de.renvetro.pks.freischaltung.Freischalten")
	@ResponseWrapper(localName = "freischaltenResponse",
						targetNamespace = "http://freischaltung.pks.renvetro.de/",
						className = "de.renvetro.pks.freischaltung.FreischaltenResponse")
	@Action(input = "http://freischaltung.pks.renvetro.de/FreischaltungService/freischalten",
				output = "http://freischaltung.pks.renvetro.de/FreischaltungService/freischaltenResponse")
	public java.lang.String freischalten(
			@WebParam(name = "kartenNummer", targetNamespace = "") java.lang.String kartenNummer,
			@WebParam(name = "telepasswort", targetNamespace= "") java.lang.String telepasswort
		);
}
