/*
 * Parses EL-style expressions and evaluates them against bindings: a bean bound as certificate
 * exposes getSubject as the property subject, the bare form and the ${...}-wrapped form both
 * parse, and eq compares like ==. An expression cut off after its operator fails to parse.
 */
package de.obvara.tools.el.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.el.evaluator.ExpressionEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import org.junit.jupiter.api.Test;

class ExpressionTest {

	public static class Bean {

		public String getSubject() {
			return "CN=Test";
		}
	}

	@Test
	void evaluatesBindingsAndBeanProperties() throws ExpressionParserException {
		IArgs bindings = Args.create();
		bindings.put("certificate", new Bean());
		ExpressionEvaluator evaluator = ExpressionEvaluator.create(bindings);
		// certificate.subject calls Bean.getSubject and gives "CN=Test", so the comparison
		// evaluates to Boolean true.
		assertEquals(true, Expression.parse("certificate.subject == 'CN=Test'").accept(evaluator));
		// The ${...} wrapper is accepted too; eq against a different literal gives false.
		assertEquals(false, Expression.parse("${certificate.subject eq 'CN=Other'}").accept(evaluator));
		assertThrows(ExpressionParserException.class, () -> Expression.parse("certificate.subject =="));
	}
}
