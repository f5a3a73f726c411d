/*
 * Command-line program that builds a FreischaltungService port from a WSDL location and calls
 * freischalten once, printing the result.
 */
package de.renvetro.pks.freischaltung;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

public final class FreischaltungService_FreischaltungServicePort_Client {

	private static final QName SERVICE_NAME = new QName(
			"http://freischaltung.pks.renvetro.de/", "FreischaltungService");

	private FreischaltungService_FreischaltungServicePort_Client() {}

	public static void main(String args[]) throws java.lang.Exception {
		URL wsdlURL = FreischaltungService_Service.WSDL_LOCATION;
		// An optional non-empty first argument overrides the bundled WSDL. An existing file path
		// becomes a file URL, and anything else is parsed as a URL. A malformed one is printed and
		// the default location is kept.
		if (args.length > 0 && args[0] != null && !"".equals(args[0])) {
			File wsdlFile = new File(args[0]);
			try {
				if (wsdlFile.exists())
					wsdlURL = wsdlFile.toURI().toURL();
				else
					wsdlURL = new URL(args[0]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		FreischaltungService_Service ss = new FreischaltungService_Service(
				wsdlURL, SERVICE_NAME);
		FreischaltungService port = ss.getFreischaltungServicePort();
		{
			System.out.println("Invoking freischalten...");
			java.lang.String _freischalten_kartenNummer = "";
			java.lang.String _freischalten_telepasswort = "";
			java.lang.String _freischalten__return = port.freischalten(
					_freischalten_kartenNummer, _freischalten_telepasswort);
			System.out
					.println("freischalten.result=" + _freischalten__return);

		}

		// Ends the JVM with status 0 once the call returns; an exception from freischalten skips
		// this and propagates out of main.
		System.exit(0);
	}
}
