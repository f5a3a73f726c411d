package de.obvara.tools.remote;

/**
 * A remote call could not be set up: its client configuration (key stores, SSL, timeouts) is
 * wrong.
 */
public class RemoteCallConfigurationException extends RemoteCallProtocolException {

	private static final long serialVersionUID = 1L;

	public RemoteCallConfigurationException(String message, Throwable cause) {
		super(message, "Protocol-Configuration", cause);
	}

}
