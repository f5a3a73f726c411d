/*
 * Wraps a document's trailer dictionary, giving typed access to the catalog and info dictionary
 * and maintaining the file identifier. createFromCos reuses a wrapper already attached to the
 * dictionary.
 */
package de.obvara.pdf.cos;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The trailer dictionary of a document.
 */
public class COSTrailer extends COSBasedObject {

	static public final COSName DK_Root = COSName.constant("Root");

	static public final COSName DK_Info = COSName.constant("Info");

	static public final COSName DK_ID = COSName.constant("ID");

	static public final COSName DK_Size = COSName.constant("Size");

	static public final COSName DK_Prev = COSName.constant("Prev");

	static public final COSName DK_Encrypt = COSName.constant("Encrypt");

	static public final COSName DK_XRefStm = COSName.constant("XRefStm");

	static public COSTrailer createFromCos(COSDictionary dict) {
		if (dict.getWrapper(COSTrailer.class) != null) {
			return dict.getWrapper(COSTrailer.class);
		}
		return new COSTrailer(dict);
	}

	protected COSTrailer(COSDictionary dict) {
		super(dict);
	}

	public COSCatalog getCatalog() {
		return COSCatalog.createFromCos(cosGetField(DK_Root).asDictionary());
	}

	public COSInfoDict getInfoDict() {
		return COSInfoDict.createFromCos(cosGetField(DK_Info).asDictionary());
	}

	public void setInfoDict(COSInfoDict info) {
		cosSetField(DK_Info, info == null ? null : info.cosGetObject());
	}

	/**
	 * Set a new second part of the file identifier (the first part is kept, or made too if
	 * missing), as a changed file should have.
	 */
	public void updateFileID() {
		byte[] part = createIDPart();
		COSObject id = cosGetField(DK_ID);
		COSArray newId = COSArray.create(2);
		// The first part is kept only when /ID is a two-element array whose first element is a
		// string. Otherwise both parts get the same new value.
		if (id.asArray() != null && id.asArray().size() == 2 && id.asArray().get(0).asString() != null) {
			newId.add(id.asArray().get(0).copyShallow());
		} else {
			newId.add(COSString.createHex(part));
		}
		newId.add(COSString.createHex(part));
		cosSetField(DK_ID, newId);
	}

	/**
	 * Mixes the two clock readings with the dictionary's text into a 16-byte MD5 digest. If no MD5
	 * algorithm is available, the failure becomes a COSRuntimeException.
	 */
	protected byte[] createIDPart() {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(Long.toString(System.nanoTime()).getBytes(StandardCharsets.US_ASCII));
			md5.update(Long.toString(System.currentTimeMillis()).getBytes(StandardCharsets.US_ASCII));
			md5.update(cosGetDict().toString().getBytes(StandardCharsets.UTF_8));
			return md5.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new COSRuntimeException(e);
		}
	}
}
