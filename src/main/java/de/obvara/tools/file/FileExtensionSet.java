package de.obvara.tools.file;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered set of {@link FileExtension}s.
 */
public class FileExtensionSet {

	private final List<FileExtension> extensions = new ArrayList<>();

	public FileExtensionSet() {
	}

	public void addExtension(FileExtension extension) {
		extensions.add(extension);
	}

	/**
	 * All extension strings of all groups, each once, in order.
	 */
	public List<String> getFileExtensionStrings() {
		List<String> result = new ArrayList<>();
		for (FileExtension extension : extensions) {
			for (String string : extension.getExtensions()) {
				if (!result.contains(string)) {
					result.add(string);
				}
			}
		}
		return result;
	}

}
