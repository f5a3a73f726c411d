package com.rentatix.claptz.common.properties;

import com.rentatix.claptz.common.settings.SettingsContext;

/**
 * The context of a properties dialog: a {@link SettingsContext} under this name.
 */
public class PropertiesContext extends SettingsContext {

	static public PropertiesContext create(Object object, String title) {
		return new PropertiesContext(object, title);
	}

	protected PropertiesContext(Object object, String title) {
		super(object, title);
	}
}
