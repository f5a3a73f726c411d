/*
 * Checks that a properties page supports a settings context only when the context's object is an
 * instance of the page's type argument.
 */
package com.rentatix.claptz.common.properties.swt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.Test;

import com.rentatix.claptz.common.settings.SettingsContext;

class CommonPropertiesPageTest {

	static class NumberPage extends CommonPropertiesPage<Number> {
		@Override
		protected void createControl(Composite parent) {
		}
	}

	static class IntegerPage extends NumberPage {
	}

	@Test
	void pageIsOfferedForObjectsOfItsType() {
		assertTrue(new NumberPage().supports(SettingsContext.create(Integer.valueOf(1), "t")));
		// IntegerPage declares no type argument of its own, so it inherits Number and accepts a
		// Double.
		assertTrue(new IntegerPage().supports(SettingsContext.create(Double.valueOf(1), "t")));
		assertFalse(new NumberPage().supports(SettingsContext.create("text", "t")));
		// A null object is refused.
		assertFalse(new NumberPage().supports(SettingsContext.create(null, "t")));
	}
}
