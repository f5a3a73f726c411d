/*
 * Covers CommonValidator, which runs basicValidate on a ValidationResult bound to the target, and
 * the severity rules of ValidationResult. A notice at level 10 counts as neither warning nor
 * error, 29 still counts as a warning, and 30 is an error; an addWarning notice falls between 20
 * and 29, as the summaries show. ValidationTools.getSummary joins the texts of notices at or above
 * a minimum level, and addNotices merges results.
 */
package de.obvara.tools.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ValidationResultTest {

	static class LengthValidator extends CommonValidator<String> {

		@Override
		protected void basicValidate(ValidationResult result, String target) {
			// A length over 5 adds a level-30 notice (an error), a length of 4 or 5 adds a coded
			// warning, and a length up to 3 adds nothing.
			if (target.length() > 5) {
				result.addNotice(30, "too long");
			} else if (target.length() > 3) {
				result.addWarning("length.long", "long");
			}
		}
	}

	@Test
	void validatorFillsResultForTarget() {
		ValidationResult ok = new LengthValidator().validate("abc");
		// The result keeps the validated object itself as its target.
		assertSame("abc", ok.getTarget());
		assertFalse(ok.hasNotices());
		assertFalse(ok.hasError() || ok.hasWarning());

		IValidationResult warn = new LengthValidator().validate("abcd");
		assertTrue(warn.hasWarning());
		assertFalse(warn.hasError());
		assertEquals("length.long", warn.getNotices().get(0).getCode());
		// With a single warning, the summary is just that notice's text.
		assertEquals("long", warn.getSummary());

		IValidationResult error = new LengthValidator().validate("abcdef");
		assertTrue(error.hasError());
		assertFalse(error.hasWarning());
	}

	@Test
	void severityBoundaries() {
		ValidationResult result = new ValidationResult(null);
		result.addNotice(10, "info");
		assertTrue(result.hasNotices());
		assertFalse(result.hasWarning() || result.hasError());
		// 29 is the highest level tested that still counts as a warning rather than an error.
		result.addNotice(29, "still warning", null, true);
		assertTrue(result.hasWarning());
		assertFalse(result.hasError());
	}

	@Test
	void warningWithoutCodeKeepsItsText() {
		ValidationResult result = new ValidationResult(null);
		// older callers pass the text and no data
		result.addWarning("certificate expires soon", null);
		// Whether the second argument is null or an exception, the text is kept and each call adds
		// its own notice.
		result.addWarning("with cause", new IllegalStateException());
		assertEquals("certificate expires soon", result.getNotices().get(0).getString());
		assertEquals(2, result.getNotices().size());
		assertTrue(result.hasWarning());
	}

	@Test
	void summaryFiltersBySeverityAndMergesResults() {
		ValidationResult a = new ValidationResult("a");
		a.addNotice(10, "info");
		a.addNotice(30, "error");
		ValidationResult b = new ValidationResult("b");
		b.addWarning("w", "warning");
		// addNotices appends a's two notices after b's own one, giving three, and a null argument
		// is ignored.
		b.addNotices(a);
		b.addNotices(null);
		assertEquals(3, b.getNotices().size());
		// At level 20 the info notice is skipped and the rest keep their order, joined by the
		// platform line separator. At 30 only the error remains, and a result with no notices
		// summarizes to "".
		assertEquals("warning" + System.lineSeparator() + "error", ValidationTools.getSummary(b, 20));
		assertEquals("error", ValidationTools.getSummary(b, 30));
		assertEquals("", ValidationTools.getSummary(new ValidationResult(null), 10));
	}
}
