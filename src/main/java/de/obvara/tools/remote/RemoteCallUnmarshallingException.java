package de.obvara.tools.remote;

/**
 * A remote call failed because the result of a remote call could not be unmarshalled.
 */
public class RemoteCallUnmarshallingException extends RemoteCallProtocolException {

	private static final long serialVersionUID = 1L;

	public RemoteCallUnmarshallingException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), "Protocol-Unmarshalling", cause);
	}

}
