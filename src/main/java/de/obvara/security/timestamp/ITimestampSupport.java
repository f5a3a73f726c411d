package de.obvara.security.timestamp;

/**
 * An object that carries a timestamp token (e.g. signature data returned together with a
 * signature timestamp).
 */
public interface ITimestampSupport {

	/**
	 * The timestamp token or <code>null</code>.
	 */
	public ITimestampToken getTimestamp();
}
