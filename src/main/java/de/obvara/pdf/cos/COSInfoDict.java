/*
 * Gives typed access to the standard entries of a document information dictionary. Text entries go
 * through getFieldString and setFieldString, and the two date entries are converted to and from
 * CDSDate. createFromCos reuses a COSInfoDict already registered as a wrapper on the dictionary
 * and builds a new one otherwise. createNew starts from an indirect dictionary.
 */
package de.obvara.pdf.cos;

import de.obvara.pdf.cds.CDSDate;

/**
 * The document information dictionary (/Info of the trailer).
 */
public class COSInfoDict extends COSBasedObject {

	static public final COSName DK_Title = COSName.constant("Title");

	static public final COSName DK_Author = COSName.constant("Author");

	static public final COSName DK_Subject = COSName.constant("Subject");

	static public final COSName DK_Keywords = COSName.constant("Keywords");

	static public final COSName DK_Creator = COSName.constant("Creator");

	static public final COSName DK_Producer = COSName.constant("Producer");

	static public final COSName DK_CreationDate = COSName.constant("CreationDate");

	static public final COSName DK_ModDate = COSName.constant("ModDate");

	static public COSInfoDict createFromCos(COSDictionary dict) {
		// A null dictionary, such as a trailer without /Info, yields null rather than an empty
		// wrapper.
		if (dict == null) {
			return null;
		}
		// getWrapper searches from the most recently registered wrapper backwards, so the latest
		// COSInfoDict for this dictionary is returned.
		if (dict.getWrapper(COSInfoDict.class) != null) {
			return dict.getWrapper(COSInfoDict.class);
		}
		return new COSInfoDict(dict);
	}

	static public COSInfoDict createNew() {
		COSDictionary dict = COSDictionary.create();
		// beIndirect gives the dictionary a COSIndirectObject, so containers store a reference to
		// it; the object number comes when it is written or registered.
		dict.beIndirect();
		return new COSInfoDict(dict);
	}

	protected COSInfoDict(COSDictionary dict) {
		super(dict);
	}

	public String getAuthor() {
		return getFieldString(DK_Author, null);
	}

	public CDSDate getCreationDate() {
		// The same /CreationDate entry is also readable as unparsed text through
		// getCreationDateString.
		return CDSDate.createFromCos(cosGetField(DK_CreationDate));
	}

	public String getCreationDateString() {
		return getFieldString(DK_CreationDate, null);
	}

	public String getCreator() {
		return getFieldString(DK_Creator, null);
	}

	public String getKeywords() {
		return getFieldString(DK_Keywords, null);
	}

	public CDSDate getModDate() {
		return CDSDate.createFromCos(cosGetField(DK_ModDate));
	}

	public String getModDateString() {
		return getFieldString(DK_ModDate, null);
	}

	public String getProducer() {
		return getFieldString(DK_Producer, null);
	}

	public String getSubject() {
		return getFieldString(DK_Subject, null);
	}

	public String getTitle() {
		return getFieldString(DK_Title, null);
	}

	public void setAuthor(String value) {
		setFieldString(DK_Author, value);
	}

	public void setCreationDate(CDSDate date) {
		// A null date is passed on as a null value rather than being dereferenced; otherwise the
		// CDSDate's own COS object is stored.
		cosSetField(DK_CreationDate, date == null ? null : date.cosGetObject());
	}

	public void setCreator(String value) {
		setFieldString(DK_Creator, value);
	}

	public void setKeywords(String value) {
		setFieldString(DK_Keywords, value);
	}

	public void setModDate(CDSDate date) {
		cosSetField(DK_ModDate, date == null ? null : date.cosGetObject());
	}

	public void setProducer(String value) {
		setFieldString(DK_Producer, value);
	}

	public void setSubject(String value) {
		setFieldString(DK_Subject, value);
	}

	public void setTitle(String value) {
		setFieldString(DK_Title, value);
	}
}
