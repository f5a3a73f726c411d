/*
 * JAXB registry for the sperrung package that creates the Sperren and SperrenResponse wrapper
 * beans. SperrungService references it through XmlSeeAlso so these types are known to the runtime.
 */
package de.renvetro.pks.sperrung;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	private final static QName _Sperren_QNAME = new QName("http://sperrung.pks.renvetro.de/", "sperren");
	private final static QName _SperrenResponse_QNAME = new QName("http://sperrung.pks.renvetro.de/", "sperrenResponse");

	public ObjectFactory() {}

	public Sperren createSperren() {
		return new Sperren();
	}


	public SperrenResponse createSperrenResponse() {
		return new SperrenResponse();
	}


	@XmlElementDecl(namespace = "http://sperrung.pks.renvetro.de/", name = "sperren")
	public JAXBElement<Sperren> createSperren(Sperren value) {
		// Wraps the bean with the sperren element name so it can be marshalled as a root element,
		// since Sperren itself carries no XmlRootElement annotation.
		return new JAXBElement<Sperren>(_Sperren_QNAME, Sperren.class, null, value);
	}


	@XmlElementDecl(namespace = "http://sperrung.pks.renvetro.de/", name = "sperrenResponse")
	public JAXBElement<SperrenResponse> createSperrenResponse(SperrenResponse value) {
		return new JAXBElement<SperrenResponse>(_SperrenResponse_QNAME, SperrenResponse.class, null, value);
	}
}
