package de.obvara.security.certificate.creation;

import de.obvara.security.extension.IX509Extension;

/**
 * An interface for all X509 extension handling.
 * 
 */
public interface IX509ExtensionFactory {
    /**
     * Create an extension.
     */
    public IX509Extension create(String oid, byte[] value);
}
