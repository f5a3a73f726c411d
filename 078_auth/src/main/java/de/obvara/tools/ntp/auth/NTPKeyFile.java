/*
 * Loads NTP key definitions from a text source reached through a locator into a map keyed by key
 * id, one definition per line as id, algorithm and secret. reload clears the map before reading,
 * so a parse error leaves only the keys from lines before the failing one. Authenticators are
 * built on request from a stored definition, and each definition caches the one it built.
 */
package de.obvara.tools.ntp.auth;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class NTPKeyFile implements INTPKeyMap {
	private static final int MIN_LENGTH = 3;

	public static NTPKeyFile createFromLocator(ILocator locator)
			throws IOException {
		NTPKeyFile file = new NTPKeyFile();
		file.reload(locator);
		return file;
	}

	private final Map<Integer, NTPKey> keys = new HashMap<Integer, NTPKey>();

	public void addKeyDefinition(NTPKey keyDefinition) {
		// A duplicate id replaces the earlier entry, so the later line wins.
		keys.put(keyDefinition.getId(), keyDefinition);
	}

	public INTPAuthenticator createAuthenticator(int keyId)
			throws NoSuchAlgorithmException {
		NTPKey ntpKey = getKeyDefinition(keyId);
		if (ntpKey == null) {
			// An unknown id is reported by exception instead of returning null.
			throw new IllegalArgumentException("Invalid key id: " + keyId); //$NON-NLS-1$
		}
		return ntpKey.createAuthenticator();
	}

	public NTPKey getKeyDefinition(int keyId) {
		NTPKey ntpKey = keys.get(keyId);
		return ntpKey;
	}

	protected void processKeyDefinition(String line, int index)
			throws IOException {
		String myLine = line.trim();
		// line skipping
		if (myLine.isEmpty() || myLine.startsWith("#")) { //$NON-NLS-1$
			return;
		}
		// else line is a key definition
		String[] split = myLine.split("\\s+"); //$NON-NLS-1$
		// Extra fields are ignored: "7 MD5 abc extra" yields id 7, MD5, abc.
		if (split.length < MIN_LENGTH) {
			throw new IOException(
					"Error in line " + index + ": 3 elements required (keyId algorithm secret)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		NTPKey key = new NTPKey();
		// A non-numeric id throws NumberFormatException, which is not wrapped in IOException.
		key.setId(Integer.parseInt(split[0]));
		key.setAlgorithm(split[1]);
		key.setSecret(split[2]);
		addKeyDefinition(key);
	}

	public void reload(ILocator locator) throws IOException {
		keys.clear();
		BufferedReader r = null;
		try {
			r = new BufferedReader(locator.getReader());
			// Counting starts at 1 and includes skipped lines, so error messages give the line's
			// position in the source.
			int lineIndex = 1;
			for (String line = r.readLine(); line != null; line = r
					.readLine()) {
				processKeyDefinition(line, lineIndex++);
			}
		} finally {
			StreamTools.close(r);
		}
	}

	public int size() {
		return keys.size();
	}
}
