package de.obvara.stage.security.certificate.renvetro;

import java.io.IOException;
import java.net.Socket;

public class SNIDisabledSocketFactory extends SSLSocketFactoryProxy {

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// The host name is not handed to the wrapped factory; socket, port and autoClose are.
		return super.createSocket(s, "", port, autoClose); // Use an empty string here instead of the host name
	}
	
}
