package de.obvara.security.virtualkeystore.importer;

public interface IFileBasedCertificateImporter extends ICertificateImporter {

    /**
     * Argument key for the source; see the factory for accepted value types.
     */
    public static final String ARG_LOCATOR = "locator";

    /**
     * The name of the "copy" argument.
     */
    public static final String ARG_COPY = "copy";
}
