package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationTools;

import java.util.logging.Logger;

/**
 * The base class for all card commands. 
 * 
 */
public abstract class AbstractCmd implements ICommand {
	static final public Logger Log = PACKAGE.Log;

	public AbstractCmd() {
		super();
	}

	/**
	 * Every status word check goes through CardApplicationTools; override this int version to
	 * accept card-specific status values.
	 */
	public void checkResponse(int sw1, int sw2)
			throws CardApplicationException {
		CardApplicationTools.checkResponse(sw1, sw2);
	}

	@Override
	public void checkResponse(ResponseAPDU response)
			throws CardApplicationException {
		// Delegates to the int overload, so a subclass only needs to override that one.
		checkResponse(response.getSw1(), response.getSw2());
	}

	/**
	 * Default instruction class. This value will be overridden if appropriate
	 * by specialized commands.
	 */
	@Override
	public int getCla() {
		return 0;
	}

}
