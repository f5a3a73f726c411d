/*
 * Registers a page visitor that handles each annotation of a page in turn. An annotation is
 * removed when its subtype is not in the permitted set, or when it is flagged hidden, invisible,
 * ToggleNoView or NoView. Each remaining annotation gets the Print flag, and an appearance is
 * created when it is missing and needed. When a normal appearance exists, the down and rollover
 * appearances are removed.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.AnnotationFlags;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDLinkAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPopupAnnotation;
import de.obvara.stage.pdfalive.util.content.ContentStreamProfile;
import de.obvara.stage.pdfalive.util.cos.COSDictionaries;
import de.obvara.stage.pdfalive.util.cos.COSNames;
import de.obvara.stage.pdfalive.util.pdf.DocumentWalker;
import de.obvara.stage.pdfalive.util.pdf.IPageVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A {@link IConversion} that removes non-permitted or non-visible annotations
 * and adjusts print flags and appearances of the remaining ones.
 */
public class MakeAnnotationsPDFA2Compliant extends AbstractConversion {

	/**
	 * Checked against the raw Subtype name, so any annotation whose subtype is not listed here is
	 * removed from the page.
	 */
	private static final Set<COSName> PERMITTED_ANNOTATION_TYPES = COSNames
			.toSet("Text", "Link", "Widget", "FreeText", "Line", "Square",
					"Circle", "Highlight", "Underline", "StrikeOut", "Stamp",
					"Ink", "Popup", "FileAttachment", "TrapNet", "Squiggly",
					"PrinterMark", "Polygon", "PolyLine", "Caret", "Watermark",
					"Redact");

	@Override
	public void initialize(PDDocument document, DocumentWalker walker) {
		walker.addPageVisitor(new IPageVisitor() {
			@Override
			public void visitPage(PDPage page, ContentStreamProfile profile) {
				makeAnnotationsCompliant(page);
			}
		});
	}

	private boolean isPermitted(PDAnnotation annotation) {
		return PERMITTED_ANNOTATION_TYPES.contains(annotation.cosGetSubtype());
	}

	protected void makeAnnotationsCompliant(PDPage page) {
		List<PDAnnotation> annotations = page.getAnnotations();
		if (annotations != null) {
			// The copy lets makeCompliant remove annotations from the page while the loop
			// continues.
			for (PDAnnotation annotation : new ArrayList<>(annotations)) {
				makeCompliant(page, annotation);
			}
		}
	}

	private void makeCompliant(PDPage page, PDAnnotation annotation) {
		if (!isPermitted(annotation)) {
			page.removeAnnotation(annotation);
			return;
		}
		AnnotationFlags flags = annotation.getFlags();
		if (flags.isHidden() || flags.isInvisible() || flags.isToggleNoView()
				|| flags.isNoView()) {
			// hidden or non-viewable annotations are removed
			page.removeAnnotation(annotation);
			return;
		}
		boolean isPopup = annotation instanceof PDPopupAnnotation;
		boolean hasFlags = annotation.cosHasField(PDAnnotation.DK_F);
		// Example: a popup without an F entry is skipped. A popup that has F but a clear print bit
		// gets the bit set, like every other kept annotation.
		if (!(isPopup && !hasFlags) && !flags.isPrint()) {
			// popups without a flags field are left untouched
			flags.setPrint(true);
		}
		PDAppearance appearance = annotation.getAppearance();
		if (appearance == null && needsAppearance(annotation)) {
			appearance = AppearanceCreatorTools.createAppearance(annotation);
		}
		// The down and rollover appearances are dropped only when a normal appearance exists; an
		// appearance without N keeps them.
		if (appearance != null && appearance.cosHasField(PDAppearance.DK_N)) {
			COSDictionaries.removeIfPresent(appearance, PDAppearance.DK_D);
			COSDictionaries.removeIfPresent(appearance, PDAppearance.DK_R);
		}
	}

	/**
	 * A rectangle needs an appearance unless it collapses to a single point. [10 10 10 10] needs
	 * none, while [10 10 10 50], with zero width but nonzero height, still does.
	 */
	private boolean needsAppearance(PDAnnotation annotation) {
		// popups and links need no appearance
		if (annotation instanceof PDPopupAnnotation || annotation instanceof PDLinkAnnotation) {
			return false;
		}
		CDSRectangle rectangle = annotation.getRectangle();
		if (rectangle == null) {
			return false;
		}
		return rectangle.getLowerLeftX() != rectangle.getUpperRightX()
				|| rectangle.getLowerLeftY() != rectangle.getUpperRightY();
	}


}
