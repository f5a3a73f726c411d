/*
 * JAX-WS client entry point for SperrungService. It resolves a default WSDL at class load and
 * offers constructors that combine an optional WSDL URL, service name and features. It hands out
 * SperrungService proxies for the SperrungServicePort port.
 */
package de.renvetro.pks.sperrung;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceFeature;

@WebServiceClient(name = "SperrungService",
		wsdlLocation = "wsdl/SperrungService.wsdl",
		targetNamespace = "http://sperrung.pks.renvetro.de/")
public class SperrungService_Service extends Service {

	public final static URL WSDL_LOCATION;
	public final static QName SERVICE = new QName("http://sperrung.pks.renvetro.de/", "SperrungService");
	public final static QName SperrungServicePort = new QName("http://sperrung.pks.renvetro.de/", "SperrungServicePort");
	static {
		// Tries a package-relative lookup first, then the classpath root. If neither finds the
		// file, only an INFO message is logged and WSDL_LOCATION remains null.
		URL url = SperrungService_Service.class.getResource("wsdl/SperrungService.wsdl");
		if (url == null)
			url = SperrungService_Service.class.getClassLoader().getResource("wsdl/SperrungService.wsdl");
		if (url == null)
			Logger.getLogger(SperrungService_Service.class.getName()).log(Level.INFO, "Can not initialize the default wsdl from {0}", "wsdl/SperrungService.wsdl");
		WSDL_LOCATION = url;
	}


	public SperrungService_Service(URL wsdlLocation) {
		super(wsdlLocation, SERVICE);
	}


	public SperrungService_Service(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}


	/**
	 * Passes the statically resolved WSDL_LOCATION, which is null if that lookup failed, together
	 * with the SERVICE name.
	 */
	public SperrungService_Service() {
		super(WSDL_LOCATION, SERVICE);
	}


	public SperrungService_Service(WebServiceFeature... features) {
		super(WSDL_LOCATION, SERVICE, features);
	}


	public SperrungService_Service(URL wsdlLocation, WebServiceFeature... features) {
		super(wsdlLocation, SERVICE, features);
	}


	public SperrungService_Service(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
		super(wsdlLocation, serviceName, features);
	}


	@WebEndpoint(name = "SperrungServicePort")
	public SperrungService getSperrungServicePort() {
		// getPort binds the proxy only if SperrungServicePort names a port of the service in the
		// loaded WSDL.
		return super.getPort(SperrungServicePort, SperrungService.class);
	}


	@WebEndpoint(name = "SperrungServicePort")
	public SperrungService getSperrungServicePort(WebServiceFeature... features) {
		return super.getPort(SperrungServicePort, SperrungService.class, features);
	}
}
