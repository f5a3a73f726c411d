package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

import java.util.logging.Logger;

public abstract class AbstractCmd implements ICommand {

	public static final Logger Log = PACKAGE.Log;

	@Override
	public RequestAPDU create(int p1, int p2, byte[] data) {
		return new RequestAPDU(getCla(), getIns(), p1, p2, data);
	}

	@Override
	public int getCla() {
		return 0x00;
	}

}
