package de.obvara.security.cmp;

/**
 * A CMP message exchange failed (malformed or unexpected answer).
 */
public class CMPException extends Exception {

	private static final long serialVersionUID = 1L;

	public CMPException(String message) {
		super(message);
	}

}
