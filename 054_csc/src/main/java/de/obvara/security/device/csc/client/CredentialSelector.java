package de.obvara.security.device.csc.client;

/**
 * A selector for credentials.
 */
public interface CredentialSelector {

    /**
     * For getCredential, a CredentialId selector is resolved by ID lookup and this method is not
     * called.
     */
    boolean matches(Credential credential);

}
