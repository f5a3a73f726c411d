/*
 * JAXB registry for the freischaltung package; FreischaltungService lists it through XmlSeeAlso so
 * the runtime learns the wrapper types. The no-argument creators return empty beans. The two
 * XmlElementDecl methods wrap a bean in a JAXBElement that carries its global element name.
 */
package de.renvetro.pks.freischaltung;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	private final static QName _Freischalten_QNAME = new QName(
			"http://freischaltung.pks.renvetro.de/", "freischalten");
	private final static QName _FreischaltenResponse_QNAME = new QName(
			"http://freischaltung.pks.renvetro.de/", "freischaltenResponse");

	public ObjectFactory() {}


	public FreischaltenResponse createFreischaltenResponse() {
		return new FreischaltenResponse();
	}


	public Freischalten createFreischalten() {
		return new Freischalten();
	}


	@XmlElementDecl(namespace = "http://freischaltung.pks.renvetro.de/",
					name = "freischalten")
	public JAXBElement<Freischalten> createFreischalten(Freischalten value) {
		// Scope null declares a global element, not one local to another type, so the wrapped bean
		// can be marshalled as a document root.
		return new JAXBElement<Freischalten>(_Freischalten_QNAME, Freischalten.class, null, value);
	}


	@XmlElementDecl(namespace = "http://freischaltung.pks.renvetro.de/",
					name = "freischaltenResponse")
	public JAXBElement<FreischaltenResponse> createFreischaltenResponse(FreischaltenResponse value) {
		return new JAXBElement<FreischaltenResponse>(_FreischaltenResponse_QNAME, FreischaltenResponse.class, null, value);
	}
}
