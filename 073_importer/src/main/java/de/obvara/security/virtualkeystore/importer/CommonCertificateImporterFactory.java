/*
 * Shared base for importer factories, reporting ICertificateImporter as the type they produce;
 * FileBasedCertificateImporterFactory overrides this with a narrower interface.
 */
package de.obvara.security.virtualkeystore.importer;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.category.ICategorySupport;

/**
 * Common base of the certificate importer factories.
 * 
 */
public abstract class CommonCertificateImporterFactory extends
		CommonProcessorFactory implements ICategorySupport {

	public Class getResultType() {
		return ICertificateImporter.class;
	}
}
