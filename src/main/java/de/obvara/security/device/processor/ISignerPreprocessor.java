package de.obvara.security.device.processor;

/**
 * A preprocessor run before a signer signs (for example a certificate validity check). Its
 * factories are registered in the Outlet under this type.
 */
public interface ISignerPreprocessor {
}
