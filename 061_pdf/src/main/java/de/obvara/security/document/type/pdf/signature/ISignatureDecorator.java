package de.obvara.security.document.type.pdf.signature;

import de.obvara.pdf.app.appearance.IAppearanceCreator;

/**
 * Supplies the appearance creator for a signature field once a document signer is set.
 */
public interface ISignatureDecorator {
	public static final String ARG_DECORATOR = "decorator";

	public static final String ARG_EMBEDFONTS = "embedFonts";

	public IAppearanceCreator getAppearanceCreator();

	/**
	 * Initialize the {@link ISignatureDecorator} using a
	 * {@link PDFDocumentSigner}
	 * 
	 * @param documentSigner
	 */
	public void setDocumentSigner(PDFDocumentSigner documentSigner);
}
