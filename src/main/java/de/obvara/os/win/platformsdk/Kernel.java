package de.obvara.os.win.platformsdk;

import java.nio.charset.StandardCharsets;

/**
 * The process's working directory as the Windows kernel functions GetCurrentDirectory and
 * SetCurrentDirectory see it. A Java process cannot change its working directory, so setting it
 * only keeps the name that a later get returns.
 */
public class Kernel {

	private static String currentDirectory = System.getProperty("user.dir");

	/**
	 * Writes the zero-terminated directory name into <code>buffer</code>.
	 *
	 * @return the length of the name
	 */
	public static synchronized int getCurrentDirectory(byte[] buffer) {
		byte[] name = currentDirectory.getBytes(StandardCharsets.UTF_8);
		int length = Math.min(name.length, buffer.length - 1);
		System.arraycopy(name, 0, buffer, 0, length);
		buffer[length] = 0;
		return length;
	}

	public static synchronized void setCurrentDirectory(byte[] buffer) {
		int length = 0;
		while (length < buffer.length && buffer[length] != 0) {
			length++;
		}
		currentDirectory = new String(buffer, 0, length, StandardCharsets.UTF_8);
	}

}
