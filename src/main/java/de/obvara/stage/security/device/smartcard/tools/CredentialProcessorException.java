package de.obvara.stage.security.device.smartcard.tools;

/**
 * A credential processor cannot modify the credential it was asked for.
 */
public class CredentialProcessorException extends Exception {

	public CredentialProcessorException(String message) {
		super(message);
	}
}
