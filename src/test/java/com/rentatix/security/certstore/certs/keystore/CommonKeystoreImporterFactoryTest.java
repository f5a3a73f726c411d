/*
 * Checks that fillFileFilter turns a set of file extensions into two parallel lists, dialog filter
 * patterns and their display names, with one entry of each per extension.
 */
package com.rentatix.security.certstore.certs.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.rentatix.tools.deprecated.FileExtension;
import com.rentatix.tools.deprecated.FileExtensionSet;

class CommonKeystoreImporterFactoryTest {

	@Test
	void fileFiltersAndNamesGoInPairs() {
		FileExtension all = CommonKeystoreImporterFactory.getFileExtensionAllTemplate();
		// Mixed spellings *.p12, .pfx, p12 and jks all become *.x patterns, and the repeated p12
		// appears only once.
		all.addAllExtensions(List.of("*.p12", ".pfx", "p12", "jks"));
		FileExtensionSet set = new FileExtensionSet();
		set.addExtension(all);
		set.addExtension(CommonKeystoreImporterFactory.getFileExtensionPEM());
		// An extension built only from "none" yields the catch-all pattern *.
		set.addExtension(new FileExtension("none"));
		List<String> filters = new ArrayList<>();
		List<String> names = new ArrayList<>();
		CommonKeystoreImporterFactory.fillFileFilter(set, filters, names);
		assertEquals(List.of("*.p12;*.pfx;*.jks", "*.pem", "*"), filters);
		assertEquals(3, names.size());
		// The first name ends with its patterns in parentheses, separated by commas.
		assertTrue(names.get(0).endsWith("(*.p12,*.pfx,*.jks)"), names.get(0));
	}
}
