package de.obvara.aaa.authenticate.api;

/**
 * A credential a user presents (for example a password).
 */
public interface ICredential {

}
