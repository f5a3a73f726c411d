package de.obvara.security.smartcard.app.common;

/**
 * The card application that makes advanced electronic signatures.
 */
public interface IAdvSignApplication extends ISignApplication {
}
