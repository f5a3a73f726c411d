package de.obvara.tools.remote;

/**
 * A remote call failed because a remote call timed out waiting for the remote side.
 */
public class RemoteCallTimeout extends RemoteCallProtocolException {

	private static final long serialVersionUID = 1L;

	public RemoteCallTimeout(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), "Protocol-Timeout", cause);
	}

}
