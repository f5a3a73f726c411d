package de.obvara.pdf.app.annotation;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.design.tools.FormTools;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDObject;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * The annotation factories by subtype. Without a registered one, a subtype gets the common
 * factory: the annotation is made of subtype, rectangle and attributes and added to the page; a
 * widget with a field type (/FT) is also a form field, added to the document's form.
 */
public class AnnotationOutlet {

	static private final AnnotationOutlet ACTIVE = new AnnotationOutlet();

	static public AnnotationOutlet get() {
		return ACTIVE;
	}

	private final Map<COSName, IAnnotationFactory> factories = new HashMap<>();

	protected AnnotationOutlet() {
		super();
	}

	protected IAnnotationFactory createCommonFactory(COSName subtype) {
		return (page, rect, attributes) -> {
			COSDictionary dict = COSDictionary.create();
			dict.put(PDObject.DK_Type, PDAnnotation.CN_Type_Annot);
			dict.put(PDObject.DK_Subtype, subtype);
			if (attributes != null) {
				for (Object entry : attributes.entrySet()) {
					Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
					if (!(e.getKey() instanceof COSName) || !(e.getValue() instanceof COSDocumentElement)) {
						throw new ObjectCreationException("invalid annotation attribute " + e.getKey());
					}
					dict.put((COSName) e.getKey(), (COSDocumentElement) e.getValue());
				}
			}
			dict.put(PDAnnotation.DK_Rect, new CDSRectangle(rect == null ? new Rectangle2D.Float() : rect).cosGetObject());
			PDAnnotation annotation = PDAnnotation.createFromCos(dict);
			if (page != null) {
				page.addAnnotation(annotation);
				if (annotation instanceof PDWidgetAnnotation && dict.containsKey(PDAcroFormField.DK_FT)) {
					addField(page, (PDWidgetAnnotation) annotation);
				}
			}
			return annotation;
		};
	}

	/**
	 * Make the widget a top level field of the document's form, named uniquely if it has no
	 * name.
	 */
	protected void addField(PDPage page, PDWidgetAnnotation widget) {
		PDDocument doc = page.getDoc();
		if (doc == null) {
			return;
		}
		PDAcroForm form = doc.getAcroForm();
		if (form == null) {
			form = FormTools.createAcroForm(doc);
		}
		COSDictionary dict = widget.cosGetDict();
		if (!dict.containsKey(PDAcroFormField.DK_T)) {
			int i = 1;
			while (form.getField("field" + i) != null) {
				i++;
			}
			dict.put(PDAcroFormField.DK_T, COSString.create("field" + i));
		}
		PDAcroFormField field = widget.getAcroFormField();
		if (field != null) {
			form.addField(field);
		}
	}

	/**
	 * The factory of annotations of subtype.
	 */
	public synchronized IAnnotationFactory lookupAnnotationFactory(COSName subtype) {
		return factories.computeIfAbsent(subtype, this::createCommonFactory);
	}

	public synchronized void registerAnnotationFactory(COSName subtype, IAnnotationFactory factory) {
		factories.put(subtype, factory);
	}
}
