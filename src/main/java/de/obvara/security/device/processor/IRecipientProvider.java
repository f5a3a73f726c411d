package de.obvara.security.device.processor;

/**
 * A device based provider of the recipient (content encryption key encryptor) for document
 * encryption. Its factories are registered in the Outlet under this type.
 */
public interface IRecipientProvider {
}
