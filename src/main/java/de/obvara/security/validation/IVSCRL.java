package de.obvara.security.validation;

/**
 * State of the CRL checks of a certificate; one request state per CRL looked at.
 */
public interface IVSCRL extends IVSRevocation {

}
