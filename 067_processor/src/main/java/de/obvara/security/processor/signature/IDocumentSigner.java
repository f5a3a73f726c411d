package de.obvara.security.processor.signature;

import de.obvara.processor.document.standard.IDocumentProcessor;

/**
 * Base interface of processors that are supposed to create digital signatures
 * for {@link IDocument} instances.
 * <p>
 * This is a dummy interface for now. It doesn't contain any method
 * declarations.
 */
public interface IDocumentSigner extends IDocumentProcessor {

	/**
	 * The additional information to include in the signatures envelope.
	 */
	public static final String ARG_ADDITIONALINFOSET = "additionalInfoSet";

	/**
	 * A flag to denote that the signaturecontainer is to be appended
	 */
	public static final String ARG_APPEND = "append";

	/**
	 * A flag to denote that the document is to be embedded in the
	 * signaturecontainer
	 */
	public static final String ARG_EMBEDDOCUMENT = "embedDocument";

	/**
	 * The {@link ISignerSpec} specifying the signer component to use.
	 */
	public static final String ARG_DIGESTSIGNER = "digestSigner";

	/**
	 * The {@link IProcessorSpec} specifying the documentsigner component to
	 * use.
	 */
	public static final String ARG_DOCUMENTSIGNER = "documentSigner";

	/**
	 * Should the signaturecontainer enveloping the document replace the old
	 * extension?
	 */
	public static final String ARG_REPLACEEXTENSION = "replaceExtension";

	/**
	 * How to calculate the new extension for the base document
	 */
	public static final String ARG_LOCATOREXTENSION = "locatorExtension";

	/**
	 * If the signaturecontainer is not embedded into the document: the
	 * locator base to use.
	 */
	public static final String ARG_LOCATOR = "locator";

	/**
	 * Should an existing locator be overwritten?
	 */
	public static final String ARG_OVERWRITE = "overwrite";

	/**
	 * Defaults for absent flags: append the signature container, do not embed the document, do not
	 * overwrite an existing locator and keep the old extension.
	 */
	public static final boolean DEFAULT_APPEND = true;

	public static final boolean DEFAULT_EMBEDDOCUMENT = false;

	public static final boolean DEFAULT_OVERWRITE = false;

	public static final boolean DEFAULT_REPLACEEXTENSION = false;

	/**
	 * Empty by default, so no extension is configured unless given.
	 */
	public static final String DEFAULT_LOCATOREXTENSION = "";

}
