/*
 * Reparses the document's underlying structure so that load errors abort and load warnings are
 * collected, then walks the object graph from the trailer and then the page chain. Visitors must
 * be registered before walk is called; each kind of walk is skipped when its visitor list is
 * empty. Object visitors all share one COSWalker. Page visitors receive a content stream profile
 * that is computed once per page and shared by all of them.
 */
package de.obvara.stage.pdfalive.util.pdf;

import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSRuntimeException;
import de.obvara.pdf.cos.COSVisitorException;
import de.obvara.pdf.cos.ICOSObjectVisitor;
import de.obvara.pdf.parser.COSDocumentParser;
import de.obvara.pdf.parser.COSLoadError;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.parser.COSLoadWarning;
import de.obvara.pdf.parser.IPDFParserExceptionHandler;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.pdf.st.STDocument;
import de.obvara.stage.pdfalive.util.content.ContentStreamAnalyzer;
import de.obvara.stage.pdfalive.util.content.ContentStreamProfile;
import de.obvara.stage.pdfalive.util.cos.COSWalker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DocumentWalker {

	private List<ICOSObjectVisitor> cosObjectVisitors = new ArrayList<>();
	private List<IPageVisitor> pageVisitors = new ArrayList<>();
	/**
	 * Holds distinct warning messages, so a repeated message is kept once; the shown code never
	 * clears it, so it grows across repeated walk calls.
	 */
	Set<String> loadWarnings = new HashSet<>();

	public void addCOSObjectVisitor(ICOSObjectVisitor visitor) {
		cosObjectVisitors.add(visitor);
	}

	public void addPageVisitor(IPageVisitor visitor) {
		pageVisitors.add(visitor);
	}

	public Set<String> getLoadWarnings() {
		// Read-only view that still reflects warnings added by later walks.
		return Collections.unmodifiableSet(loadWarnings);
	}

	private void reparseSTDocument(STDocument stDocument) throws IOException, COSLoadException {
		// Holding the document's access lock keeps the handler swap and the reparse together
		// against other code that locks the same object.
		synchronized (stDocument.getAccessLock()) {
			COSDocumentParser parser = stDocument.getParser();

			IPDFParserExceptionHandler oldExceptionHandler = parser.getExceptionHandler();
			// Temporary handler: any load error is rethrown and stops the reparse, while warnings
			// only record their message.
			parser.setExceptionHandler(new IPDFParserExceptionHandler() {

				@Override
				public void error(COSLoadError error) throws COSLoadException {
					throw error;
				}

				@Override
				public void warning(COSLoadWarning warning) throws COSLoadException {
					loadWarnings.add(warning.getMessage());
				}
			});
			try {
				stDocument.reparseFromLocator();
				stDocument.loadAll();
			} finally {
				// Puts the previous handler back even when reparsing or loading throws.
				parser.setExceptionHandler(oldExceptionHandler);
			}
		}
	}

	public void walk(PDDocument document) throws IOException, COSLoadException {
		COSDocument cosDocument = document.cosGetDoc();
		STDocument stDocument = cosDocument.stGetDoc();

		// The reparse runs before both walks, so visitors see freshly loaded objects, and a load
		// error stops the walk before any visitor is called.
		reparseSTDocument(stDocument);

		walkCOSDocument(stDocument.cosGetTrailer());
		walkPages(document);
	}

	private void walkCOSDocument(COSObject root) {
		if (cosObjectVisitors.isEmpty()) {
			return;
		}
		COSWalker walker = new COSWalker(cosObjectVisitors);
		try {
			root.accept(walker);
		} catch (COSVisitorException e) {
			// COSVisitorException is checked, so it is wrapped as an unchecked exception rather
			// than declared.
			throw new RuntimeException("no visitor should throw a COSVisitorException", e);
		}
	}

	private void walkPages(PDDocument document) {
		if (pageVisitors.isEmpty()) {
			return;
		}

		PDPageTree pageTree = document.getPageTree();

		// Pages are followed through getNextPage until it returns null.
		for (PDPage page = pageTree.getFirstPage(); page != null; page = page.getNextPage()) {
			try {
				// If the analysis throws COSRuntimeException, no visitor sees the page; if a
				// visitor throws it, the remaining visitors miss that page too.
				ContentStreamProfile profile = ContentStreamAnalyzer.analyze(page);
				for (IPageVisitor visitor : pageVisitors) {
					visitor.visitPage(page, profile);
				}
			} catch (COSRuntimeException e) {
				// Pages with broken content streams are skipped.
			}
		}
	}
}
