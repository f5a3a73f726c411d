package de.obvara.tools.http.httpcomponents;

import java.io.File;

/**
 * An HTTP entity that streams a file unchanged; the content type is set after creation.
 */
public class FileEntity extends org.apache.http.entity.FileEntity {

	public FileEntity(File file) {
		super(file, (org.apache.http.entity.ContentType) null);
	}

}
