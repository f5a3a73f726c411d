/*
 * One callback per COS object type, for double dispatch: a type's accept calls its matching method
 * (COSString calls visitFromString) and hands the returned value back to the caller. Any callback
 * may throw COSVisitorException to abort, and accept passes it on.
 */
package de.obvara.pdf.cos;

/**
 * A visitor over the COS object types.
 */
public interface ICOSObjectVisitor {

	public Object visitFromArray(COSArray array) throws COSVisitorException;

	public Object visitFromBoolean(COSBoolean bool) throws COSVisitorException;

	public Object visitFromDictionary(COSDictionary dict) throws COSVisitorException;

	public Object visitFromFixed(COSFixed fixed) throws COSVisitorException;

	public Object visitFromIndirectObject(COSIndirectObject indirect) throws COSVisitorException;

	public Object visitFromInteger(COSInteger integer) throws COSVisitorException;

	public Object visitFromName(COSName name) throws COSVisitorException;

	public Object visitFromNull(COSNull nullObject) throws COSVisitorException;

	public Object visitFromStream(COSStream stream) throws COSVisitorException;

	public Object visitFromString(COSString string) throws COSVisitorException;
}
