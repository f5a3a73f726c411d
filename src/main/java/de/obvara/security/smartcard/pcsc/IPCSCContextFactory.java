package de.obvara.security.smartcard.pcsc;

/**
 * Creates PC/SC contexts (SCardEstablishContext).
 */
public interface IPCSCContextFactory {

	public IPCSCContext establishContext() throws PCSCException;

}
