package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.OperationNotSupported;
import de.obvara.security.smartcard.model.cmd.ICmdCreate;

/**
 * An generic card management application implementation realizing only create
 * command functionality. For most functions, an {@link OperationNotSupported}
 * exception will be thrown.
 * <p>
 * Enhanced applications may work better being extend from
 * {@link AbstractFileSystemApp} or {@link AbstractCardManagementApp} and
 * implement suitable methods using the card specific command sets.
 */
public class GenericCardManagementApp extends AbstractCardManagementApp {

	/**
	 * @param cardProduct
	 * @param cardConnection
	 * @param pinInfos
	 * @throws CardApplicationException
	 */
	public GenericCardManagementApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] pinInfos)
			throws CardApplicationException {
		// pinInfos goes to the base class unchanged and is what getSupportedPinInfos returns.
		super(cardProduct, cardConnection, pinInfos);
	}

	/**
	 * Activation, deactivation, deletion and termination always throw OperationNotSupported; only
	 * the create methods send commands to the card.
	 */
	@Override
	public boolean activate(CardFileSelector path)
			throws CardApplicationException {
		throw new OperationNotSupported("activate"); //$NON-NLS-1$
	}

	@Override
	public void createDf(CardFileId fileId, String pin)
			throws CardApplicationException {
		// The card-specific ICmdCreate builds the request and is also used to send it.
		ICmdCreate cmd = getCommand(ICmdCreate.class);
		sendRequest(cmd, cmd.createCreateDirectory(fileId, false));
	}

	@Override
	public void createEf(CardFileId fileId, int size)
			throws CardApplicationException {
		ICmdCreate cmd = getCommand(ICmdCreate.class);
		sendRequest(cmd, cmd.createCreateFileTransparent(fileId, false, size));
	}

	@Override
	public boolean deactivate(CardFileSelector path)
			throws CardApplicationException {
		throw new OperationNotSupported("deactivate"); //$NON-NLS-1$
	}

	@Override
	public boolean delete(CardFileSelector path)
			throws CardApplicationException {
		throw new OperationNotSupported("delete"); //$NON-NLS-1$
	}

	@Override
	public boolean terminateCard() throws CardApplicationException {
		throw new OperationNotSupported("terminateCard"); //$NON-NLS-1$
	}

	@Override
	public boolean terminateDf(CardFileSelector path)
			throws CardApplicationException {
		throw new OperationNotSupported("terminateDF"); //$NON-NLS-1$
	}

	@Override
	public boolean terminateEf(CardFileSelector path)
			throws CardApplicationException {
		throw new OperationNotSupported("terminateEF"); //$NON-NLS-1$
	}
}
