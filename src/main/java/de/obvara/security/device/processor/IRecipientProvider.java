package de.obvara.security.device.processor;

import de.obvara.security.app.encryption.IEncryptor;

/**
 * A device based provider of the recipient (content encryption key encryptor) for document
 * encryption: the content encryption key is encrypted for its certificate. Its factories are
 * registered in the Outlet under this type.
 */
public interface IRecipientProvider extends IEncryptor {
}
