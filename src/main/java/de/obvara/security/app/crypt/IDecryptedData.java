package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocatorSupport;

/**
 * The result of a decryption: the plain content, reachable through its locator.
 */
public interface IDecryptedData extends ILocatorSupport {
}
