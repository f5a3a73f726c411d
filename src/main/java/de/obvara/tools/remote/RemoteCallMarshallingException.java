package de.obvara.tools.remote;

/**
 * A remote call failed because the arguments of a remote call could not be marshalled.
 */
public class RemoteCallMarshallingException extends RemoteCallProtocolException {

	private static final long serialVersionUID = 1L;

	public RemoteCallMarshallingException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), "Protocol-Marshalling", cause);
	}

}
