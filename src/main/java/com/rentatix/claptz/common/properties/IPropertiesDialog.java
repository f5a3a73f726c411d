package com.rentatix.claptz.common.properties;

import com.rentatix.claptz.common.settings.ISettingsContext;

/**
 * A dialog showing the properties pages of an object.
 */
public interface IPropertiesDialog {

	public ISettingsContext getSettingsContext();

	/**
	 * Opens the dialog; for a modal one returns when it is closed, with the window return code.
	 */
	public int open();
}
