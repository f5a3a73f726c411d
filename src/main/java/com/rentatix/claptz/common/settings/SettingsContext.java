/*
 * Holds the object and title fixed at creation and a page list owned by the context, which starts
 * empty.
 */
package com.rentatix.claptz.common.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain {@link ISettingsContext}.
 */
public class SettingsContext implements ISettingsContext {

	static public SettingsContext create(Object object, String title) {
		return new SettingsContext(object, title);
	}

	private final Object object;

	private final String title;

	private final List<Object> pages = new ArrayList<Object>();

	protected SettingsContext(Object object, String title) {
		this.object = object;
		this.title = title;
	}

	public Object getObject() {
		return object;
	}

	public List<Object> getPages() {
		return pages;
	}

	public String getTitle() {
		return title;
	}

	public void setPages(List<?> newPages) {
		// Clears before adding, so the new pages replace the old ones rather than being appended;
		// getPages keeps returning this same list.
		pages.clear();
		pages.addAll(newPages);
	}
}
