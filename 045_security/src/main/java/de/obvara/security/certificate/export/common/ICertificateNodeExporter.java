package de.obvara.security.certificate.export.common;

import de.obvara.processor.model.IProcessor;

/**
 * A {@link IProcessor} that works on {@link ICertificateLibraryNode}s.
 */
public interface ICertificateNodeExporter extends IProcessor {

	/**
	 * Holds the library node the exporter works on.
	 */
	public static final String ARG_NODE = "node";

	/**
	 * Holds the spec of the processor that performs the actual export.
	 */
	public static final String ARG_DEVICE = "device";

}
