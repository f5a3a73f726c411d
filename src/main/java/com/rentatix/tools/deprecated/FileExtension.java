package com.rentatix.tools.deprecated;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A kind of file: a label and the file name extensions (without dot) that mark it.
 */
public class FileExtension {

	private final String label;

	private final List<String> extensions = new ArrayList<String>();

	public FileExtension(String label, String... extensions) {
		this.label = label;
		for (String extension : extensions) {
			addExtension(extension);
		}
	}

	public void addAllExtensions(Collection<String> newExtensions) {
		for (String extension : newExtensions) {
			addExtension(extension);
		}
	}

	/**
	 * Adds the extension (a leading "." or "*." is dropped) unless it is there already.
	 */
	public void addExtension(String extension) {
		String plain = extension.startsWith("*.") ? extension.substring(2) : extension.startsWith(".") ? extension.substring(1) : extension; //$NON-NLS-1$ //$NON-NLS-2$
		if (!extensions.contains(plain)) {
			extensions.add(plain);
		}
	}

	public List<String> getExtensions() {
		return Collections.unmodifiableList(extensions);
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The file dialog filter, e.g. "*.p12;*.pfx".
	 */
	public String getFilter() {
		StringBuilder result = new StringBuilder();
		for (String extension : extensions) {
			if (result.length() > 0) {
				result.append(';');
			}
			result.append("*.").append(extension); //$NON-NLS-1$
		}
		return result.toString();
	}
}
