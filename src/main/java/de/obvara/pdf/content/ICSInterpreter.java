package de.obvara.pdf.content;

import de.obvara.pdf.pd.PDResources;

/**
 * Interprets content streams.
 */
public interface ICSInterpreter {

	public ICSExceptionHandler getExceptionHandler();

	/**
	 * Interpret content, resolving resource names in resources.
	 */
	public void process(CSContent content, PDResources resources) throws CSException;

	public void setExceptionHandler(ICSExceptionHandler handler);
}
