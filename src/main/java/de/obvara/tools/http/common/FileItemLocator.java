package de.obvara.tools.http.common;

import de.obvara.tools.locator.StreamLocator;

import java.io.IOException;

import org.apache.commons.fileupload.FileItem;

/**
 * A read only locator for the content of an uploaded file part, named as the part's file.
 */
public class FileItemLocator extends StreamLocator {

	public FileItemLocator(FileItem item) throws IOException {
		super(item.getInputStream(), item.getName());
	}

}
