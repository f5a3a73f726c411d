/*
 * Collects the text of an HTML option tag. When the tag ends, it appends that text as an entry to
 * the Opt array of the choice field owned by the enclosing select widget, and selects the entry if
 * the tag carries selected.
 */
package de.obvara.pdf.layout.html.form;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.pd.PDAFChoiceField;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.util.List;

public class PDLHtmlTagOPTION extends PDLHtmlTag {

	private String name;

	protected PDLHtmlTagOPTION(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	/**
	 * With an export value the entry is a two-element array of the export value and then the
	 * display text; otherwise it is the display string alone.
	 */
	protected void addOption(String name, String export) {
		PDAFChoiceField field = (PDAFChoiceField) getWidget()
				.getAcroFormField().getLogicalRoot();
		COSObject entry = null;
		if (export == null) {
			entry = COSString.create(name);
		} else {
			entry = COSArray.create(2);
			((COSArray) entry).add(COSString.create(export));
			((COSArray) entry).add(COSString.create(name));
		}
		COSArray options = field.cosGetField(PDAFChoiceField.DK_Opt)
				.asArray();
		// The Opt array is created on first use, and caches are invalidated so the field sees the
		// new entry.
		if (options == null) {
			options = COSArray.create(1);
			field.cosSetField(PDAFChoiceField.DK_Opt, options);
		}
		options.add(entry);
		field.invalidateCaches();
	}

	@Override
	public void ended() throws PDLParseException {
		// Without a current page the SELECT created no widget, so there is no field to add to.
		if (getWidget() == null) {
			super.ended();
			return;
		}
		String value = getHtmlTag().getAttribute("value");
		// Without a value attribute the option text serves as the export value.
		if (value == null) {
			value = name;
		}

		addOption(name, value);

		String selected = getHtmlTag().getAttribute("selected");
		if (selected != null) {
			select(value);

		}

		super.ended();
	}

	protected PDWidgetAnnotation getWidget() {
		// The parent must be the select tag; any other parent fails the cast.
		PDLWidgetTag parent = (PDLWidgetTag) getParent();
		return parent.getWidget();
	}

	protected void select(String value) {
		PDAFChoiceField field = (PDAFChoiceField) getWidget()
				.getAcroFormField().getLogicalRoot();
		// A combo box holds one value, while a list adds the option to its existing values, so
		// several selected options are kept.
		if (field.isCombo()) {
			field.setDefaultValue(value);
			field.setValueString(value);
		} else {
			field.setDefaultValue(value);
			List values = field.getValueList();
			values.add(value);
			field.setValueStrings(values);
		}

	}

	@Override
	public void text(char[] data, int start, int length)
			throws PDLParseException {
		// Text may be split across calls; the chunks are appended in order.
		String chunk = new String(data, start, length);
		name = (name == null) ? chunk : name + chunk;
	}

}
