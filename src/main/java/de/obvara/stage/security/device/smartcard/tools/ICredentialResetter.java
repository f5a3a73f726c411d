package de.obvara.stage.security.device.smartcard.tools;

/**
 * A credential processor that resets a PIN of a smartcard.
 */
public interface ICredentialResetter extends ICredentialProcessor {

}
