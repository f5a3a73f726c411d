package de.obvara.pdf.layout.html.annotation;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutPrimitive;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.layout.element.PDLElement;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExplicitDestination;
import de.obvara.pdf.pd.PDPage;

/**
 * A named position marker.
 * <p>
 * An anchor element is added (layouted) to an ElementGroup using layoutElement.
 * When writeOn is called, this will (optionally) create a named destination
 * that refers to the current position.
 * 
 */
public class PDLAnchor extends PDLElement {

	private PDPage page;

	private String name;

	/**
	 * Create an anchor instance.
	 * 
	 * @param page
	 *            The page that this anchor is on
	 * @param name
	 *            The name of the named destination 
	 */
	public PDLAnchor(PDPage page, String name) {
		super();
		this.page = page;
		this.name = name;
	}

	/**
	 * Does nothing without a page or name. The Dests dictionary is created on first use, and a
	 * repeated name replaces the earlier entry.
	 */
	protected void addNamedDestination() {
		if (page == null || name == null) {
			return;
		}
		PDDocument doc = page.getDoc();
		COSCatalog catalog = doc.getCatalog();
		COSDictionary destsDict = catalog.cosGetDests();
		if (destsDict == null) {
			destsDict = COSDictionary.create();
			catalog.cosSetDests(destsDict);
		}
		COSObject destination = createDestination();
		destsDict.put(COSName.createUTF8(name), destination);
	}

	@Override
	protected ILayoutComponent createComponent() {
		// Zero-size primitive: it takes no space but still gets a position from layout.
		return new LayoutPrimitive(0, 0);
	}

	/**
	 * Builds [page /XYZ left top 0]; in an XYZ destination a zoom of 0 keeps the viewer's current
	 * zoom.
	 */
	protected COSObject createDestination() {
		// this will be added to the named destinations
		COSArray destination = COSArray.create();
		COSObject o = page.cosGetObject();
		destination.add(o);
		COSFixed posLeft = COSFixed.create(getMinX());
		// maxY is used so the top of the view lines up with the anchor's upper edge.
		COSFixed posTop = COSFixed.create(getMaxY());
		destination.add(PDExplicitDestination.CN_DISPLAY_MODE_XYZ);
		destination.add(posLeft);
		destination.add(posTop);
		destination.add(COSFixed.create(0f)); // the zoom value
		return destination;
	}

	@Override
	public boolean isControlElement() {
		return false;
	}

	@Override
	public boolean isTextElement() {
		return false;
	}

	@Override
	public void writeOn(ICSDevice device) {
		addNamedDestination();
	}

}
