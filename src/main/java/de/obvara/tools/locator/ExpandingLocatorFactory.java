/*
 * Runs each name through the string evaluator with a newly created argument set, then hands the
 * result, as a string, to the wrapped factory, which does the actual resolving.
 */
package de.obvara.tools.locator;

import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.Args;

import java.io.IOException;

/**
 * Expands the name with an evaluator before another factory resolves it.
 */
public class ExpandingLocatorFactory implements ILocatorFactory {

	private final ILocatorFactory factory;

	private final IStringEvaluator evaluator;

	public ExpandingLocatorFactory(ILocatorFactory factory, IStringEvaluator evaluator) {
		this.factory = factory;
		this.evaluator = evaluator;
	}

	public ILocator createLocator(String name) throws IOException {
		String expanded;
		try {
			Object result = evaluator.evaluate(name, Args.create());
			// A null result stays null rather than becoming "null"; any other value is passed on
			// in its string form.
			expanded = result == null ? null : String.valueOf(result);
		} catch (Exception e) {
			// Any evaluator failure, checked or unchecked, is reported as an IOException, the only
			// exception createLocator declares.
			throw new IOException("can't expand '" + name + "'", e);
		}
		return factory.createLocator(expanded);
	}

}
