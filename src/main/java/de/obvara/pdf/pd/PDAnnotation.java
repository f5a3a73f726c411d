/*
 * Wraps an annotation dictionary (/Type /Annot) and chooses a subclass from /Subtype. It gives
 * access to the rectangle, the flags, the page in /P, the appearance and the action in /A. A new
 * annotation starts with a zero /Rect. Further actions are chained through /Next of the first
 * action in /A: a single action is stored as such, and a second one turns /Next into an array.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An annotation.
 */
public class PDAnnotation extends PDObject {

	static public final COSName CN_Type_Annot = COSName.constant("Annot");

	static public final COSName DK_Rect = COSName.constant("Rect");

	static public final COSName DK_F = COSName.constant("F");

	static public final COSName DK_P = COSName.constant("P");

	static public final COSName DK_AP = COSName.constant("AP");

	static public final COSName DK_A = COSName.constant("A");

	static public final COSName DK_AA = COSName.constant("AA");

	static public final COSName DK_NM = COSName.constant("NM");

	static public final COSName DK_Contents = COSName.constant("Contents");

	static public final MetaClass<PDAnnotation> META = new MetaClass<>(PDAnnotation.class, PDAnnotation::createAny);

	/**
	 * The annotation of the class its /Subtype asks for.
	 */
	static public PDAnnotation createFromCos(COSObject object) {
		return META.createFromCos(object);
	}

	static protected PDAnnotation createAny(COSObject object) {
		COSDictionary dict = object.asDictionary();
		// A non-dictionary object gives a null subtype, so it gets the plain PDAnnotation wrapper.
		COSObject subtype = dict == null ? null : dict.get(DK_Subtype);
		if (PDWidgetAnnotation.CN_Subtype_Widget.equals(subtype)) {
			return new PDWidgetAnnotation(object);
		}
		if (PDLinkAnnotation.CN_Subtype_Link.equals(subtype)) {
			return new PDLinkAnnotation(object);
		}
		if (PDFileAttachmentAnnotation.CN_Subtype_FileAttachment.equals(subtype)) {
			return new PDFileAttachmentAnnotation(object);
		}
		if (PDPopupAnnotation.CN_Subtype_Popup.equals(subtype)) {
			return new PDPopupAnnotation(object);
		}
		return new PDAnnotation(object);
	}

	protected PDAnnotation(COSObject object) {
		super(object);
	}

	/**
	 * Set the action (/A).
	 */
	public void setAction(PDAction action) {
		cosSetField(DK_A, action == null ? null : action.cosGetObject());
	}

	/**
	 * Add an action: the first becomes /A, each further one is chained by /Next of /A.
	 */
	public void addAction(PDAction action) {
		// Example: with no /A the action becomes /A. The second action becomes /Next of /A. The
		// third one turns /Next into an array holding the second and third actions, and later
		// actions are appended to that array.
		PDAction current = getAction();
		if (current == null) {
			setAction(action);
			return;
		}
		COSObject next = current.cosGetField(PDAction.DK_Next);
		if (next.isNull()) {
			current.cosSetField(PDAction.DK_Next, action.cosGetObject());
		} else if (next.asArray() != null) {
			next.asArray().add(action.cosGetObject());
		} else {
			// An existing single /Next is moved into a new array, together with the new action
			// after it, so the order of the actions is kept.
			current.cosSetField(PDAction.DK_Next, COSArray.create().add(next).add(action.cosGetObject()));
		}
	}

	public PDAction getAction() {
		return PDAction.createFromCos(cosGetField(DK_A));
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Annot;
	}

	/**
	 * The appearance dictionary (/AP), or null.
	 */
	public PDAppearance getAppearance() {
		return PDAppearance.META.createFromCos(cosGetField(DK_AP));
	}

	public AnnotationFlags getFlags() {
		return new AnnotationFlags(this);
	}

	public PDPage getPage() {
		// /P is used only if it is a page. Another page tree node, or no /P, gives null.
		PDPageNode node = PDPageNode.createFromCos(cosGetField(DK_P));
		return node instanceof PDPage ? (PDPage) node : null;
	}

	/**
	 * The rectangle (/Rect), or null.
	 */
	public CDSRectangle getRectangle() {
		return CDSRectangle.createFromCOS(cosGetField(DK_Rect));
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// A new annotation gets a zero rectangle, so getRectangle finds a /Rect from the start.
		cosSetField(DK_Rect, new CDSRectangle(0, 0, 0, 0).cosGetObject());
	}

	/**
	 * Subclasses for widgets can override this. The base class answers false.
	 */
	public boolean isWidgetAnnotation() {
		return false;
	}

	public void setAppearance(PDAppearance appearance) {
		cosSetField(DK_AP, appearance == null ? null : appearance.cosGetObject());
	}

	public void setHidden(boolean hidden) {
		// Writes /F at once through a new AnnotationFlags object.
		getFlags().setHidden(hidden);
	}

	public void setLocked(boolean locked) {
		getFlags().setLocked(locked);
	}

	public void setPage(PDPage page) {
		cosSetField(DK_P, page == null ? null : page.cosGetObject());
	}

	public void setRectangle(CDSRectangle rect) {
		// The rectangle is used directly. Unlike the other setters, there is no null check here.
		cosSetField(DK_Rect, rect.cosGetObject());
	}
}
