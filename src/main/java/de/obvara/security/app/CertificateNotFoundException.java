package de.obvara.security.app;

/**
 * No certificate matching the request was found on a device.
 */
public class CertificateNotFoundException extends SecurityApplicationException {

	public CertificateNotFoundException() {
		super();
	}

	public CertificateNotFoundException(String message) {
		super(message);
	}

	public CertificateNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public CertificateNotFoundException(Throwable cause) {
		super(cause);
	}
}
