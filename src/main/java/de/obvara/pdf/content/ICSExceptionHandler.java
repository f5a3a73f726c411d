package de.obvara.pdf.content;

/**
 * Decides what happens on problems in a content stream: throwing stops the interpretation,
 * returning goes on with the next operation.
 */
public interface ICSExceptionHandler {

	public void error(CSError error) throws CSException;

	public void warning(CSWarning warning) throws CSException;
}
