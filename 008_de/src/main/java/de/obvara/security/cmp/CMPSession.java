package de.obvara.security.cmp;

import java.security.SecureRandom;
import java.util.Random;

/**
 * The CMPSession might get used for committing an identical nonce+transId to
 * all messages in a session.
 */
public class CMPSession {

	/**
	 * Both 16-byte arrays are filled once at construction and reused for every message in the
	 * session. The getters return these arrays themselves, not copies.
	 */
	private final byte[] senderNonce = new byte[16];
	/**
	 * Stays null until setRecipientNonce is called.
	 */
	private byte[] recipientNonce;
	private final byte[] transid = new byte[16];
	private Random random = new SecureRandom();

	public CMPSession() {
		init();
	}

	/**
	 * Get the {@link Random} associated with this session.
	 * 
	 * @return The {@link Random} associated with this session.
	 */
	protected Random getRandom() {
		return random;
	}

	public byte[] getRecipientNonce() {
		return recipientNonce;
	}

	public byte[] getSenderNonce() {
		return senderNonce;
	}

	public byte[] getTransId() {
		return transid;
	}

	/**
	 * Fill the senderNonce and transid with random data for this session.
	 */
	protected void init() {
		getRandom().nextBytes(senderNonce);
		getRandom().nextBytes(transid);
	}

	public void setRecipientNonce(byte[] recipientNonce) {
		this.recipientNonce = recipientNonce;
	}
}
