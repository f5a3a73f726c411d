package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.model.app.CardApplicationException;

public interface IPaceApplication extends ICardTerminalApplication {

	/**
	 * The basic data required to access the card; see
	 * {@link #establishPaceChannel(int, byte[], byte[], byte[])}.
	 */
	public static final int PINID_MRZ = 1;

	/**
	 * The card access number; see
	 * {@link #establishPaceChannel(int, byte[], byte[], byte[])}.
	 */
	public static final int PINID_CAN = 2;

	/**
	 * The PIN code; see
	 * {@link #establishPaceChannel(int, byte[], byte[], byte[])}.
	 */
	public static final int PINID_PIN = 3;

	/**
	 * The PUK code used to unlock the PIN; see
	 * {@link #establishPaceChannel(int, byte[], byte[], byte[])}.
	 */
	public static final int PINID_PUK = 4;

	/**
	 * Call this only when supportsDestroy reports true for the reader.
	 */
	void destroyPaceChannel() throws CardApplicationException;

	/**
	 * Establish a new PACE channel.
	 *
	 * @param pinId
	 *            One of
	 *            <ul>
	 *            <li>{@link #PINID_CAN}
	 *            <li>{@link #PINID_MRZ}
	 *            <li>{@link #PINID_PIN}
	 *            <li>{@link #PINID_PUK}
	 *            </ul>
	 * @param pin
	 * @param chat
	 *            The required rights; see {@link PaceApplication#getCHAT(int)}
	 * @param certificates
	 */
	PaceOutputEstablishChannel establishPaceChannel(int pinId, byte[] pin, byte[] chat, byte[] certificates)
			throws CardApplicationException;

	/**
	 * PaceApplication answers these from capability bits it asks the reader for once and then
	 * caches; a failed query makes all of them false.
	 */
	boolean supportsDestroy();

	boolean supportsEid();

	boolean supportsESign();

	boolean supportsPace();
}
