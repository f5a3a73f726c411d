package de.obvara.tools.authenticate;

/**
 * Something that proves an identity to a service, for example a user name and password.
 */
public interface ICredential {

}
