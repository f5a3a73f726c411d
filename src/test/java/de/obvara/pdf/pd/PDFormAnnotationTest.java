/*
 * Tests cover form and annotation members: how addAction places actions into /A and /Next, how
 * field flags write into /Ff and are inherited from a parent, how widget hidden and locked flags
 * and the caption behave, and how CDSRectangle.contains treats its corners. Each test builds its
 * objects fresh through META.createNew or a constructor.
 */
package de.obvara.pdf.pd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

import org.junit.jupiter.api.Test;

/**
 * The form and annotation members the HTML layout (041) uses: chained actions, field flags that
 * write through, hidden widgets and points in rectangles.
 */
class PDFormAnnotationTest {

	private static PDActionURI uri(String uri) {
		PDActionURI action = PDActionURI.META.createNew();
		action.setURI(uri);
		return action;
	}

	@Test
	void addActionChainsFurtherActionsByNext() {
		PDWidgetAnnotation widget = PDWidgetAnnotation.META.createNew();
		PDActionURI first = uri("http://a");
		// The first action goes straight into the widget's /A.
		widget.addAction(first);
		assertSame(first.cosGetObject(), widget.cosGetField(PDAnnotation.DK_A));

		PDActionURI second = uri("http://b");
		// A second action is linked from the first through /Next as a single object.
		widget.addAction(second);
		assertSame(second.cosGetObject(), first.cosGetField(PDAction.DK_Next));

		PDActionURI third = uri("http://c");
		widget.addAction(third);
		// With a third, /Next on the first action turns into an array of the second and third in
		// order, rather than a chain from the second.
		COSArray next = first.cosGetField(PDAction.DK_Next).asArray();
		assertEquals(2, next.size());
		assertSame(second.cosGetObject(), next.get(0));
		assertSame(third.cosGetObject(), next.get(1));
	}

	@Test
	void fieldFlagsWriteThroughAndInherit() {
		PDAcroFormField root = PDAcroFormField.META.createNew();
		root.cosSetField(PDAcroFormField.DK_FT, PDAcroFormField.CN_FT_Tx);
		root.getFieldFlags().setPassword(true);
		root.getFieldFlags().setReadOnly(true);
		// Both bits end up ORed into the /Ff integer; intValue gives -1 if /Ff is missing or not a
		// number, which would fail the check.
		assertEquals(AcroFormFieldFlags.Password | AcroFormFieldFlags.ReadOnly, intValue(root.cosGetField(PDAcroFormField.DK_Ff)));

		// Clearing one flag leaves the other bit set.
		root.getFieldFlags().setReadOnly(false);
		assertTrue(root.getFieldFlags().is(AcroFormFieldFlags.Password));
		assertFalse(root.getFieldFlags().is(AcroFormFieldFlags.ReadOnly));

		// a kid without /Ff sees its parent's flags
		PDAcroFormField kid = PDAcroFormField.META.createNew();
		// Only /Parent is set on the kid, so its flags and its logical root both come from the
		// root field.
		kid.cosSetField(PDAcroFormField.DK_Parent, root.cosGetObject());
		assertTrue(kid.getFieldFlags().is(AcroFormFieldFlags.Password));
		assertSame(root.cosGetObject(), kid.getLogicalRoot().cosGetObject());

		// a value built alone writes nowhere
		AcroFormFieldFlags flags = new AcroFormFieldFlags(0);
		flags.setMultiline(true);
		assertEquals(AcroFormFieldFlags.Multiline, flags.getValue());
	}

	@Test
	void widgetHiddenAndCaption() {
		PDWidgetAnnotation widget = PDWidgetAnnotation.META.createNew();
		// Hidden and locked are separate bits: clearing hidden afterwards leaves locked set.
		widget.setHidden(true);
		widget.setLocked(true);
		assertTrue(widget.getFlags().isHidden());
		widget.setHidden(false);
		assertFalse(widget.getFlags().isHidden());
		assertTrue(widget.getFlags().isLocked());

		widget.getAppearanceCharacteristics().setNormalCaption("Send");
		assertEquals("Send", widget.getAppearanceCharacteristics().getNormalCaption());
	}

	@Test
	void rectangleContainsWhateverTheCornerOrder() {
		// The corners are given as (100,200) then (10,20); contains still takes points on both
		// edges as inside and rejects points half a unit outside.
		CDSRectangle rect = new CDSRectangle(100, 200, 10, 20);
		assertTrue(rect.contains(10, 20));
		assertTrue(rect.contains(50, 100));
		assertTrue(rect.contains(100, 200));
		assertFalse(rect.contains(9.5f, 100));
		assertFalse(rect.contains(50, 200.5f));
	}

	private static int intValue(COSObject object) {
		return object instanceof COSNumber ? ((COSNumber) object).intValue() : -1;
	}
}
