/*
 * Selects a card file by name, keeping the name as bytes. Strings are converted with ISO 8859-1,
 * one byte per character, so toString gives back the original text. A name is always absolute and
 * has an empty file path. Resolving a relative selector against it yields a CardNamedPath holding
 * this name and the other selector's path. Equality and hash use the byte content.
 */
package de.obvara.security.smartcard.app.filesystem;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class CardFileName extends CardFileSelector {

	static private final String ENCODING = "ISO8859_1";

	private final byte[] app;

	public CardFileName(byte[] aid) {
		super();
		assert (aid != null);
		assert (aid.length > 0);
		app = aid;
	}

	public CardFileName(String app) {
		super();
		assert (app != null);
		assert (app.length() > 0);
		try {
			this.app = app.getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof CardFileName) {
			CardFileName fileName = (CardFileName) other;
			return Arrays.equals(app, fileName.app);
		}
		return false;
	}

	public byte[] getBytes() {
		return app.clone();
	}

	@Override
	public CardFileId getFileId() {
		return null;
	}

	@Override
	public CardFileName getFileName() {
		return this;
	}

	@Override
	public CardFilePath getFilePath() {
		// Empty, because the name alone selects the file; resolve pairs the name with the other
		// selector's path instead.
		return new CardFilePath();
	}

	@Override
	public CardFileSelector getParent() {
		return null;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(app);
	}

	@Override
	public boolean isAbsolute() {
		return true;
	}

	@Override
	public CardFileSelector resolve(CardFileSelector other) {
		if (other == null) {
			return null;
		}
		if (other.isAbsolute()) {
			return other;
		}
		return new CardNamedPath(this, other.getFilePath());
	}

	@Override
	public String toString() {
		try {
			return new String(app, ENCODING);
		} catch (UnsupportedEncodingException e) {
			return new String(app);
		}
	}

}
