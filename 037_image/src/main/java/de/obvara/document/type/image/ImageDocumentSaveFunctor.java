/*
 * Saves an image document by copying its current resource to the target locator, then pointing the
 * document at that target.
 */
package de.obvara.document.type.image;

import de.obvara.document.common.CommonSaveFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

public class ImageDocumentSaveFunctor extends CommonSaveFunctor {

	@Override
	protected Object basicSave(IDocument document, ILocator locator, IArgs args)
			throws FunctorException {
		// With no target, or a target equal to the current locator, nothing is copied and the same
		// document is returned. The cast below requires the document to be an ImageDocument.
		if ((locator != null) && !locator.equals(document.getLocator())) {
			ILocator source = document.getLocator();
			try {
				LocatorTools.copy(source, locator);
			} catch (IOException e) {
				throw new FunctorExecutionException(e);
			}
			((ImageDocument) document).setLocator(locator);
			return document;
		}
		return document;
	}

}
