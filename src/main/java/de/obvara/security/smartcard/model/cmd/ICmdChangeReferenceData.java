package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * The ChangeReferenceData command (ISO/IEC 7816-4); {@link de.obvara.security.smartcard.iso.cmd.ISOCmdChangeReferenceData} builds it.
 */
public interface ICmdChangeReferenceData extends ICommand {

	public RequestAPDU create(int reference, byte[] data);

	public RequestAPDU create(int reference, byte[] oldData, byte[] newData);

	/**
	 * true when the card accepts the explicit mode (old and new value in one command).
	 */
	public boolean isExplicitModeSupported();

}
