package de.obvara.pdf.parser;

/**
 * A problem the reader could work around.
 */
public class COSLoadWarning extends COSLoadException {

	private static final long serialVersionUID = 1L;

	public COSLoadWarning(String message) {
		super(message);
	}
}
