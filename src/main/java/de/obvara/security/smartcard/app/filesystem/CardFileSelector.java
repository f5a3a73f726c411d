package de.obvara.security.smartcard.app.filesystem;

/**
 * Selects a file on a card: either by path of file ids ({@link CardFilePath}) or by DF name
 * ({@link CardFileName}).
 */
public abstract class CardFileSelector {

	/**
	 * The id of the selected file itself (the last id of a path), null for a name.
	 */
	public abstract CardFileId getFileId();

	/**
	 * The DF name, null for a path.
	 */
	public abstract CardFileName getFileName();

	/**
	 * The path of file ids (empty for a name).
	 */
	public abstract CardFilePath getFilePath();

	/**
	 * The selector of the enclosing directory.
	 */
	public abstract CardFileSelector getParent();

	/**
	 * true when the selector does not depend on the current directory (a name, or a path from
	 * the MF).
	 */
	public abstract boolean isAbsolute();

	/**
	 * The selector of <code>other</code> seen from this one: other itself when it is absolute,
	 * else this path followed by other's path.
	 */
	public abstract CardFileSelector resolve(CardFileSelector other);

}
