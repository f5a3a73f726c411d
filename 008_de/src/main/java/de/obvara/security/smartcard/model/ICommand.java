/*
 * Card command model: class and instruction bytes, type, and request APDU construction.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.RequestAPDU;

public interface ICommand {

	public RequestAPDU create(int p1, int p2, byte[] data);

	public int getCla();

	public Class getCommandType();

	public int getIns();

}
