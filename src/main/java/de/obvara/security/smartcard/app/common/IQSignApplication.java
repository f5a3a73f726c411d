package de.obvara.security.smartcard.app.common;

/**
 * The card application that makes qualified electronic signatures (with the signature key
 * under the signature PIN).
 */
public interface IQSignApplication extends ISignApplication {
}
