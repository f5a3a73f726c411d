/*
 * Processor type that names the "signer" argument key for its input.
 */
package de.obvara.security.document.type.pdf.signature;

import de.obvara.processor.model.IProcessor;

public interface ISignaturePreprocessor extends IProcessor {
	public static final String ARG_SIGNER = "signer"; //$NON-NLS-1$
}
