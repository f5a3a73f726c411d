package de.obvara.security.virtualkeystore.importer;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.FileExtensionSet;

/**
 * Factories matched by CertificateImporterTools against a locator's file extension, ignoring case.
 */
public interface IFileBasedCertificateImporterFactory extends IFactory {

    /**
     * The file extensions supported by this importer implementation.
     * 
     * @return The set of supported extensions.
     */
    public FileExtensionSet getSupportedFileExtensions();
}
