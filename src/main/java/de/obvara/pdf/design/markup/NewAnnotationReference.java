/*
 * Creates an annotation of a chosen subtype on first request and caches it until refresh.
 * basicCreateAnnotation picks the page from the page selector, or the document's first page if
 * there is none. It sets the subtype and /NM, converts the position and size from the distance
 * unit to points, and adds the annotation to that page. Call the setters before the first
 * getAnnotation: later changes have no effect on the cached annotation until refresh drops it.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.app.page.PageSelector;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.design.PlacementTools;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.enumeration.common.EnumAlignment;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;

import java.awt.geom.Point2D;
import java.util.Iterator;

/**
 * A reference to an annotation of the given subtype (e.g. Stamp) created on first use on the
 * first selected page (the first page if none is selected).
 */
public class NewAnnotationReference extends CommonMarkupReference {

	private final String subType;

	private PDAnnotation annotation;

	private EnumDistanceUnit distanceUnit = EnumDistanceUnit.POINT;

	private Point2D positionScaled;

	private Point2D sizeScaled;

	private boolean visible = true;

	private PageSelector pageSelector;

	public NewAnnotationReference(PDDocument document, String subType) {
		super(document);
		this.subType = subType == null ? "Stamp" : subType;
	}

	protected PDAnnotation basicCreateAnnotation() {
		PDDocument doc = getDocument();
		PDPage page = null;
		if (pageSelector != null) {
			Iterator<PDPage> it = pageSelector.getPages(doc);
			// Only the first selected page is used; an empty selection falls through to the
			// document's first page.
			page = it.hasNext() ? it.next() : null;
		}
		if (page == null) {
			page = doc.getPageTree().getFirstPage();
		}
		PDAnnotation result = PDAnnotation.META.createNew();
		result.cosSetField(PDAnnotation.DK_Subtype, COSName.create(subType));
		String name = getUniqueName() == null ? getNameAttribute() : getUniqueName();
		if (name != null) {
			result.cosSetField(PDAnnotation.DK_NM, COSString.create(name));
		}
		// Without any page, the annotation is returned unplaced, with no rectangle, flags or page
		// entry.
		if (page != null) {
			result.setRectangle(PlacementTools.createRectangle(page, scale(positionScaled), scale(sizeScaled),
					EnumAlignment.START, EnumAlignment.START, false));
			result.getFlags().setPrint(true);
			// Printing is switched on, and the hidden flag is the inverse of visible.
			result.getFlags().setHidden(!visible);
			page.addAnnotation(result);
		}
		return result;
	}

	public synchronized PDAnnotation getAnnotation() {
		// Synchronized, so concurrent first calls create only one annotation.
		if (annotation == null && getDocument() != null) {
			annotation = basicCreateAnnotation();
		}
		return annotation;
	}

	public boolean isNew() {
		return true;
	}

	@Override
	public synchronized void refresh() {
		annotation = null;
	}

	protected Point2D scale(Point2D value) {
		if (value == null) {
			return null;
		}
		// Each coordinate is converted separately through toPoint, and a null unit counts as
		// points.
		EnumDistanceUnit unit = distanceUnit == null ? EnumDistanceUnit.POINT : distanceUnit;
		return new Point2D.Double(unit.toPoint(value.getX()), unit.toPoint(value.getY()));
	}

	public void setDistanceUnit(EnumDistanceUnit distanceUnit) {
		this.distanceUnit = distanceUnit;
	}

	public void setPageSelector(PageSelector pageSelector) {
		this.pageSelector = pageSelector;
	}

	public void setPositionScaled(Point2D position) {
		this.positionScaled = position;
	}

	public void setSizeScaled(Point2D size) {
		this.sizeScaled = size;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
