package de.obvara.security.virtualkeystore;

/**
 * The former name of {@link CERResolver}; it is written as a {@link CERResolver}.
 */
public class FileCertificateResolver extends CERResolver {

	public FileCertificateResolver() {
		super();
	}

	public FileCertificateResolver(String path) {
		super(path);
	}

}
