/*
 * Checks TaggedStringEvaluator, which replaces ${...} tags in a string with values from a wrapped
 * resolver. Inner tags resolve before outer ones, unclosed tags stay as text, and unresolved tags
 * are kept unless the evaluator is strict, in which case they throw. A default after a colon
 * applies to unknown or null values, and with a leading ! also to empty ones. A FilterResolver
 * keeps tags outside its prefix for a later pass.
 */
package de.obvara.tools.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class TaggedStringEvaluatorTest {

	/**
	 * A fresh map per call, so a test can add entries without affecting the others; ns holds the
	 * key user, so ${${ns}.name} resolves through it.
	 */
	private static MapResolver values() {
		return MapResolver.create().put("name", "Anna").put("empty", "").put("ns", "user")
				.put("user", Args.createNamed("name", "Bob"));
	}

	@Test
	void placeholdersAreReplacedByTheirText() throws EvaluationException {
		TaggedStringEvaluator evaluator = TaggedStringEvaluator.decorate(values());
		assertEquals("hello, Anna!", evaluator.evaluate("hello, ${name}!", Args.create()));
		assertEquals("Bob", evaluator.evaluate("${user.name}", Args.create()));
		// nested tags are evaluated first
		assertEquals("Bob", evaluator.evaluate("${${ns}.name}", Args.create()));
		// Without a closing brace nothing is replaced.
		assertEquals("no tags, ${ unclosed", evaluator.evaluate("no tags, ${ unclosed", Args.create()));
		// a null value is unresolved unless the evaluator is lenient
		assertEquals("[${user.missing}]", evaluator.evaluate("[${user.missing}]", Args.create()));
		assertEquals("[]", TaggedStringEvaluator.decorateLenient(values()).evaluate("[${user.missing}]", Args.create()));
	}

	@Test
	void unresolvedPlaceholdersStayUnlessStrict() throws EvaluationException {
		IArgs args = Args.create();
		TaggedStringEvaluator evaluator = TaggedStringEvaluator.decorate(values());
		// Both the unknown tag and the outer tag built around it stay as written.
		assertEquals("Anna ${unknown} ${${unknown}.name}", evaluator.evaluate("${name} ${unknown} ${${unknown}.name}", args));
		// Lenient still keeps unknown tags; it only empties tags whose value is null.
		assertEquals("x ${unknown}", TaggedStringEvaluator.decorateLenient(values()).evaluate("x ${unknown}", args));
		// Once strict, both an unknown name and a null value throw.
		evaluator.setStrict(true);
		assertThrows(EvaluationException.class, () -> evaluator.evaluate("x ${unknown} y", args));
		assertThrows(EvaluationException.class, () -> evaluator.evaluate("[${user.missing}]", args));
		// evaluateString reports the failure as IllegalArgumentException instead of
		// EvaluationException.
		assertThrows(IllegalArgumentException.class, () -> StringEvaluatorTools.evaluateString(evaluator, "${unknown}"));
	}

	@Test
	void defaultsApplyToUnknownNullAndWithBangToEmptyValues() throws EvaluationException {
		// The supplier yields null, so nothing is a known key whose value is null.
		TaggedStringEvaluator evaluator = TaggedStringEvaluator.decorate(values().put("nothing", (Supplier<Object>) () -> null));
		IArgs args = Args.create();
		// In ${unknown:-} the default is the literal -.
		assertEquals("-", evaluator.evaluate("${unknown:-}", args));
		// A quoted default can contain a colon and a closing brace.
		assertEquals("a: b}", evaluator.evaluate("${nothing:\"a: b}\"}", args));
		// A plain default does not replace an empty value, so ${empty:x} gives ""; with ! it does,
		// giving -, while the non-empty name keeps Anna.
		assertEquals("", evaluator.evaluate("${empty:x}", args));
		assertEquals("-", evaluator.evaluate("${empty:!\"-\"}", args));
		assertEquals("Anna", evaluator.evaluate("${name:!\"-\"}", args));
	}

	@Test
	void filterKeepsForeignTagsForLaterEvaluation() throws EvaluationException {
		// Only tags with the client prefix reach values; other tags stay for a later evaluator
		// even though strict is set.
		TaggedStringEvaluator evaluator = TaggedStringEvaluator.decorate(new FilterResolver("client", values()));
		evaluator.setStrict(true);
		// client.name resolves to Anna, while flow and other lie outside the filter and stay
		// unchanged, their defaults included.
		assertEquals("Anna ${flow.label:!\"-\"} ${other}",
				evaluator.evaluate("${client.name} ${flow.label:!\"-\"} ${other}", Args.create()));
		// A client tag that values cannot resolve still fails in strict mode.
		assertThrows(IllegalArgumentException.class,
				() -> StringEvaluatorTools.evaluateString(evaluator, "${client.unknown}"));
	}
}
