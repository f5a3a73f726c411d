package com.rentatix.claptz.common.settings;

import java.util.List;

/**
 * What a settings or properties dialog works on: the object, the dialog's title and the pages found
 * for the object.
 */
public interface ISettingsContext {

	public Object getObject();

	/**
	 * The pages for the object, each a page of the host's UI (e.g. a properties page); empty before
	 * they are created.
	 */
	public List<Object> getPages();

	public String getTitle();

	public void setPages(List<?> pages);
}
