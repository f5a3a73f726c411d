/*
 * Names a card file by an ordered list of two-byte ids. append, resolve and getParent never modify
 * a path: they copy the list through getFileIds and build a new one. A path is absolute when it
 * begins with 3F00. Equality compares ids in order, and the hash uses the colon-joined text, which
 * equal paths share.
 */
package de.obvara.security.smartcard.app.filesystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardFilePath extends CardFileSelector implements
		Iterable<CardFileId> {
	static public final CardFilePath ROOT = new CardFilePath(CardFileId.MF);

	/**
	 * Each match is one id of exactly four hex digits; other characters act as separators, so
	 * "3F00:5000" and "3F005000" both give 3F00, 5000.
	 */
	private static final Pattern SplitPattern = Pattern
			.compile("([0-9a-fA-F]{4})"); //$NON-NLS-1$

	private final List<CardFileId> path;

	public CardFilePath() {
		super();
		path = new ArrayList<CardFileId>(1);
	}

	public CardFilePath(byte[] pathBytes) {
		super();
		assert (pathBytes != null);
		// Two bytes per id: 4 bytes give two ids, while 0 or 3 bytes are rejected.
		if (pathBytes.length == 0 || (pathBytes.length % 2) != 0) {
			throw new IllegalArgumentException("illegal byte count"); //$NON-NLS-1$
		}
		path = new ArrayList<CardFileId>(pathBytes.length / 2);
		for (int i = 0; i < pathBytes.length; i += 2) {
			path.add(new CardFileId(pathBytes[i], pathBytes[i + 1]));
		}
	}

	public CardFilePath(CardFileId fileId) {
		super();
		path = new ArrayList<CardFileId>(1);
		path.add(fileId);
	}

	public CardFilePath(CardFileId p1, CardFileId p2) {
		super();
		path = new ArrayList<CardFileId>(2);
		path.add(p1);
		path.add(p2);
	}

	/**
	 * Takes the list without copying; every caller shown passes a fresh copy, so paths never share
	 * a list.
	 */
	protected CardFilePath(List<CardFileId> path) {
		super();
		this.path = path;
	}

	public CardFilePath(String value) {
		super();
		Matcher matcher = SplitPattern.matcher(value);
		path = new ArrayList<CardFileId>(4);
		while (matcher.find()) {
			path.add(new CardFileId(matcher.group()));
		}
		if (path.isEmpty()) {
			throw new IllegalArgumentException("illegal path item count"); //$NON-NLS-1$
		}
	}

	public CardFilePath append(CardFileId fileId) {
		List<CardFileId> tmp = getFileIds();
		// A null id leaves the ids unchanged but still returns a new instance.
		if (fileId != null) {
			tmp.add(fileId);
		}
		return new CardFilePath(tmp);
	}

	public CardFilePath append(CardFilePath filePath) {
		List<CardFileId> tmp = getFileIds();
		tmp.addAll(filePath.getFileIds());
		return new CardFilePath(tmp);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CardFilePath) {
			CardFilePath other = (CardFilePath) obj;
			if (other.size() != size()) {
				return false;
			}
			List<CardFileId> ids = other.getFileIds();
			for (int i = 0; i < size(); i++) {
				if (!path.get(i).equals(ids.get(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public CardFileId getFileId() {
		// Last id of the path; an empty path, such as the parent of a one-element path, makes
		// List.get throw IndexOutOfBoundsException.
		return path.get(size() - 1);
	}

	public List<CardFileId> getFileIds() {
		return new ArrayList<CardFileId>(path);
	}

	@Override
	public CardFileName getFileName() {
		return null;
	}

	@Override
	public CardFilePath getFilePath() {
		return this;
	}

	@Override
	public CardFilePath getParent() {
		List<CardFileId> tmp = getFileIds();
		// Drops the last id: 3F00, 5000 gives 3F00, and a one-element path gives an empty one.
		tmp.remove(tmp.size() - 1);
		return new CardFilePath(tmp);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public boolean isAbsolute() {
		return startsWith(ROOT);
	}

	@Override
	public Iterator<CardFileId> iterator() {
		return path.iterator();
	}

	@Override
	public CardFileSelector resolve(CardFileSelector other) {
		if (other == null) {
			return null;
		}
		if (other.isAbsolute()) {
			return other;
		}
		List<CardFileId> tmp = getFileIds();
		tmp.addAll(other.getFilePath().getFileIds());
		return new CardFilePath(tmp);
	}

	public int size() {
		return path.size();
	}

	public boolean startsWith(CardFilePath head) {
		// A longer head cannot be a prefix, and this check keeps path.get within range.
		if (head.size() > size()) {
			return false;
		}
		List<CardFileId> ids = head.getFileIds();
		for (int i = 0; i < ids.size(); i++) {
			if (!path.get(i).equals(ids.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		for (CardFileId id : path) {
			if (buffer.length() != 0) {
				buffer.append(":"); //$NON-NLS-1$
			}
			buffer.append(id);
		}
		return buffer.toString();
	}

}
