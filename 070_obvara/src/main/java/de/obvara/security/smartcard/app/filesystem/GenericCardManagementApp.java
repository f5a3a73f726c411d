/*
 * Carries out card management commands on a generic card. Creating a dedicated file or a
 * transparent elementary file builds a create command from the base class and sends it. Activate,
 * deactivate, delete and the three terminate operations throw OperationNotSupported instead of
 * returning false. Instances come from GenericCardManagementAppFactory with the PIN information of
 * the card product.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.OperationNotSupported;
import de.obvara.security.smartcard.model.cmd.ICmdCreate;

/**
 * The class controlling the execution of commands for managing file systems.
 */
public class GenericCardManagementApp extends AbstractCardManagementApp {

	/**
	 * The PIN information is passed unchanged to the base class together with the product and the
	 * connection.
	 */
	public GenericCardManagementApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] pinInfos) {
		super(cardProduct, cardConnection, pinInfos);
	}

	public boolean activate(CardFileSelector selector)
			throws CardApplicationException {
		// Callers cannot rely on the boolean result of the unsupported operations, since each of
		// them throws before any APDU is sent.
		throw new OperationNotSupported("activate");
	}

	public void createDf(CardFileId fileId, String name)
			throws CardApplicationException {
		ICmdCreate cmd = getCommand(ICmdCreate.class);
		RequestAPDU request = cmd.createCreateDirectory(fileId, false);
		sendRequest(cmd, request);
	}

	public void createEf(CardFileId fileId, int maxSize)
			throws CardApplicationException {
		ICmdCreate cmd = getCommand(ICmdCreate.class);
		// maxSize is passed as the size of the transparent file to create, and the request goes
		// back through the same command object that built it.
		RequestAPDU request = cmd.createCreateFileTransparent(fileId, false,
				maxSize);
		sendRequest(cmd, request);
	}

	public boolean deactivate(CardFileSelector selector)
			throws CardApplicationException {
		throw new OperationNotSupported("deactivate");
	}

	public boolean delete(CardFileSelector selector)
			throws CardApplicationException {
		throw new OperationNotSupported("delete");
	}

	public boolean terminateCard() throws CardApplicationException {
		throw new OperationNotSupported("terminateCard");
	}

	public boolean terminateDf(CardFileSelector selector)
			throws CardApplicationException {
		throw new OperationNotSupported("terminateDF");
	}

	public boolean terminateEf(CardFileSelector selector)
			throws CardApplicationException {
		throw new OperationNotSupported("terminateEF");
	}

}
