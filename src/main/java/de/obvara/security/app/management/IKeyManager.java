package de.obvara.security.app.management;

import de.obvara.security.app.ISecurityApplication;

/**
 * A device application managing the keys of a device (generate, import, delete); devices create
 * it under this type's name.
 */
public interface IKeyManager extends ISecurityApplication {
}
