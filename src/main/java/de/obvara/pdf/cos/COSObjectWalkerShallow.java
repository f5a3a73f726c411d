/*
 * Walks a COS object tree depth first. Arrays and dictionaries visit each element they hold, a
 * stream visits its dictionary, and the leaves return null. References are visited but not
 * followed, so the walk stays within one object and cannot loop through references.
 */
package de.obvara.pdf.cos;

import java.util.Iterator;

/**
 * A visitor that walks into arrays, dictionaries and stream dictionaries but does not follow
 * indirect references. Subclasses override the visit methods they care about.
 */
public class COSObjectWalkerShallow implements ICOSObjectVisitor {

	public Object visitFromArray(COSArray array) throws COSVisitorException {
		// The elements come as stored, with references not dereferenced, so accept on a reference
		// lands in visitFromIndirectObject.
		for (Iterator<COSDocumentElement> it = array.basicIterator(); it.hasNext();) {
			it.next().accept(this);
		}
		return null;
	}

	public Object visitFromBoolean(COSBoolean bool) throws COSVisitorException {
		return null;
	}

	public Object visitFromDictionary(COSDictionary dict) throws COSVisitorException {
		for (Iterator<COSDocumentElement> it = dict.basicIterator(); it.hasNext();) {
			it.next().accept(this);
		}
		return null;
	}

	public Object visitFromFixed(COSFixed fixed) throws COSVisitorException {
		return null;
	}

	/**
	 * To follow references, override this, for example with indirect.dereference().accept(this),
	 * and keep track of visited objects to avoid cycles.
	 */
	public Object visitFromIndirectObject(COSIndirectObject indirect) throws COSVisitorException {
		return null;
	}

	public Object visitFromInteger(COSInteger integer) throws COSVisitorException {
		return null;
	}

	public Object visitFromName(COSName name) throws COSVisitorException {
		return null;
	}

	public Object visitFromNull(COSNull nullObject) throws COSVisitorException {
		return null;
	}

	public Object visitFromStream(COSStream stream) throws COSVisitorException {
		return stream.getDict().accept(this);
	}

	public Object visitFromString(COSString string) throws COSVisitorException {
		return null;
	}
}
