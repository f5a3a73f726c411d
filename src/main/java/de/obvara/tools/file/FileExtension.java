package de.obvara.tools.file;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A described group of file extensions (without dot), as offered in a file
 * dialog.
 */
public class FileExtension {

	private final String description;

	private final List<String> extensions = new ArrayList<>();

	public FileExtension(String description, String... extensions) {
		this.description = description;
		for (String extension : extensions) {
			this.extensions.add(extension);
		}
	}

	/**
	 * Add each extension not yet in the group.
	 */
	public void addAllExtensions(Collection<String> newExtensions) {
		for (String extension : newExtensions) {
			if (!extensions.contains(extension)) {
				extensions.add(extension);
			}
		}
	}

	public String getDescription() {
		return description;
	}

	public List<String> getExtensions() {
		return extensions;
	}

}
