/*
 * Wraps the parameter dictionary of an embedded file. It reads the creation and modification dates
 * through CDSDate, and writes them and the size from Java values.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

import java.util.Date;

/**
 * The parameters of an embedded file (/Params): size and dates.
 */
public class PDEmbeddedFileParams extends PDObject {

	static public final COSName DK_Size = COSName.constant("Size");

	static public final COSName DK_CreationDate = COSName.constant("CreationDate");

	static public final COSName DK_ModDate = COSName.constant("ModDate");

	static public final MetaClass<PDEmbeddedFileParams> META = new MetaClass<>(PDEmbeddedFileParams.class,
			PDEmbeddedFileParams::new);

	protected PDEmbeddedFileParams(COSObject object) {
		super(object);
	}

	public CDSDate getCreationDate() {
		// The stored /CreationDate is converted through CDSDate.createFromCos.
		return CDSDate.createFromCos(cosGetField(DK_CreationDate));
	}

	/**
	 * The modification date, or null.
	 */
	public CDSDate getModDate() {
		return CDSDate.createFromCos(cosGetField(DK_ModDate));
	}

	public void setCreationDate(Date date) {
		// A java.util.Date is converted through CDSDate and its COS object is stored; a null date
		// is handed to cosSetField as null, and the same holds for setModDate.
		cosSetField(DK_CreationDate, date == null ? null : CDSDate.createFrom(date).cosGetObject());
	}

	public void setModDate(Date date) {
		cosSetField(DK_ModDate, date == null ? null : CDSDate.createFrom(date).cosGetObject());
	}

	public void setSize(int size) {
		// The size is an int, so it cannot express sizes above Integer.MAX_VALUE, and negative
		// values are written unchanged.
		cosSetField(DK_Size, COSInteger.create(size));
	}
}
