package com.rentatix.tools.deprecated;

import java.util.List;

/**
 * An ordered set of file kinds for a file dialog's filter.
 */
public interface IFileExtensionSet {

	public List<FileExtension> getExtensions();
}
