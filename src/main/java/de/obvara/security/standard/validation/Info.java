package de.obvara.security.standard.validation;

import de.obvara.security.validation.IInfo;

/**
 * A plain {@link IInfo}: a title (e.g. a policy OID) and an optional text.
 */
public class Info implements IInfo {

	private final String title;

	private final String text;

	public Info(String title) {
		this(title, null);
	}

	public Info(String title, String text) {
		this.title = title;
		this.text = text;
	}

	@Override
	public String getText() {
		return text == null ? "" : text;
	}

	@Override
	public String getTitle() {
		return title == null ? "" : title;
	}

	@Override
	public String toString() {
		return text == null ? getTitle() : getTitle() + ": " + text;
	}

}
