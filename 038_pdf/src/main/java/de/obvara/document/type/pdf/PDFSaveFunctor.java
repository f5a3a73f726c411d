/*
 * Saves a PDF document to a locator in a fixed order: it fires the will-save trigger, writes the
 * file using the document's write mode hint, clears any undo history, fires the did-save trigger
 * and returns the document. An IOException is wrapped in a FunctorExecutionException, and in that
 * case neither the clear nor the did-save trigger runs.
 */
package de.obvara.document.type.pdf;

import de.obvara.document.common.CommonSaveFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.document.undo.UndoManager;
import de.obvara.pdf.app.action.ActionTools;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PDFSaveFunctor extends CommonSaveFunctor {

	protected Object basicSave(IDocument document, ILocator locator, IArgs args)
			throws FunctorException {
		PDDocument doc = (PDDocument) document.getImpl();
		try {
			triggerWillSave(doc);
			Map options = new HashMap();
			options.put("writeModeHint", doc
					.getWriteModeHint());
			doc.save(locator, options);
			// After a save, earlier edits can no longer be undone. A document without an undo
			// manager skips this step.
			UndoManager undoManager = UndoManager.get(document);
			if (undoManager != null) {
				undoManager.clear();
			}
			triggerDidSave(doc);
			return document;
		} catch (IOException ioe) {
			throw new FunctorExecutionException(ioe);
		}
	}

	protected TriggerEvent triggerDidSave(PDDocument pddoc) {
		return ActionTools
				.documentTriggerDidSave(pddoc);
	}

	protected TriggerEvent triggerWillSave(PDDocument pddoc) {
		return ActionTools
				.documentTriggerWillSave(pddoc);
	}

}
