/*
 * Wraps a destination array whose element 0 is the target page and element 1 the display mode
 * name. A new one starts as [null /Fit]. getPage accepts either a page index, looked up through
 * the document's page tree, or a page dictionary. getResolvedDestination returns the object
 * itself.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * An explicit destination: [page mode params...].
 */
public class PDExplicitDestination extends PDDestination {

	static public final COSName CN_DISPLAY_MODE_XYZ = COSName.constant("XYZ");

	static public final COSName CN_DISPLAY_MODE_Fit = COSName.constant("Fit");

	static public final COSName CN_DISPLAY_MODE_FitH = COSName.constant("FitH");

	static public final COSName CN_DISPLAY_MODE_FitV = COSName.constant("FitV");

	static public final COSName CN_DISPLAY_MODE_FitR = COSName.constant("FitR");

	static public final COSName CN_DISPLAY_MODE_FitB = COSName.constant("FitB");

	static public final MetaClass<PDExplicitDestination> META = new MetaClass<>(PDExplicitDestination.class,
			PDExplicitDestination::new, COSArray::create);

	protected PDExplicitDestination(COSObject object) {
		super(object);
	}

	public COSName getDisplayMode() {
		// Reads element 1 of the array; the result is null when that element is not a name.
		return cosGetArray().get(1).asName();
	}

	/**
	 * The target page in doc (a page dictionary, or a page index).
	 */
	public PDPage getPage(PDDocument doc) {
		COSObject page = cosGetArray().get(0);
		// A number is taken as a zero-based page index, e.g. 0 gives the first page through
		// getPageAt, and an out-of-range index gives null.
		if (page instanceof COSNumber) {
			return doc.getPageTree().getPageAt(((COSNumber) page).intValue());
		}
		PDPageNode node = PDPageNode.createFromCos(page);
		// A /Pages node or a value that is no dictionary is not a usable target and gives null.
		return node instanceof PDPage ? (PDPage) node : null;
	}

	@Override
	public PDExplicitDestination getResolvedDestination(PDDocument doc) {
		return this;
	}

	@Override
	protected void initializeFromScratch() {
		// The null placeholder holds index 0 so setPage can overwrite it later, and Fit at index 1
		// takes no further parameters.
		cosGetArray().add(de.obvara.pdf.cos.COSNull.create());
		cosGetArray().add(CN_DISPLAY_MODE_Fit);
	}

	public void setPage(PDPage page) {
		COSArray array = cosGetArray();
		// An empty array gets the page appended; otherwise only element 0 is overwritten, so the
		// mode and its parameters stay.
		if (array.size() == 0) {
			array.add(page.cosGetObject());
		} else {
			array.set(0, page.cosGetObject());
		}
	}
}
