package de.obvara.tools.content;

/**
 * An object with a MIME content type.
 */
public interface IMimeTypeSupport {

	/**
	 * The MIME type, e.g. "application/pdf".
	 */
	public String getContentType();

}
