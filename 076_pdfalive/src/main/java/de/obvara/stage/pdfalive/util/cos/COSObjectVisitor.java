/*
 * Serves as a no-op base for ICOSObjectVisitor: a subclass overrides just the visit methods for
 * the object kinds it handles and gets a null result for the rest. No method descends into
 * children, so visiting an array, dictionary or stream here touches only that one object;
 * recursion has to come from elsewhere, such as COSWalker, which hands each object it reaches to
 * its visitors one at a time.
 */
package de.obvara.stage.pdfalive.util.cos;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.cos.COSVisitorException;
import de.obvara.pdf.cos.ICOSObjectVisitor;

/**
 * An {@link ICOSObjectVisitor} that does nothing and returns {@code null} for
 * every visited object.
 */
public class COSObjectVisitor implements ICOSObjectVisitor {

	@Override
	public Object visitFromArray(COSArray array) throws COSVisitorException {
		return null;
	}

	@Override
	public Object visitFromBoolean(COSBoolean boolean_) throws COSVisitorException {
		return null;
	}

	@Override
	public Object visitFromDictionary(COSDictionary dict) throws COSVisitorException {
		return null;
	}

	@Override
	public Object visitFromFixed(COSFixed fixed) throws COSVisitorException {
		return null;
	}

	/**
	 * The reference is not dereferenced, so its target is not visited through this call.
	 */
	@Override
	public Object visitFromIndirectObject(COSIndirectObject indirect) throws COSVisitorException {
		return null;
	}

	@Override
	public Object visitFromInteger(COSInteger integer) throws COSVisitorException {
		return null;
	}

	@Override
	public Object visitFromName(COSName name) throws COSVisitorException {
		return null;
	}

	@Override
	public Object visitFromNull(COSNull null_) throws COSVisitorException {
		return null;
	}

	/**
	 * Neither the stream's dictionary nor its data is visited here.
	 */
	@Override
	public Object visitFromStream(COSStream stream) throws COSVisitorException {
		return null;
	}

	@Override
	public Object visitFromString(COSString string) throws COSVisitorException {
		return null;
	}

}
