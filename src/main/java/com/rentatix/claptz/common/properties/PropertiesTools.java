package com.rentatix.claptz.common.properties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

/**
 * Finds the properties pages for an object. The host's pages are listed as services of
 * {@link CommonPropertiesPage} (META-INF/services); each listing gives a new page, which is kept if it
 * supports the context.
 */
public class PropertiesTools {

	static private final Logger Log = PACKAGE.Log;

	/**
	 * Creates the pages that support the context and sets them as the context's pages.
	 */
	static public List<CommonPropertiesPage<?>> createPropertiesPages(ISettingsContext context) {
		List<CommonPropertiesPage<?>> result = new ArrayList<CommonPropertiesPage<?>>();
		Iterator<CommonPropertiesPage> it = ServiceLoader.load(CommonPropertiesPage.class, PropertiesTools.class.getClassLoader())
				.iterator();
		for (int errors = 0; errors < 1000;) {
			try {
				if (!it.hasNext()) {
					break;
				}
				CommonPropertiesPage<?> page = it.next();
				if (page.supports(context)) {
					page.setSettingsContext(context);
					result.add(page);
				}
			} catch (ServiceConfigurationError e) {
				errors++;
				Log.log(Level.WARNING, "cannot create properties page", e); //$NON-NLS-1$
			}
		}
		context.setPages(result);
		return result;
	}

	private PropertiesTools() {
	}
}
