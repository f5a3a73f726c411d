/*
 * Declares builders for SELECT requests (INS 0xa4). They reach the master file, the parent, a
 * child by file id (any, directory or elementary file) or a directory by name. It also declares
 * how to turn the SELECT response into file information or an FCP. Each builder has an overload
 * taking p2, letting the caller choose what the card returns and which occurrence it matches. Both
 * steps can fail with CardApplicationException.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.dataobject.FCP;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public interface ICmdSelect extends ICommand {

    final static public int INS = 0xa4;

    // P1 values
    final static public int P1_ROOT = 0x00;
    /**
     * P1_ROOT and P1_FILEID_ANY share 0x00, so a P1 of zero alone cannot tell which selection was
     * meant.
     */
    final static public int P1_FILEID_ANY = 0x00;
    final static public int P1_FILEID_DIR = 0x01;
    final static public int P1_FILEID_FILE = 0x02;
    final static public int P1_PARENT = 0x03;
    final static public int P1_FILENAME = 0x04;
    final static public int P1_FILEPATH_ABSOLUTE = 0x08;
    final static public int P1_FILEPATH_RELATIVE = 0x09;
    // P2 values
    final static public int P2_RESULT_FCI = 0x00;
    /**
     * The result-type and occurrence values occupy separate bits and are ORed into one P2. For
     * example, P2_RESULT_FCP | P2_OCCURRENCE_NEXT gives 0x06.
     */
    final static public int P2_RESULT_FCP = 0x04;
    final static public int P2_RESULT_FMD = 0x08;
    final static public int P2_RESULT_NONE = 0x0c;
    final static public int P2_OCCURRENCE_FIRST = 0x00;
    final static public int P2_OCCURRENCE_LAST = 0x01;
    final static public int P2_OCCURRENCE_NEXT = 0x02;
    final static public int P2_OCCURRENCE_PREVIOUS = 0x03;

    public CardFileInfo createCardFileInfo(ResponseAPDU response)
            throws CardApplicationException;

    public RequestAPDU createSelectChildAny(CardFileId childID);

    public RequestAPDU createSelectChildAny(CardFileId childID, int p2);

    public RequestAPDU createSelectChildDf(CardFileId childID);

    public RequestAPDU createSelectChildDf(CardFileId childID, int p2);

    public RequestAPDU createSelectChildEf(CardFileId childID);

    public RequestAPDU createSelectChildEf(CardFileId childID, int p2);

    public RequestAPDU createSelectDfName(CardFileName childName);

    public RequestAPDU createSelectDfName(CardFileName childName, int p2);

    public RequestAPDU createSelectMf();

    public RequestAPDU createSelectMf(int p2);

    public RequestAPDU createSelectParent();

    public RequestAPDU createSelectParent(int p2);

    public FCP getFCP(ResponseAPDU response) throws CardApplicationException;

    public int getResultType(boolean isDir);

}
