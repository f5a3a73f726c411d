/*
 * Holds a reader's name and the context that created it, and answers state queries by asking that
 * context. Each instance takes the next value of a static counter as its id, starting at 0.
 */
package de.obvara.security.smartcard.pcsc;

import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

public class PCSCCardReader implements IPCSCCardReader {
	@SuppressWarnings("hiding")
	private static final Logger Log = PACKAGE.Log;

	private static int Counter = 0;

	private final String name;
	private final IPCSCContext context;
	private final int id;

	public PCSCCardReader(IPCSCContext resourceManager, String name) {
		super();
		this.id = Counter++;
		this.context = resourceManager;
		this.name = name;
	}

	@Override
	public IPCSCContext getContext() {
		return context;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Polls with no previous state and a zero timeout; a TimeoutException is reported as UNAWARE
	 * rather than thrown.
	 */
	@Override
	public PCSCCardReaderState getState() throws PCSCException {
		try {
			return getContext().getStatusChange(getName(), null, 0);
		} catch (TimeoutException e) {
			return PCSCCardReaderState.UNAWARE;
		}
	}

	@Override
	public String toString() {
		return "pcscreader " + id;
	}

}
