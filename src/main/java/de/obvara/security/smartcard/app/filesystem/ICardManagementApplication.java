/*
 * Declares operations that change a card's file structure: creating a DF or EF under a given file
 * id, and activating, deactivating, deleting or terminating a selected file, a DF, an EF or the
 * whole card. Every operation may throw CardApplicationException, and most return a boolean
 * result.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Managing the file system of a card: create, activate, deactivate, delete and terminate
 * files.
 */
public interface ICardManagementApplication extends ICardApplication {

	public boolean activate(CardFileSelector path) throws CardApplicationException;

	public void createDf(CardFileId fileId, String pin) throws CardApplicationException;

	public void createEf(CardFileId fileId, int size) throws CardApplicationException;

	public boolean deactivate(CardFileSelector path) throws CardApplicationException;

	public boolean delete(CardFileSelector path) throws CardApplicationException;

	public boolean terminateCard() throws CardApplicationException;

	public boolean terminateDf(CardFileSelector path) throws CardApplicationException;

	public boolean terminateEf(CardFileSelector path) throws CardApplicationException;

}
