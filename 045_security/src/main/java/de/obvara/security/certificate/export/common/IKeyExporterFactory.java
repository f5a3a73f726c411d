package de.obvara.security.certificate.export.common;

/**
 * An empty marker interface
 * 
 */
public interface IKeyExporterFactory extends ICertificateExporterFactory {
	// empty
}
