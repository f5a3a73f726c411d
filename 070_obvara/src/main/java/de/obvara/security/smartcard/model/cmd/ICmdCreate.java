/*
 * Declares builders for Create File requests with instruction byte 0xE0: one for a directory, one
 * for a transparent file of a given size, each optionally setting the file id.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * Interface for the "Create File" command.
 */
public interface ICmdCreate extends ICommand {
    final public int INS = 0xE0;

    public RequestAPDU createCreateDirectory(CardFileId fileId, boolean setFid);

    public RequestAPDU createCreateFileTransparent(CardFileId fileId,
                                                   boolean setFid, int size);

}
