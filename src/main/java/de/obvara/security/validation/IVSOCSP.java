package de.obvara.security.validation;

/**
 * State of the OCSP checks of a certificate; one request state per OCSP response looked at.
 */
public interface IVSOCSP extends IVSRevocation {

}
