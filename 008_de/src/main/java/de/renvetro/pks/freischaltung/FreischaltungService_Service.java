/*
 * JAX-WS client entry point for FreischaltungService. A static block resolves the default WSDL
 * once, at class load. The constructors pass either that location or one given by the caller, plus
 * a service name and features, on to Service. getFreischaltungServicePort returns a proxy
 * implementing FreischaltungService that is bound to the FreischaltungServicePort port.
 */
package de.renvetro.pks.freischaltung;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceFeature;

@WebServiceClient(name = "FreischaltungService",
		wsdlLocation = "wsdl/FreischaltungService.wsdl",
		targetNamespace = "http://freischaltung.pks.renvetro.de/")
public class FreischaltungService_Service extends Service {

	public final static URL WSDL_LOCATION;
	public final static QName SERVICE = new QName("http://freischaltung.pks.renvetro.de/", "FreischaltungService");
	public final static QName FreischaltungServicePort = new QName("http://freischaltung.pks.renvetro.de/", "FreischaltungServicePort");
	static {
		// Looks up the WSDL first relative to this class's package, then from the classpath root.
		// If both fail, it logs at INFO and WSDL_LOCATION stays null, and the constructors without
		// a location argument then pass that null on.
		URL url = FreischaltungService_Service.class.getResource("wsdl/FreischaltungService.wsdl");
		if (url == null)
			url = FreischaltungService_Service.class.getClassLoader().getResource("wsdl/FreischaltungService.wsdl");
		if (url == null)
			Logger.getLogger(FreischaltungService_Service.class.getName()).log(Level.INFO, "Can not initialize the default wsdl from {0}", "wsdl/FreischaltungService.wsdl");
		WSDL_LOCATION = url;
	}

	public FreischaltungService_Service(URL wsdlLocation) {
		super(wsdlLocation, SERVICE);
	}

	public FreischaltungService_Service(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	public FreischaltungService_Service() {
		super(WSDL_LOCATION, SERVICE);
	}

	/**
	 * Features given here are handed to the Service as a whole, while the port getter overload
	 * applies features to the returned proxy.
	 */
	public FreischaltungService_Service(WebServiceFeature... features) {
		super(WSDL_LOCATION, SERVICE, features);
	}

	public FreischaltungService_Service(URL wsdlLocation, WebServiceFeature... features) {
		super(wsdlLocation, SERVICE, features);
	}

	public FreischaltungService_Service(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
		super(wsdlLocation, serviceName, features);
	}

	@WebEndpoint(name = "FreischaltungServicePort")
	public FreischaltungService getFreischaltungServicePort() {
		// The port QName must name a port of the service in the loaded WSDL for getPort to bind
		// the proxy, which is typed by the FreischaltungService interface and its annotations.
		return super.getPort(FreischaltungServicePort, FreischaltungService.class);
	}

	@WebEndpoint(name = "FreischaltungServicePort")
	public FreischaltungService getFreischaltungServicePort(WebServiceFeature... features) {
		return super.getPort(FreischaltungServicePort, FreischaltungService.class, features);
	}

}
