/*
 * Checks how evaluation modes limit what expressions can reach. RestrictedStringEvaluator passes
 * an expression to its delegate only if it fully matches the allow pattern, when one is set, and
 * does not match the block pattern, when one is set. The shared Mode.TRUSTED evaluators resolve
 * the system namespace, while the UNTRUSTED ones refuse it or keep the tag as text, and a
 * definition registered for TRUSTED is absent from UNTRUSTED. The last test registers variables in
 * a namespace for its own duration and shows nested expansion with a depth limit.
 */
package de.obvara.tools.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.variable.Variable;
import de.obvara.tools.variable.VariableNamespace;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class EvaluatorModeTest {

	@Test
	void untrustedAllowAndBlockPatterns() throws EvaluationException {
		IArgs args = Args.create();
		// Strict map whose system entry answers every sub-path with the constant "value".
		IStringEvaluator unsafe = MapResolver.createStrict().put("system", new ConstantResolver("value"));
		// With both patterns null, nothing is filtered.
		assertEquals("value", new RestrictedStringEvaluator(unsafe, null, null).evaluate("system.a", args));
		RestrictedStringEvaluator allowOnly = new RestrictedStringEvaluator(unsafe, Pattern.compile("system\\.user\\..*"), null);
		assertEquals("value", allowOnly.evaluate("system.user.home", args));
		assertThrows(EvaluationException.class, () -> allowOnly.evaluate("system.java.home", args));
		// the allow pattern must match the whole expression
		assertThrows(EvaluationException.class, () -> allowOnly.evaluate("x.system.user.home", args));
		// When both patterns apply, blocking wins: system.password matches the allow pattern but
		// is refused.
		RestrictedStringEvaluator both = new RestrictedStringEvaluator(unsafe, Pattern.compile("system\\..*"),
				Pattern.compile(".*password.*"));
		assertEquals("value", both.evaluate("system.user", args));
		assertThrows(EvaluationException.class, () -> both.evaluate("system.password", args));
	}

	@Test
	void defaultEvaluatorsKeepUnsafeNamespacesTrusted() throws EvaluationException {
		// The trusted evaluator reads system properties through the system namespace; the
		// untrusted one must throw for the same expression.
		String home = System.getProperty("java.home");
		assertEquals(home, ExpressionEvaluator.get(Mode.TRUSTED).evaluate("system.java.home", Args.create()));
		assertThrows(EvaluationException.class,
				() -> ExpressionEvaluator.get(Mode.UNTRUSTED).evaluate("system.java.home", Args.create()));
		// In template form, the untrusted evaluator keeps the refused tag as text instead of
		// throwing.
		assertEquals("${system.java.home}",
				TemplateEvaluator.get(Mode.UNTRUSTED).evaluate("${system.java.home}", Args.create()));
		// prompt sits beside text in the same args, and nested.v holds a tag from the entity
		// namespace.
		IArgs args = Args.createNamed("text", "${prompt}!", "nested", Args.createNamed("v", "${entity.dollar}"), "prompt", "Pin");
		// expandDeep rewrites values in place, descending into nested args, so text picks up
		// prompt and nested.v becomes a dollar sign.
		ArgTools.expandDeep(args, TemplateEvaluator.get(Mode.UNTRUSTED));
		assertEquals("Pin!", args.get("text"));
		assertEquals("$", ArgTools.getPath(args, "nested.v"));
	}

	@Test
	void definitionsExtendTheEvaluatorsOfTheirMode() throws EvaluationException {
		// Without a mode, the definition also reaches the untrusted evaluator.
		new ExpressionDefinition("h4bBoth", new ConstantResolver("both")).register();
		new ExpressionDefinition("h4bTrusted", new ConstantResolver("trusted"), Mode.TRUSTED).register();
		assertEquals("both", ExpressionEvaluator.get(Mode.UNTRUSTED).evaluate("h4bBoth.x", Args.create()));
		assertEquals("trusted", ExpressionEvaluator.get(Mode.TRUSTED).evaluate("h4bTrusted.x", Args.create()));
		assertThrows(EvaluationException.class,
				() -> ExpressionEvaluator.get(Mode.UNTRUSTED).evaluate("h4bTrusted.x", Args.create()));
	}

	@Test
	void variablesExpandTheirValuesAndStopEndlessNesting() throws EvaluationException {
		// The namespace is registered globally, so the finally block unregisters it; otherwise
		// later tests would still see these variables.
		VariableNamespace namespace = new VariableNamespace();
		namespace.setId("h4b");
		namespace.register();
		try {
			declare("name", "Example");
			declare("greeting", "hello, ${variables.h4b.name}");
			declare("loop", "again ${variables.h4b.loop}");
			// Registers the variables resolver under the id variables so that the
			// ${variables.h4b...} tags inside values can resolve.
			new ExpressionDefinition("variables", new VariableNamespacesResolver()).register();
			IStringEvaluator evaluator = ExpressionEvaluator.get(Mode.UNTRUSTED);
			// greeting's value contains a tag for name, which is expanded as well, giving "hello,
			// Example".
			assertEquals("hello, Example", evaluator.evaluate("variables.h4b.greeting", Args.create()));
			assertThrows(EvaluationException.class, () -> evaluator.evaluate("variables.h4b.unknown", Args.create()));
			// a variable that contains itself stops after MAX_DEPTH expansions, keeping the tag
			assertEquals("again ".repeat(VariableNamespacesResolver.MAX_DEPTH) + "${variables.h4b.loop}",
					evaluator.evaluate("variables.h4b.loop", Args.create()));
		} finally {
			namespace.unregister();
		}
	}

	/**
	 * Declares one variable in namespace h4b; register makes it visible to
	 * VariableNamespacesResolver.
	 */
	private static void declare(String name, String value) {
		Variable variable = new Variable();
		variable.setNamespace("h4b");
		variable.setName(name);
		variable.setValue(value);
		variable.register();
	}
}
