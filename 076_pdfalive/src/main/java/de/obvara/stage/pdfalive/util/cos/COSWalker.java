/*
 * Traverses a COS object graph depth-first, handing each object it reaches to every registered
 * visitor before descending into its children. Arrays and dictionaries recurse through their
 * basicIterator elements, streams recurse into their dictionary, and indirect objects are
 * dereferenced and walked. The visitedObjects set lasts as long as the walker, so each indirect
 * object is walked at most once, which ends cycles; reusing one walker for another root skips
 * indirect objects it has already seen. Visitor results are discarded and each method returns
 * null.
 */
package de.obvara.stage.pdfalive.util.cos;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSObjectWalkerShallow;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.cos.COSVisitorException;
import de.obvara.pdf.cos.ICOSObjectVisitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Walks COS objects recursively and passes each object to all registered
 * visitors. Indirect objects are followed only once.
 */
public class COSWalker extends COSObjectWalkerShallow {

	private List<ICOSObjectVisitor> objectVisitors;

	/**
	 * A HashSet, so indirect objects are matched by equals and hashCode rather than by reference
	 * identity.
	 */
	private Set<COSIndirectObject> visitedObjects = new HashSet<COSIndirectObject>();

	public COSWalker(List<ICOSObjectVisitor> objectVisitors) {

		// Copies the list so later changes to the caller's list do not alter which visitors run;
		// list order sets call order.
		this.objectVisitors = new ArrayList<ICOSObjectVisitor>(objectVisitors);
	}

	@Override
	public Object visitFromArray(COSArray array) throws COSVisitorException {
		for (ICOSObjectVisitor objectVisitor : objectVisitors) {
			objectVisitor.visitFromArray(array);
		}
		Iterator<COSDocumentElement> it = array.basicIterator();
		while (it.hasNext()) {
			it.next().accept(this);
		}
		return null;
	}

	@Override
	public Object visitFromBoolean(COSBoolean boolean_) throws COSVisitorException {
		for (ICOSObjectVisitor objectVisitor : objectVisitors) {
			objectVisitor.visitFromBoolean(boolean_);
		}
		return null;
	}

	@Override
	public Object visitFromDictionary(COSDictionary dict) throws COSVisitorException {
		for (ICOSObjectVisitor objectVisitor : objectVisitors) {
			objectVisitor.visitFromDictionary(dict);
		}
		Iterator<COSDocumentElement> it = dict.basicIterator();
		while (it.hasNext()) {
			it.next().accept(this);
		}
		return null;
	}

	@Override
	public Object visitFromFixed(COSFixed real) throws COSVisitorException {
		for (ICOSObjectVisitor objectVisitor : objectVisitors) {
			objectVisitor.visitFromFixed(real);
		}
		return null;
	}

	@Override
	public Object visitFromIndirectObject(COSIndirectObject indirect) throws COSVisitorException {
		// add returns false for an object already walked, so a repeat reference is skipped
		// entirely, with no visitor notified. Marking happens before descending, so a reference
		// back to this object found during the descent stops there.
		if (visitedObjects.add(indirect)) {
			for (ICOSObjectVisitor objectVisitor : objectVisitors) {
				objectVisitor.visitFromIndirectObject(indirect);
			}
			// Runtime failures while dereferencing or walking the target reach callers wrapped in
			// COSVisitorException.
			try {
				indirect.dereference().accept(this);
			} catch (RuntimeException e) {
				throw new COSVisitorException(e);
			}
		}
		return null;
	}

	@Override
	public Object visitFromInteger(COSInteger integer) throws COSVisitorException {
		for (ICOSObjectVisitor objectVisitor : objectVisitors) {
			objectVisitor.visitFromInteger(integer);
		}
		return null;
	}

	@Override
	public Object visitFromName(COSName name) throws COSVisitorException {
		for (ICOSObjectVisitor objectVisitor : objectVisitors) {
			objectVisitor.visitFromName(name);
		}
		return null;
	}

	@Override
	public Object visitFromNull(COSNull null_) throws COSVisitorException {
		for (ICOSObjectVisitor objectVisitor : objectVisitors) {
			objectVisitor.visitFromNull(null_);
		}
		return null;
	}

	@Override
	public Object visitFromStream(COSStream stream) throws COSVisitorException {
		for (ICOSObjectVisitor objectVisitor : objectVisitors) {
			objectVisitor.visitFromStream(stream);
		}
		// Only the stream's dictionary is walked; the stream data is not examined.
		COSDictionary dict = stream.getDict();
		dict.accept(this);
		return null;
	}

	@Override
	public Object visitFromString(COSString string) throws COSVisitorException {
		for (ICOSObjectVisitor objectVisitor : objectVisitors) {
			objectVisitor.visitFromString(string);
		}
		return null;
	}
}
