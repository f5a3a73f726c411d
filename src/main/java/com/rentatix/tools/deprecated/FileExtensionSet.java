package com.rentatix.tools.deprecated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The plain {@link IFileExtensionSet}, in the order the kinds are added.
 */
public class FileExtensionSet implements IFileExtensionSet {

	private final List<FileExtension> extensions = new ArrayList<FileExtension>();

	public void addExtension(FileExtension extension) {
		extensions.add(extension);
	}

	public List<FileExtension> getExtensions() {
		return Collections.unmodifiableList(extensions);
	}
}
