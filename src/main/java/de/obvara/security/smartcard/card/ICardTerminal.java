package de.obvara.security.smartcard.card;

/**
 * A card terminal (reader).
 */
public interface ICardTerminal {

	String getName();
}
