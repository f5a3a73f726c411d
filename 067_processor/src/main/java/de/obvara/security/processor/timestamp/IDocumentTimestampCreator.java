package de.obvara.security.processor.timestamp;

import de.obvara.processor.document.standard.IDocumentProcessor;

/**
 * A processor that timestamps a document. The constants are keys into its arguments.
 * CommonDocumentTimestampCreator rejects documents with unsaved changes and requires a
 * professional license.
 */
public interface IDocumentTimestampCreator extends IDocumentProcessor {

	/**
	 * In cases, simple sliding IDocumentProcessor arguments would create
	 * conflicts because of identical argument names this argument can be used
	 * to restrict the sliding argument to IDocumentTimestampCreator types only.
	 */
	public static final String ARG_DOCUMENTTIMESTAMPCREATOR = "documentTimestampCreator";

	/**
	 * IDocumentTimestampCreator argument supplying a locator telling the
	 * implementation where to store the resulting timestamp document
	 */
	public static final String ARG_LOCATOR = "locator";

	/**
	 * IDocumentTimestampCreator argument selecting an extension used, when the
	 * IDocumentTimestampCreator implementation creates an attachment file. It
	 * is ignored if no attachment is created by the IDocumentTimestampCreator.
	 */
	public static final String ARG_LOCATOREXTENSION = "locatorExtension";

	/**
	 * IDocumentTimestampCreator argument naming the timestamp service to be
	 * used. It serves as backup if no {@link #ARG_TIMESTAMPDEVICE} is given.
	 */
	public static final String ARG_TIMESTAMPSERVICENAME = "timestampServiceName";

	/**
	 * IDocumentTimestampCreator argument selecting the timestamp device to be
	 * used to create the timestamp.
	 */
	public static final String ARG_TIMESTAMPDEVICE = "timestampDevice";


}
