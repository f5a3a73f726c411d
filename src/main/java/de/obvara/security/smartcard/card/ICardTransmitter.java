package de.obvara.security.smartcard.card;

/**
 * Sends commands to a card; a transmitter may transform them on the way (secure messaging,
 * command chaining).
 */
public interface ICardTransmitter {

	ResponseAPDU transmit(RequestAPDU request) throws CardException;

}
