package de.obvara.tools.remote;

/**
 * A remote call failed because the remote side of a remote call could not be connected.
 */
public class RemoteCallConnectException extends RemoteCallProtocolException {

	private static final long serialVersionUID = 1L;

	public RemoteCallConnectException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), "Protocol-Connect", cause);
	}

}
