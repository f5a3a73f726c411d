package de.obvara.stage.security.device.smartcard.tools;

/**
 * A credential processor that changes a PIN of a smartcard.
 */
public interface ICredentialChanger extends ICredentialProcessor {

}
