/*
 * Describes a field that is not yet in the document and creates it on the first getField. If the
 * AcroForm is missing, one is added. A field dictionary of the given type gets a free name, and
 * widgets are placed on the selected pages or on the first page. Settings must be made before that
 * first call, because later changes do not reach the created field. Position and size are held in
 * the distance unit and converted to points when read. refresh forgets the created field, so the
 * next getField creates another one.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.page.PageSelector;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.design.PlacementTools;
import de.obvara.pdf.pd.AnnotationFlags;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.enumeration.common.EnumAlignment;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A reference to a field created on first use: a field of the given type (Sig, Tx, Btn, Ch)
 * with a widget on each selected page (the first page if none is selected). Position and size
 * are in the distance unit; an invisible field gets an empty rectangle.
 */
public class NewFieldReference extends CommonFieldReference {

	private final String fieldType;

	private PDAcroFormField field;

	/**
	 * False gives each widget a 0x0 rectangle and the Hidden flag.
	 */
	private boolean visible = true;

	private Point2D positionScaled;

	private Point2D sizeScaled;

	private EnumDistanceUnit distanceUnit = EnumDistanceUnit.POINT;

	private EnumAlignment hAlign = EnumAlignment.START;

	private EnumAlignment vAlign = EnumAlignment.START;

	private boolean adjustForRotate;

	/**
	 * A null selector, or one that selects no pages, means the first page.
	 */
	private PageSelector pageSelector;

	/**
	 * Written as /DA only for text and choice fields.
	 */
	private final FontInfo fontInfo = new FontInfo();

	public NewFieldReference(PDDocument document, String fieldType) {
		super(document);
		// A null type falls back to a signature field.
		this.fieldType = fieldType == null ? PDAcroFormField.CN_FT_Sig.stringValue() : fieldType;
	}

	/**
	 * Create the field in the document.
	 */
	protected PDAcroFormField basicCreateField() {
		PDDocument doc = getDocument();
		PDAcroForm form = doc.getAcroForm();
		// A document without a form gets a new indirect AcroForm dictionary that the catalog
		// points to.
		if (form == null) {
			form = PDAcroForm.META.createNew();
			form.cosGetObject().beIndirect();
			doc.getCatalog().cosSetField(COSCatalog.DK_AcroForm, form.cosGetObject());
		}
		List<PDPage> pages = new ArrayList<>();
		if (pageSelector != null) {
			for (Iterator<PDPage> it = pageSelector.getPages(doc); it.hasNext();) {
				pages.add(it.next());
			}
		}
		// In a document without pages, the list stays empty and the else branch gives the field an
		// empty /Kids and no widget.
		if (pages.isEmpty() && doc.getPageTree().getFirstPage() != null) {
			pages.add(doc.getPageTree().getFirstPage());
		}
		COSName type = COSName.constant(fieldType);
		COSDictionary fieldDict = COSDictionary.create();
		fieldDict.put(PDAcroFormField.DK_FT, type);
		fieldDict.put(PDAcroFormField.DK_T, COSString.create(createName(form)));
		if (PDAcroFormField.CN_FT_Tx.equals(type) || PDAcroFormField.CN_FT_Ch.equals(type)) {
			fieldDict.put(PDAcroForm.DK_DA, COSString.create(fontInfo.createDA()));
		}
		// Made indirect before any widget refers to it through /Parent.
		fieldDict.beIndirect();
		// With one page, the field dictionary doubles as its widget; with several, each page gets
		// its own kid widget that points back through /Parent.
		if (pages.size() == 1) {
			addWidget(fieldDict, pages.get(0), true);
		} else {
			COSArray kids = COSArray.create();
			fieldDict.put(PDAcroFormField.DK_Kids, kids);
			for (PDPage page : pages) {
				COSDictionary widget = COSDictionary.create();
				widget.beIndirect();
				widget.put(PDAcroFormField.DK_Parent, fieldDict);
				kids.add(widget);
				addWidget(widget, page, false);
			}
		}
		PDAcroFormField result = PDAcroFormField.createFromCos(fieldDict);
		form.addField(result);
		return result;
	}

	protected void addWidget(COSDictionary dict, PDPage page, boolean merged) {
		dict.put(PDAnnotation.DK_Type, PDAnnotation.CN_Type_Annot);
		dict.put(PDAnnotation.DK_Subtype, PDWidgetAnnotation.CN_Subtype_Widget);
		// Visible widgets are placed by PlacementTools from the point-converted position and size,
		// the alignments and adjustForRotate.
		CDSRectangle rect = visible ? PlacementTools.createRectangle(page, getPosition(), getSize(), hAlign, vAlign,
				adjustForRotate) : new CDSRectangle(0, 0, 0, 0);
		dict.put(PDAnnotation.DK_Rect, rect.cosGetObject());
		// Print is always set; Hidden is added for invisible fields.
		int flags = AnnotationFlags.Print;
		if (!visible) {
			flags |= AnnotationFlags.Hidden;
		}
		dict.put(PDAnnotation.DK_F, COSInteger.create(flags));
		PDAnnotation widget = PDAnnotation.createFromCos(dict);
		page.addAnnotation(widget);
	}

	/**
	 * Uses the name attribute if it is free; otherwise uses a prefix plus the first free number
	 * from 1. For example, with no name on a signature field and Signature1 taken, the result is
	 * Signature2; with "Total" taken, it tries Total1, Total2 and so on.
	 */
	protected String createName(PDAcroForm form) {
		String name = getNameAttribute();
		if (name != null && form.getField(name) == null) {
			return name;
		}
		String prefix = PDAcroFormField.CN_FT_Sig.stringValue().equals(fieldType) ? "Signature" : "Field";
		if (name != null) {
			prefix = name;
		}
		int i = 1;
		while (form.getField(prefix + i) != null) {
			i++;
		}
		return prefix + i;
	}

	/**
	 * Copies every setting, and the font values one by one, but not the field, so the copy creates
	 * its own field in doc. The page selector object is shared.
	 */
	public IFieldReference createInContext(PDDocument doc) {
		if (doc == getDocument()) {
			return this;
		}
		NewFieldReference result = new NewFieldReference(doc, fieldType);
		result.setAttributes(getAttributes());
		result.setUniqueName(getUniqueName());
		result.visible = visible;
		result.positionScaled = positionScaled;
		result.sizeScaled = sizeScaled;
		result.distanceUnit = distanceUnit;
		result.hAlign = hAlign;
		result.vAlign = vAlign;
		result.adjustForRotate = adjustForRotate;
		result.pageSelector = pageSelector;
		result.fontInfo.setFontName(fontInfo.getFontName());
		result.fontInfo.setFontSize(fontInfo.getFontSize());
		result.fontInfo.setFontColor(fontInfo.getFontColor());
		return result;
	}

	/**
	 * Synchronized so concurrent callers create one field; without a document it stays null.
	 */
	public synchronized PDAcroFormField getField() {
		if (field == null && getDocument() != null) {
			field = basicCreateField();
		}
		return field;
	}

	public String getFieldType() {
		return fieldType;
	}

	public FontInfo getFontInfo() {
		return fontInfo;
	}

	public PageSelector getPageSelector() {
		return pageSelector;
	}

	/**
	 * The position in points, or null.
	 */
	@Override
	public Point2D getPosition() {
		return scale(positionScaled);
	}

	/**
	 * The size in points, or null.
	 */
	@Override
	public Point2D getSize() {
		return scale(sizeScaled);
	}

	public boolean isNew() {
		return true;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	/**
	 * The next getField creates a further field; the earlier one stays in the document.
	 */
	@Override
	public synchronized void refresh() {
		field = null;
	}

	protected Point2D scale(Point2D value) {
		if (value == null) {
			return null;
		}
		// A null unit is read as points, and each coordinate is converted separately by the unit.
		EnumDistanceUnit unit = distanceUnit == null ? EnumDistanceUnit.POINT : distanceUnit;
		return new Point2D.Double(unit.toPoint(value.getX()), unit.toPoint(value.getY()));
	}

	public void setAdjustForRotate(boolean adjustForRotate) {
		this.adjustForRotate = adjustForRotate;
	}

	public void setDistanceUnit(EnumDistanceUnit distanceUnit) {
		this.distanceUnit = distanceUnit;
	}

	public void setHAlign(EnumAlignment hAlign) {
		this.hAlign = hAlign;
	}

	public void setPageSelector(PageSelector pageSelector) {
		this.pageSelector = pageSelector;
	}

	/**
	 * The position (lower left) in the distance unit.
	 */
	public void setPositionScaled(Point2D position) {
		this.positionScaled = position;
	}

	/**
	 * The size in the distance unit.
	 */
	public void setSizeScaled(Point2D size) {
		this.sizeScaled = size;
	}

	public void setVAlign(EnumAlignment vAlign) {
		this.vAlign = vAlign;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
