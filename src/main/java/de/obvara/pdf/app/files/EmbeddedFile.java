package de.obvara.pdf.app.files;

import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDFileSpecification;

/**
 * A file embedded in the document (an entry of the /EmbeddedFiles name tree).
 */
public class EmbeddedFile {

	private final EmbeddedFiles files;

	private final COSString name;

	private final PDFileSpecification fileSpecification;

	protected EmbeddedFile(EmbeddedFiles files, COSString name, PDFileSpecification fileSpecification) {
		this.files = files;
		this.name = name;
		this.fileSpecification = fileSpecification;
	}

	/**
	 * Remove the file from the document.
	 */
	public void delete() {
		files.remove(name);
	}

	public PDFileSpecification getFileSpecification() {
		return fileSpecification;
	}

	public String getName() {
		return name.stringValue();
	}
}
