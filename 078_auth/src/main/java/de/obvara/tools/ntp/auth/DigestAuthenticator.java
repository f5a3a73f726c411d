package de.obvara.tools.ntp.auth;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

import java.io.IOException;
import java.net.DatagramPacket;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * An abstract base class for implementing authenticators.
 */
public abstract class DigestAuthenticator implements INTPAuthenticator, IElementConfigurable, IElementSerializable {
	private static final String ATTR_SECRET = "secret"; //$NON-NLS-1$

	private static final String ATTR_KEY_ID = "keyId"; //$NON-NLS-1$

	private static final String ATTR_KEY_ALGORITHM = "keyAlgorithm"; //$NON-NLS-1$

	private static final int HIGH_BYTE = 0xff;

	private static final int BYTE_SHIFT = 8;

	private static final int BYTES_INT = 4;

	private static final int BIT_SHIFT_8 = 8;

	private static final int BUF_INDEX_3 = 3;

	private static final int BUF_INDEX_2 = 2;

	private static final int BUF_INDEX_1 = 1;

	private static final int BUF_INDEX_0 = 0;

	private static final int BIT_SHIFT_24 = 24;

	private static final int KEY_LENGTH = 4;

	private static final int MESSAGE_LENGTH = 48;

	private static final Logger Log = LoggerFactory.getLogger(DigestAuthenticator.class);

	private static final int BIT_SHIFT_16 = 16;

	/**
	 * Builds an authenticator from the element's keyAlgorithm attribute and then applies keyId and
	 * secret through configure. A missing or unknown algorithm is rethrown as
	 * ConfigurationException.
	 */
	public static INTPAuthenticator create(IElement eAuthenticator)
			throws ConfigurationException {
		String algorithm = ElementTools.getString(eAuthenticator,
				ATTR_KEY_ALGORITHM, null);
		INTPAuthenticator authenticator = null;
		try {
			authenticator = create(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new ConfigurationException(e.getMessage(), e);
		}
		if (authenticator instanceof IElementConfigurable) {
			((IElementConfigurable) authenticator).configure(eAuthenticator);
		}
		return authenticator;
	}

	/**
	 * Only "MD5" and "SHA1" are accepted, matched exactly and case-sensitively. Null or any other
	 * name throws.
	 */
	public static INTPAuthenticator create(String algorithm)
			throws NoSuchAlgorithmException {
		DigestAuthenticator authenticator = null;
		if ("MD5".equals(algorithm)) { //$NON-NLS-1$
			authenticator = new MD5Authenticator();
		} else if ("SHA1".equals(algorithm)) { //$NON-NLS-1$
			authenticator = new SHA1Authenticator();
		} else {
			throw new NoSuchAlgorithmException("Unsupported algorithm: " + algorithm); //$NON-NLS-1$
		}
		return authenticator;
	}

	/**
	 * Converts a byte value into its unsigned integer value.
	 * 
	 * @param b
	 *            The byte value to convert
	 * @return The integer value
	 */
	protected static final int ui(byte b) {
		// Masking with 0xff undoes sign extension, so byte -1 becomes 255 rather than -1.
		int i = b & HIGH_BYTE;
		return i;
	}

	private int keyId;

	private byte[] keyIdEncoded;

	private String secret;

	protected DigestAuthenticator() {
		super();
	}

	protected DigestAuthenticator(int keyId, String secret) {
		this.keyId = keyId;
		this.secret = secret;
	}

	public void authenticatePacket(DatagramPacket packet) throws IOException {
		if (Log.isEnabledForLevel(Level.DEBUG)) {
			Log.debug("Verifying NTP packet MAC (expected key id: {}, expected algorithm: {})", getKeyId(), //$NON-NLS-1$
					getDigestAlgorithm());
		}
		// The 48-byte NTP header must be followed by at least the 4-byte key id before the id can
		// be read.
		if (packet.getLength() < MESSAGE_LENGTH + KEY_LENGTH) {
			throw new IOException("key id missing");
		}
		byte[] packetKeyIdEncoded = new byte[KEY_LENGTH];
		System.arraycopy(packet.getData(), packet.getOffset() + MESSAGE_LENGTH,
			packetKeyIdEncoded, 0, KEY_LENGTH);
		// The key id is read big-endian from offset 48 and must match this authenticator's id
		// exactly.
		int packetKeyId = byteToInt(packetKeyIdEncoded);
		if (packetKeyId != getKeyId()) {
			throw new IOException("unexpected key id: " + packetKeyId);
		}
		// Only the first 48 bytes go into the MAC. The key id and MAC that follow are not part of
		// the input.
		byte[] message = new byte[MESSAGE_LENGTH];
		System.arraycopy(packet.getData(), packet.getOffset(), message, 0,
			MESSAGE_LENGTH);

		// The MAC is computed before the second length check because its size comes from the
		// digest. For MD5 the packet must hold 48 + 4 + 16 = 68 bytes.
		byte[] mac = calculateMac(message, getKey(), getDigestAlgorithm());

		if (packet.getLength() < MESSAGE_LENGTH + KEY_LENGTH + mac.length) {
			throw new IOException("mac missing");
		}
		byte[] packetMac = new byte[mac.length];
		System.arraycopy(packet.getData(),
			packet.getOffset() + MESSAGE_LENGTH + KEY_LENGTH, packetMac, 0,
			mac.length);
		if (!Arrays.equals(packetMac, mac)) {
			throw new IOException("invalid mac");
		}
		if (Log.isEnabledForLevel(Level.DEBUG)) {
			Log.debug("NTP packet successfully authenticated");
		}
	}

	/**
	 * Big-endian decoding, so bytes 00 00 01 02 give 258.
	 */
	private int byteToInt(byte[] buf) {
		int i;
		i = ((ui(buf[BUF_INDEX_0]) << BIT_SHIFT_24)
				| (ui(buf[BUF_INDEX_1]) << BIT_SHIFT_16)
				| (ui(buf[BUF_INDEX_2]) << BIT_SHIFT_8) | (ui(buf[BUF_INDEX_3])));
		return i;
	}

	/**
	 * Calculate the MAC for the the given message. The MAC is calculated over
	 * key + message. The key is always used as "prefix". The given message is
	 * the ntp request data (header fields, timestamps, extensions, ...)
	 * 
	 * @param message
	 *            The message byte buffer to calculate the MAC for
	 * @param key
	 *            The key value used for calculation
	 * @param digestAlgorithm
	 *            The digest algorithm used for calculation
	 * @return the MAC bytes
	 * @throws IOException
	 *             if the digest algorithm is not available
	 */
	protected byte[] calculateMac(byte[] message, byte[] key,
			String digestAlgorithm) throws IOException {
		// The key comes first and the message second. A 4-byte key and a 48-byte message give a
		// 52-byte input.
		byte[] macInput = new byte[key.length + message.length];
		System.arraycopy(key, 0, macInput, 0, key.length);
		System.arraycopy(message, 0, macInput, key.length, message.length);
		IDigest digest;
		try {
			digest = DigestTools.createDigester(digestAlgorithm)
					.digest(macInput);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		byte[] mac = digest.getBytes();
		return mac;
	}

	public void configure(IElement e) throws ConfigurationException {
		// A missing keyId becomes -1 and a missing secret becomes null.
		setKeyId(ElementTools.getInt(e, ATTR_KEY_ID, -1));
		setSecret(ElementTools.getString(e, ATTR_SECRET, null));
	}

	/**
	 * Only allocates a buffer large enough for the given packet's buffer, the 4 key id bytes and
	 * the MAC, e.g. 48 + 4 + 20 = 72 for SHA1. Content, address and port are not copied.
	 */
	public DatagramPacket createReceivePacket(DatagramPacket packet)
			throws IOException {
		int macLength = getMacLength();
		byte[] result = new byte[packet.getData().length
				+ getKeyIdEncoded().length + macLength];
		DatagramPacket resultPacket = new DatagramPacket(result, result.length);
		return resultPacket;
	}

	public DatagramPacket createSendPacket(DatagramPacket packet)
			throws IOException {
		if (Log.isEnabledForLevel(Level.DEBUG)) {
			Log.debug("Computing NTP packet MAC (key id: " + getKeyId() + ", algorithm: " //$NON-NLS-1$ //$NON-NLS-2$
					+ getDigestAlgorithm() + ")");
		}

		byte[] myKeyId = getKeyIdEncoded();
		// Unlike authenticatePacket, the MAC here covers the packet's whole length, not a fixed 48
		// bytes.
		byte[] message = new byte[packet.getLength()];
		System.arraycopy(packet.getData(), packet.getOffset(), message, 0,
			packet.getLength());
		byte[] mac = calculateMac(message, getKey(), getDigestAlgorithm());

		// append the key id and the MAC to the message
		byte[] result = new byte[message.length + myKeyId.length + mac.length];
		System.arraycopy(message, 0, result, 0, message.length);
		int pos = message.length;
		System.arraycopy(myKeyId, 0, result, pos, myKeyId.length);
		pos = pos + myKeyId.length;
		System.arraycopy(mac, 0, result, pos, mac.length);

		DatagramPacket resultPacket = new DatagramPacket(result, result.length);
		// The destination is copied so the new packet can be sent in place of the original.
		resultPacket.setAddress(packet.getAddress());
		resultPacket.setPort(packet.getPort());
		if (Log.isEnabledForLevel(Level.DEBUG)) {
			Log.debug("MAC attached");
		}
		return resultPacket;
	}

	/**
	 * The digest algorithm used for this authenticator
	 * 
	 * @return The algorithm name
	 */
	protected abstract String getDigestAlgorithm();

	/**
	 * The key bytes used for this authenticator
	 * 
	 * @return The key bytes
	 */
	protected abstract byte[] getKey();

	/**
	 * The key id
	 * 
	 * @return The key id
	 */
	public int getKeyId() {
		return keyId;
	}

	/**
	 * Encoded from the key id on first use and reused afterwards.
	 */
	public byte[] getKeyIdEncoded() {
		if (keyIdEncoded == null) {
			keyIdEncoded = intToBytes(getKeyId());
		}
		return keyIdEncoded;
	}

	protected abstract int getMacLength();

	/**
	 * The secret string (passphrase) used to generate the key bytes
	 * 
	 * @return The passphrase
	 */
	public String getSecret() {
		return secret;
	}

	/**
	 * Fills from the last index, so 258 gives 00 00 01 02. The unsigned shift makes -1 give ff ff
	 * ff ff.
	 */
	private byte[] intToBytes(int value) {
		int myValue = value;
		byte[] buf = new byte[BYTES_INT];
		for (int i = buf.length - 1; i >= 0; i--) {
			buf[i] = (byte) (myValue & HIGH_BYTE);
			myValue >>>= BYTE_SHIFT;
		}
		return buf;
	}

	public void serialize(IElement e) throws ElementSerializationException {
		// Writes the same three attributes that create(IElement) and configure read back.
		e.setAttributeValue(ATTR_KEY_ALGORITHM, getDigestAlgorithm());
		e.setAttributeValue(ATTR_KEY_ID, String.valueOf(getKeyId()));
		e.setAttributeValue(ATTR_SECRET, getSecret());
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

}
