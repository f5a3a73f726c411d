/*
 * Declares how ResetRetryCounter request APDUs are built for a reference: with neither resetting
 * code nor new reference data, with both, or with only one of the two.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * The ResetRetryCounter command (ISO/IEC 7816-4); {@link de.obvara.security.smartcard.iso.cmd.ISOCmdResetRetryCounter} builds it.
 */
public interface ICmdResetRetryCounter extends ICommand {

	public RequestAPDU create(int reference);

	public RequestAPDU create(int reference, byte[] resetData, byte[] referenceData);

	public RequestAPDU createWithNewReferenceData(int reference, byte[] data);

	public RequestAPDU createWithResettingCode(int reference, byte[] resetData);

}
