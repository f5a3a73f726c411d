package de.obvara.tools.ntp.auth;

import java.io.IOException;
import java.net.DatagramPacket;

/**
 * Symmetric key authentication of NTP packets: a request gets key id and MAC appended, a
 * response is checked against them.
 */
public interface INTPAuthenticator {

	/**
	 * Checks the key id and MAC that follow the NTP header of a received packet.
	 * 
	 * @throws IOException
	 *             if key id or MAC are missing or do not match
	 */
	public void authenticatePacket(DatagramPacket packet) throws IOException;

	/**
	 * A packet large enough to receive the answer to <code>packet</code> with key id and MAC.
	 */
	public DatagramPacket createReceivePacket(DatagramPacket packet) throws IOException;

	/**
	 * A copy of <code>packet</code> (same destination) with key id and MAC appended.
	 */
	public DatagramPacket createSendPacket(DatagramPacket packet) throws IOException;
}
