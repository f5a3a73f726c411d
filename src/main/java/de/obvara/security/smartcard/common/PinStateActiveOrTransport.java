package de.obvara.security.smartcard.common;

/**
 * The card cannot tell whether the PIN is active or still in transport state: it may be
 * verified or changed, and also initialised.
 */
public class PinStateActiveOrTransport extends PinState {

	private final int retries;

	public PinStateActiveOrTransport(int retries) {
		super();
		this.retries = retries;
	}

	@Override
	public String getId() {
		return "activeortransport";
	}

	@Override
	public int getRetries() {
		return retries;
	}

	@Override
	public boolean isChangeable() {
		return true;
	}

	@Override
	public boolean isInitializable() {
		return true;
	}

	@Override
	public boolean isResettable() {
		return true;
	}

	@Override
	public boolean isVerifiable() {
		return true;
	}

}
