/*
 * Turns an HTML input tag into a PDF form field widget. getFactoryAttributes picks the field type
 * and flags from the type attribute before the widget is created. annotationStarted then runs the
 * matching configure method to size the rectangle and set values or actions, and hands the widget
 * to visible or hidden layout. An input whose type matches none of the known names gets no field
 * type and no configuration.
 */
package de.obvara.pdf.layout.html.form;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.app.annotation.AnnotationOutlet;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.pd.AcroFormFieldFlags;
import de.obvara.pdf.pd.PDAFButtonField;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionResetForm;
import de.obvara.pdf.pd.PDActionSubmitForm;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDAppearanceTools;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class PDLHtmlTagINPUT extends PDLWidgetTag {

	protected PDLHtmlTagINPUT(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag);
	}

	@Override
	protected void annotationStarted() {
		// Each type is tested on its own, but since the type names differ, at most one branch
		// runs.
		super.annotationStarted();
		if (isTypeText()) {
			configureWidgetText();
			layoutVisible();
		}
		if (isTypePassword()) {
			configureWidgetPassword();
			layoutVisible();
		}
		if (isTypeHidden()) {
			configureWidgetHidden();
			layoutHidden();
		}
		if (isTypeRadio()) {
			configureWidgetChoicebutton();
			layoutVisible();
		}
		if (isTypeCheckbox()) {
			configureWidgetChoicebutton();
			layoutVisible();
		}
		if (isTypeSubmit()) {
			configureWidgetSubmit();
			layoutVisible();
		}
		if (isTypeReset()) {
			configureWidgetReset();
			layoutVisible();
		}
		if (isTypeButton()) {
			configureWidgetButton();
			layoutVisible();
		}
		if (isTypeSignature()) {
			configureWidgetSignature();
			layoutVisible();
		}
	}

	/**
	 * Buttons are 1.5 font heights tall. Width is 120 without a value label, otherwise 1.5 times
	 * the label's text width, so a label 40 wide gives 60.
	 */
	protected void configureWidgetButton() {
		applyCurrentFont();
		float height = getFontHeight() * 1.5f;
		float width = 120;

		String label = getHtmlTag().getAttribute("value");
		if (label != null) {
			getWidget().getAppearanceCharacteristics().setNormalCaption(label);
			width = getTextWidth(label) * 1.5f;
		}

		CDSRectangle rect = getWidget().getRectangle().copy();
		rect.setHeight(height);
		rect.setWidth(width);
		getWidget().setRectangle(rect);
	}

	/**
	 * Radio buttons and checkboxes are squares as wide as the font size. The value attribute
	 * renames the widget's checked appearance state so that it becomes the export value. The
	 * checked attribute stores that state on the logical root, where the value of a radio group
	 * lives.
	 */
	protected void configureWidgetChoicebutton() {
		CDSRectangle rect = getWidget().getRectangle().copy();
		float size = getActivePad().getTextFormat().getFontSize();
		rect.setHeight(size);
		rect.setWidth(size);
		getWidget().setRectangle(rect);

		String exportValue = getHtmlTag().getAttribute("value");
		if (exportValue != null) {
			String oldState = PDAnnotationTools.getStateChecked(getWidget())
					.stringValue();
			PDAppearanceTools.renameState(getWidget().getAppearance(),
					oldState, exportValue);
		}
		String checked = getHtmlTag().getAttribute("checked");
		if (checked != null) {
			PDAFButtonField field = (PDAFButtonField) getWidget()
					.getAcroFormField().getLogicalRoot();
			// i'll set the button to 'checked' but it's the group
			// that matters. Therefore i'll change it here in the
			// 'parsing' process.
			String state = PDAnnotationTools.getStateChecked(getWidget())
					.stringValue();
			field.setDefaultValue(state);
			field.setValueString(state);
		}
	}

	protected void configureWidgetHidden() {
		applyCurrentFont();
		PDAcroFormField field = getWidget().getAcroFormField();
		PDAcroFormField root = field.getLogicalRoot();

		// HTML gives hidden inputs no width, so a width of 10 characters is assumed;
		// getTextWidth(10) measures eleven sample glyphs.
		int size = 10; // hidden field have a length of 0 in html

		CDSRectangle rect = getWidget().getRectangle().copy();
		rect.setHeight(getFontHeight() * 1.2f);
		rect.setWidth(getTextWidth(size));
		getWidget().setRectangle(rect);

		String value = getHtmlTag().getAttribute("value");
		if (value != null) {
			root.setDefaultValue(value);
			root.setValueString(value);
		}
		getWidget().setHidden(true);
	}

	/**
	 * A password field is a text field with the password flag also set on the logical root.
	 */
	protected void configureWidgetPassword() {
		configureWidgetText();
		getWidget().getAcroFormField().getLogicalRoot().getFieldFlags()
				.setPassword(true);
	}

	/**
	 * A reset button is a push button whose action resets the form.
	 */
	protected void configureWidgetReset() {
		configureWidgetButton();

		PDAction action = PDActionResetForm.createNew();
		getWidget().setAction(action);
	}

	protected void configureWidgetSignature() {
		applyCurrentFont();
		PDAcroFormField field = getWidget().getAcroFormField();
		PDAcroFormField root = field.getLogicalRoot();

		// size counts characters and becomes a width through getTextWidth, while height is taken
		// directly in units. Both default to 30, and a non-numeric value throws
		// NumberFormatException.
		String sizeString = getHtmlTag().getAttribute("size");
		int size = 30;
		if (sizeString != null) {
			size = Integer.parseInt(sizeString);
		}
		sizeString = getHtmlTag().getAttribute("height");
		int height = 30;
		if (sizeString != null) {
			height = Integer.parseInt(sizeString);
		}

		CDSRectangle rect = getWidget().getRectangle().copy();
		rect.setHeight(height);
		rect.setWidth(getTextWidth(size));
		getWidget().setRectangle(rect);

		String value = getHtmlTag().getAttribute("value");
	}

	protected void configureWidgetSubmit() {
		configureWidgetButton();

		// The submit action is only attached when the enclosing form has an action that
		// java.net.URL accepts. A relative action such as "send.php" has no protocol, throws
		// MalformedURLException and leaves a plain push button.
		String formAction = getFormElement().getAction();
		if (formAction == null) {
			return;
		}
		URL url = null;
		try {
			url = new URL(formAction);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}

		PDAction action = PDActionSubmitForm.createNew(url);
		getWidget().setAction(action);
	}

	/**
	 * Text fields are one font height tall and size characters wide, 30 by default. maxlength and
	 * value go to the logical root, with value set as both default and current value.
	 */
	protected void configureWidgetText() {
		applyCurrentFont();
		PDAcroFormField field = getWidget().getAcroFormField();
		PDAcroFormField root = field.getLogicalRoot();

		String sizeString = getHtmlTag().getAttribute("size");
		int size = 30;
		if (sizeString != null) {
			size = Integer.parseInt(sizeString);
		}

		CDSRectangle rect = getWidget().getRectangle().copy();
		rect.setHeight(getFontHeight() * 1);
		rect.setWidth(getTextWidth(size));
		getWidget().setRectangle(rect);

		String maxLengthString = getHtmlTag().getAttribute("maxlength");
		if (maxLengthString != null) {
			root.setMaxLength(Integer.parseInt(maxLengthString));
		}
		String value = getHtmlTag().getAttribute("value");
		if (value != null) {
			root.setDefaultValue(value);
			root.setValueString(value);
		}
	}

	@Override
	protected IAnnotationFactory createFactory() {
		return AnnotationOutlet.get().lookupAnnotationFactory(
				PDWidgetAnnotation.CN_Subtype_Widget);
	}

	@Override
	protected Map getFactoryAttributes() {
		// subtype must be set by Factory
		Map attributes = super.getFactoryAttributes();
		// Flags start from zero and are always stored under Ff, even for an unknown type. Text,
		// hidden and password share the Tx field type, while radio, checkbox and the push-button
		// types share Btn and differ only in flags.
		AcroFormFieldFlags flags = new AcroFormFieldFlags(0);
		if (isTypeText()) {
			attributes.put(PDAcroFormField.DK_FT, PDAcroFormField.CN_FT_Tx);
		}
		if (isTypeHidden()) {
			attributes.put(PDAcroFormField.DK_FT, PDAcroFormField.CN_FT_Tx);
		}
		if (isTypePassword()) {
			attributes.put(PDAcroFormField.DK_FT, PDAcroFormField.CN_FT_Tx);
			flags.setPassword(true);
		}
		if (isTypeRadio()) {
			attributes.put(PDAcroFormField.DK_FT, PDAcroFormField.CN_FT_Btn);
			flags.setRadio(true);
			flags.setPushbutton(false);
		}
		if (isTypeCheckbox()) {
			attributes.put(PDAcroFormField.DK_FT, PDAcroFormField.CN_FT_Btn);
			flags.setRadio(false);
			flags.setPushbutton(false);
		}
		if (isTypeSubmit() || isTypeReset() || isTypeButton()) {
			attributes.put(PDAcroFormField.DK_FT, PDAcroFormField.CN_FT_Btn);
			flags.setRadio(false);
			flags.setPushbutton(true);
		}
		if (isTypeSignature()) {
			attributes.put(PDAcroFormField.DK_FT, PDAcroFormField.CN_FT_Sig);
		}
		attributes.put(PDAcroFormField.DK_Ff, flags);
		return attributes;
	}

	protected String getType() {
		// A missing type attribute gives null, which every isType check treats as no match;
		// matching ignores case.
		String type = getHtmlTag().getAttribute("type");
		return type;
	}

	protected boolean isTypeButton() {
		return "button".equalsIgnoreCase(getType());
	}

	protected boolean isTypeCheckbox() {
		return "checkbox".equalsIgnoreCase(getType());
	}

	protected boolean isTypeHidden() {
		return "hidden".equalsIgnoreCase(getType());
	}

	protected boolean isTypePassword() {
		return "password".equalsIgnoreCase(getType());
	}

	protected boolean isTypeRadio() {
		return "radio".equalsIgnoreCase(getType());
	}

	protected boolean isTypeReset() {
		return "reset".equalsIgnoreCase(getType());
	}

	protected boolean isTypeSignature() {
		return "signature".equalsIgnoreCase(getType());
	}

	protected boolean isTypeSubmit() {
		return "submit".equalsIgnoreCase(getType());
	}

	protected boolean isTypeText() {
		return "text".equalsIgnoreCase(getType());
	}

}
