package de.obvara.security.app.decryption;

/**
 * Decryption exception
 * 
 */
public class DecryptorException extends Exception {

	public DecryptorException(String message) {
		super(message);
	}

	public DecryptorException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The cause must be non-null, since its localized message is read here.
	 */
	public DecryptorException(Throwable cause) {
		super(cause.getLocalizedMessage(), cause);
	}

}
