package de.obvara.security.document.type.pdf.validation;

import de.obvara.security.processor.validation.standard.DefaultSignatureContainerExtender;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;

/**
 * Extend the signature container of a PDF document and save the document if
 * the extension changed it.
 * 
 */
public class PDFSignatureContainerExtender extends DefaultSignatureContainerExtender {

	public PDFSignatureContainerExtender(IFactory factory,
			ISignatureContainer signatureContainer) {
		super(factory, signatureContainer);
	}

	@Override
	protected void process() throws Exception {
		// Record the flag before processing. A document that was already changed is never saved
		// here, even if processing changes it further.
		boolean wasChanged = getDocument().isChanged();
		super.process();
		// save only changes made by this processor
		if (!wasChanged && getDocument().isChanged()) {
			getDocument().invoke("save", Args.create());
		}
	}

}
