package de.obvara.security.method.pdf.signature;

import de.obvara.tools.factory.CommonInstantiatingFactory;

/**
 * Class managing creation of {@link PDDocumentSigner} objects.
 * <p>
 * Subclasses should implement an API providing useful helper methods to create
 * common signer types.
 */
public abstract class CommonPDDocumentSignerFactory extends
		CommonInstantiatingFactory<IPDDocumentSigner> {

	protected CommonPDDocumentSignerFactory() {
		super();
	}

	/**
	 * Reports IPDDocumentSigner as the result type of every instance this factory creates.
	 */
	public Class<IPDDocumentSigner> getResultType() {
		return IPDDocumentSigner.class;
	}

}
