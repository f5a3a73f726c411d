package de.obvara.pdf.design.tools;

import de.obvara.pdf.app.design.AnnotationDesignerException;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Form tools: creating a form, importing widgets (with their field) from another document.
 */
public class FormTools {

	/** field entries a widget takes along from its (possibly inherited) field */
	static private final Set<String> FIELD_KEYS = Set.of("FT", "Ff", "DA", "Q", "Opt", "MaxLen", "TU", "TM", "DS",
			"RV", "AA", "Lock", "SV");

	static private final Set<String> VALUE_KEYS = Set.of("V", "DV");

	/**
	 * Give doc an (empty) form.
	 */
	static public PDAcroForm createAcroForm(PDDocument doc) {
		PDAcroForm form = PDAcroForm.META.createNew();
		form.cosGetObject().beIndirect();
		doc.getCatalog().cosSetField(COSCatalog.DK_AcroForm, form.cosGetObject());
		return form;
	}

	static protected COSDocumentElement copy(COSDocumentElement element, Map copied) {
		COSObject object = element.dereference();
		@SuppressWarnings("unchecked")
		Map<COSIndirectObject, COSIndirectObject> map = copied;
		if (element.isReference()) {
			COSIndirectObject done = map.get(element);
			if (done != null) {
				return done;
			}
		}
		COSObject result = object.copyDeep(map);
		if (element.isReference()) {
			result.beIndirect();
			map.put((COSIndirectObject) element, result.getIndirectObject());
			return result.getIndirectObject();
		}
		return result;
	}

	/**
	 * Import widget (of another document) into targetForm as a widget of the field targetName
	 * (fully qualified; missing parent fields are made). The widget's entries are copied deep
	 * (copied maps source to copied indirect objects and is shared between calls), its field
	 * entries are taken along (the value only unless discardValue). An existing terminal field
	 * of that name gets the widget as a further kid if join, otherwise it is an error. The
	 * caller adds the returned widget to its page.
	 */
	static public PDWidgetAnnotation importWidget(PDWidgetAnnotation widget, PDAcroForm targetForm, String targetName,
			boolean discardValue, boolean join, Map copied) throws AnnotationDesignerException {
		PDAcroFormField sourceField = widget.getAcroFormField();
		if (sourceField == null || targetName == null || targetName.isEmpty()) {
			throw new AnnotationDesignerException("widget has no field");
		}
		COSDictionary widgetDict = COSDictionary.create();
		COSDictionary source = widget.cosGetDict();
		for (COSName key : source.keySet()) {
			String k = key.stringValue();
			if (k.equals("P") || k.equals("Parent") || k.equals("T") || k.equals("Kids") || FIELD_KEYS.contains(k)
					|| VALUE_KEYS.contains(k)) {
				continue;
			}
			widgetDict.put(key, copy(source.basicGet(key), copied));
		}
		widgetDict.beIndirect();
		PDAcroFormField existing = targetForm.getField(targetName);
		if (existing != null) {
			if (!join || !existing.isTerminal()) {
				throw new AnnotationDesignerException("field '" + targetName + "' exists");
			}
			COSArray kids = kids(existing.cosGetDict());
			if (kids.size() == 0 && PDWidgetAnnotation.CN_Subtype_Widget.equals(existing.cosGetSubtype())) {
				throw new AnnotationDesignerException("field '" + targetName + "' is merged with its widget");
			}
			widgetDict.put(PDAcroFormField.DK_Parent, existing.cosGetObject());
			kids.add(widgetDict);
			return (PDWidgetAnnotation) PDAnnotation.createFromCos(widgetDict);
		}
		String[] parts = targetName.split("\\.");
		COSDictionary parent = null;
		List<PDAcroFormField> level = targetForm.getFields();
		for (int i = 0; i < parts.length - 1; i++) {
			PDAcroFormField found = null;
			for (PDAcroFormField candidate : level) {
				if (parts[i].equals(candidate.getLocalName())) {
					found = candidate;
				}
			}
			COSDictionary node;
			if (found == null) {
				node = COSDictionary.create();
				node.put(PDAcroFormField.DK_T, COSString.create(parts[i]));
				node.put(PDAcroFormField.DK_Kids, COSArray.create());
				node.beIndirect();
				attach(targetForm, parent, node);
				level = List.of();
			} else {
				node = found.cosGetDict();
				level = found.getKids();
			}
			parent = node;
		}
		// the new terminal field, merged with the widget
		widgetDict.put(PDAcroFormField.DK_T, COSString.create(parts[parts.length - 1]));
		for (String k : FIELD_KEYS) {
			COSObject value = sourceField.cosGetFieldInheritable(COSName.constant(k));
			if (!value.isNull()) {
				widgetDict.put(COSName.constant(k), copy(value.isIndirect() ? value.getIndirectObject() : value, copied));
			}
		}
		if (!discardValue) {
			for (String k : VALUE_KEYS) {
				COSObject value = sourceField.cosGetFieldInheritable(COSName.constant(k));
				if (!value.isNull()) {
					widgetDict.put(COSName.constant(k),
							copy(value.isIndirect() ? value.getIndirectObject() : value, copied));
				}
			}
		}
		attach(targetForm, parent, widgetDict);
		return (PDWidgetAnnotation) PDAnnotation.createFromCos(widgetDict);
	}

	static protected void attach(PDAcroForm form, COSDictionary parent, COSDictionary field) {
		if (parent == null) {
			form.addField(PDAcroFormField.createFromCos(field));
		} else {
			field.put(PDAcroFormField.DK_Parent, parent);
			kids(parent).add(field);
		}
	}

	static protected COSArray kids(COSDictionary dict) {
		COSArray kids = dict.get(PDAcroFormField.DK_Kids).asArray();
		if (kids == null) {
			kids = COSArray.create();
			dict.put(PDAcroFormField.DK_Kids, kids);
		}
		return kids;
	}

	private FormTools() {
	}
}
