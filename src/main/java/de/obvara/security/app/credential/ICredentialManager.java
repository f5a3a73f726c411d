package de.obvara.security.app.credential;

import de.obvara.security.app.ISecurityApplication;

/**
 * A device application managing the credentials (PINs, passwords) of a device; devices create it
 * under this type's name.
 */
public interface ICredentialManager extends ISecurityApplication {
}
