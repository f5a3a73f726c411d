package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;

/**
 * Annotation tools.
 */
public class PDAnnotationTools {

	static public final COSName CN_State_Off = COSName.constant("Off");

	/**
	 * The page of annotation: its /P, else the page listing it in /Annots (searched in its
	 * document); null if none.
	 */
	static public PDPage getPage(PDAnnotation annotation) {
		PDPage page = annotation.getPage();
		if (page != null) {
			return page;
		}
		if (annotation.cosGetDoc() == null) {
			return null;
		}
		PDDocument doc = PDDocument.createFromCos(annotation.cosGetDoc());
		for (PDPage candidate : doc.getPageTree().getPages()) {
			de.obvara.pdf.cos.COSArray annots = candidate.cosGetField(PDPage.DK_Annots).asArray();
			if (annots != null && annots.indexOf(annotation.cosGetObject()) >= 0) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * The "on" state of a check box or radio button widget: the appearance state that is not
	 * Off; Off if there is none.
	 */
	static public COSName getStateChecked(PDAnnotation annotation) {
		PDAppearance appearance = annotation.getAppearance();
		if (appearance != null) {
			for (COSName kind : new COSName[] { PDAppearance.DK_N, PDAppearance.DK_D }) {
				COSDictionary states = appearance.cosGetField(kind).asDictionary();
				if (states != null && appearance.cosGetField(kind).asStream() == null) {
					for (COSName state : states.keySet()) {
						if (!CN_State_Off.equals(state)) {
							return state;
						}
					}
				}
			}
		}
		return CN_State_Off;
	}

	private PDAnnotationTools() {
	}
}
