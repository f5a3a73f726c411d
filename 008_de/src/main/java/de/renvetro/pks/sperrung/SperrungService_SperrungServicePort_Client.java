/*
 * Command-line program that builds a SperrungService port from a WSDL location and calls sperren
 * once, printing its result.
 */
package de.renvetro.pks.sperrung;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

public final class SperrungService_SperrungServicePort_Client {

	private static final QName SERVICE_NAME = new QName(
			"http://sperrung.pks.renvetro.de/", "SperrungService");

	private SperrungService_SperrungServicePort_Client() {}

	public static void main(String args[]) throws java.lang.Exception {
		URL wsdlURL = SperrungService_Service.WSDL_LOCATION;
		// A non-empty first argument replaces the default WSDL. An existing file becomes a file
		// URL, and otherwise the argument is parsed as a URL. If parsing fails, the stack trace is
		// printed and the default stays.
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

		SperrungService_Service ss = new SperrungService_Service(wsdlURL,
				SERVICE_NAME);
		SperrungService port = ss.getSperrungServicePort();
		{
			System.out.println("Invoking sperren...");
			java.lang.String _sperren_referenznummer = "";
			java.lang.String _sperren_telepasswort = "";
			java.lang.String _sperren__return = port.sperren(
					_sperren_referenznummer, _sperren_telepasswort);
			System.out.println("sperren.result=" + _sperren__return);

		}

		// Exit status is 0 after a successful call; an exception from sperren propagates out of
		// main instead.
		System.exit(0);
	}
}
