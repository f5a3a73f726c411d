/*
 * Marker interface, without members, for processors that import certificates.
 */
package de.obvara.security.virtualkeystore.importer;

import de.obvara.processor.model.IProcessor;

public interface ICertificateImporter extends IProcessor {
}
