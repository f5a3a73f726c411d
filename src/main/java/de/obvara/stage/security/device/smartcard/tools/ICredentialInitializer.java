package de.obvara.stage.security.device.smartcard.tools;

/**
 * A credential processor that initialises a PIN of a smartcard.
 */
public interface ICredentialInitializer extends ICredentialProcessor {

}
