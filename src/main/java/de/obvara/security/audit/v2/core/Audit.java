package de.obvara.security.audit.v2.core;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A tamper-evident audit trail. Each session is a chain of entries; each entry's seal is a digest
 * (or, with a configured key, an HMAC) over the previous seal, the sequence number, the time, the
 * command and the message, so removing or changing an entry breaks the chain. The process-wide
 * audit ({@link #get()}) is null until one is set; then signers log their transactions to it.
 * <p>
 * Configuration element: attributes <code>digest</code> (default SHA-256) and
 * <code>signingKey</code> (hex; if set, seals are HMACs and {@link IAuditSession#sign()} writes
 * an entry, otherwise sign writes none).
 */
public class Audit {

	public static final char CMD_OPEN = 'O';

	public static final char CMD_LOG = 'L';

	public static final char CMD_HEARTBEAT = 'H';

	public static final char CMD_SIGN = 'S';

	public static final char CMD_CLOSE = 'C';

	public static final String DEFAULT_DIGEST = "SHA-256";

	private static volatile Audit ACTIVE;

	/**
	 * A new, unconfigured audit (default digest, no key).
	 */
	public static Audit createNew() {
		return new Audit();
	}

	/**
	 * The process-wide audit, null if none is set.
	 */
	public static Audit get() {
		return ACTIVE;
	}

	public static void set(Audit audit) {
		ACTIVE = audit;
	}

	private String digestAlgorithm = DEFAULT_DIGEST;

	private byte[] signingKey;

	private IAuditSession defaultSession;

	protected Audit() {
		super();
	}

	/**
	 * Read digest and signingKey from <code>element</code>.
	 */
	public void configure(IElement element) throws ConfigurationException {
		String digest = element.attributeValue("digest", DEFAULT_DIGEST);
		try {
			MessageDigest.getInstance(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new ConfigurationException("unknown audit digest '" + digest + "'", e);
		}
		String key = element.attributeValue("signingKey", null);
		byte[] keyBytes = null;
		if (key != null && !key.isBlank()) {
			try {
				keyBytes = java.util.HexFormat.of().parseHex(key.trim());
			} catch (IllegalArgumentException e) {
				throw new ConfigurationException("audit signingKey is not hex", e);
			}
		}
		synchronized (this) {
			this.digestAlgorithm = digest;
			this.signingKey = keyBytes;
		}
	}

	/**
	 * Create a new session; entries start with its {@link IAuditSession#open()}.
	 */
	public IAuditSession createSession() throws AuditException {
		try {
			MessageDigest.getInstance(digestAlgorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new AuditException(e);
		}
		return new Session();
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public boolean isSigning() {
		return signingKey != null;
	}

	/**
	 * Write <code>message</code> to the default session of this audit, opening it first when
	 * needed.
	 */
	public synchronized IAuditEntry log(String message) throws AuditException {
		if (defaultSession == null) {
			IAuditSession session = createSession();
			session.open();
			defaultSession = session;
		}
		return defaultSession.log(message);
	}

	/**
	 * Compute the seal of an entry following <code>previous</code>.
	 */
	protected byte[] seal(byte[] previous, int sequenceNumber, long tick,
			char command, String message) throws AuditException {
		ByteBuffer header = ByteBuffer.allocate(14);
		header.putInt(sequenceNumber).putLong(tick).putChar(command);
		byte[] text = message == null ? new byte[0]
				: message.getBytes(StandardCharsets.UTF_8);
		try {
			if (signingKey != null) {
				Mac mac = Mac.getInstance("Hmac" + digestAlgorithm.replace("-", ""));
				mac.init(new SecretKeySpec(signingKey, mac.getAlgorithm()));
				mac.update(previous);
				mac.update(header.array());
				mac.update(text);
				return mac.doFinal();
			}
			MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
			digest.update(previous);
			digest.update(header.array());
			digest.update(text);
			return digest.digest();
		} catch (GeneralSecurityException e) {
			throw new AuditException(e);
		}
	}

	/**
	 * Write digest (and whether a key is set, never the key itself) to <code>element</code>.
	 */
	public void serialize(IElement element) throws ElementSerializationException {
		element.setAttributeValue("digest", digestAlgorithm);
	}

	/**
	 * Check that <code>entries</code> form an unbroken chain from the session's first entry.
	 */
	public boolean verify(java.util.List<IAuditEntry> entries) throws AuditException {
		byte[] previous = new byte[0];
		int expected = 0;
		for (IAuditEntry entry : entries) {
			if (entry.getAuditSequenceNumber() != expected) {
				return false;
			}
			byte[] seal = seal(previous, entry.getAuditSequenceNumber(),
					entry.getAuditTick(), entry.getAuditCommand(),
					entry.getAuditMessage());
			if (!MessageDigest.isEqual(seal, entry.getAuditSeal())) {
				return false;
			}
			previous = seal;
			expected++;
		}
		return true;
	}

	private static class Entry implements IAuditEntry {

		private final char command;

		private final String message;

		private final byte[] seal;

		private final int sequenceNumber;

		private final long tick;

		Entry(char command, String message, byte[] seal, int sequenceNumber,
				long tick) {
			this.command = command;
			this.message = message;
			this.seal = seal;
			this.sequenceNumber = sequenceNumber;
			this.tick = tick;
		}

		@Override
		public char getAuditCommand() {
			return command;
		}

		@Override
		public String getAuditMessage() {
			return message;
		}

		@Override
		public byte[] getAuditSeal() {
			return seal.clone();
		}

		@Override
		public int getAuditSequenceNumber() {
			return sequenceNumber;
		}

		@Override
		public long getAuditTick() {
			return tick;
		}
	}

	private class Session implements IAuditSession {

		private byte[] previous = new byte[0];

		private int sequenceNumber = 0;

		private boolean opened;

		private boolean closed;

		private synchronized IAuditEntry append(char command, String message)
				throws AuditException {
			if (closed && command != CMD_SIGN) {
				throw new AuditException("audit session is closed");
			}
			if (command == CMD_OPEN) {
				if (opened) {
					throw new AuditException("audit session is already open");
				}
				opened = true;
			} else if (!opened) {
				throw new AuditException("audit session is not open");
			}
			long tick = System.currentTimeMillis();
			byte[] seal = seal(previous, sequenceNumber, tick, command, message);
			Entry entry = new Entry(command, message, seal, sequenceNumber, tick);
			previous = seal;
			sequenceNumber++;
			if (command == CMD_CLOSE) {
				closed = true;
			}
			return entry;
		}

		@Override
		public IAuditEntry close() throws AuditException {
			return append(CMD_CLOSE, null);
		}

		@Override
		public IAuditEntry heartbeat() throws AuditException {
			return append(CMD_HEARTBEAT, null);
		}

		@Override
		public IAuditEntry log(String message) throws AuditException {
			return append(CMD_LOG, message);
		}

		@Override
		public IAuditEntry open() throws AuditException {
			return append(CMD_OPEN, null);
		}

		@Override
		public IAuditEntry sign() throws AuditException {
			if (!isSigning()) {
				return null;
			}
			return append(CMD_SIGN, null);
		}
	}
}
