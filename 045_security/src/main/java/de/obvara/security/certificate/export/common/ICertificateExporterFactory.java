package de.obvara.security.certificate.export.common;

import de.obvara.tools.factory.IFactory;

/**
 * An empty marker interface
 * 
 * 
 */
public interface ICertificateExporterFactory extends IFactory {
	// empty
}
