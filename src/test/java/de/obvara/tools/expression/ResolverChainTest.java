/*
 * Checks the resolvers that turn dotted expressions into values. ScopedResolver asks its resolvers
 * in order and the first one able to answer wins. MapResolver walks maps, lists, suppliers and
 * nested resolvers and is strict or lenient about missing keys, while ReflectiveResolver reads
 * bean getters and annotated resolve methods. ThreadContextAwareResolver asks the resolver lists
 * attached to the current thread, latest first, and a detached tag resolver keeps the tags a
 * document had when it was created.
 */
package de.obvara.tools.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.tag.TagList;
import de.obvara.tools.tag.TagTools;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class ResolverChainTest {

	public static class Bean {

		public String getLabel() {
			return "label";
		}

		@ResolveProperty(property = "issuer")
		public Object resolveIssuer() {
			// Returning a resolver instead of a value hands the rest of the path (CN in issuer.CN)
			// to it, and this constant answers with the empty string.
			return new ConstantResolver("");
		}

		@ResolveProperty(property = "broken")
		public String getBroken() {
			throw new IllegalStateException("down");
		}

		/**
		 * Receives the whole expression; for any.x it strips the four-character prefix and returns
		 * x, and for anything else it throws.
		 */
		@ResolveAny
		public Object any(String expression, IArgs args) throws EvaluationException {
			if (expression.startsWith("any.")) {
				return expression.substring(4);
			}
			throw new EvaluationException("no " + expression);
		}
	}

	@Test
	void firstResolverThatCanEvaluateWins() throws EvaluationException {
		IArgs args = Args.create();
		// Order is static args, then the map, then the added constant, which answers any name.
		ScopedResolver chain = ScopedResolver.create(new StaticArgsResolver(Args.createNamed("a", "static")),
				MapResolver.create().put("a", "map").put("b", "map"));
		chain.addResolver(new ConstantResolver("last"));
		// a is in the first two, so static wins; b is only in the map and c only in the constant.
		assertEquals("static", chain.evaluate("a", args));
		assertEquals("map", chain.evaluate("b", args));
		assertEquals("last", chain.evaluate("c", args));
		// decorate wraps the chain so that ${...} tags in text are replaced.
		assertEquals("static map", TaggedStringEvaluator.decorate(chain).evaluate("${a} ${b}", args));
		// the args of the evaluation come first in the default evaluators
		assertEquals("mine", TemplateEvaluator.evaluateString("${time.date:x}",
				Args.createNamed("time", Args.createNamed("date", "mine"))));
		// An empty chain has no resolver that can answer.
		assertThrows(EvaluationException.class, () -> ScopedResolver.create().evaluate("a", args));
	}

	@Test
	void mapResolverStrictLenientAndExceptionResolver() throws EvaluationException {
		IArgs args = Args.create();
		// A strict map throws on a missing key; a non-strict one returns null.
		assertThrows(EvaluationException.class, () -> MapResolver.createStrict().evaluate("x", args));
		assertNull(new MapResolver(false).evaluate("x", args));
		// Once an exception resolver is set, a miss is handed to it with the full expression, here
		// x.y.
		MapResolver withFallback = new MapResolver(true);
		withFallback.setExceptionResolver((expression, a) -> "fallback " + expression);
		assertEquals("fallback x.y", withFallback.evaluate("x.y", args));
		MapResolver nested = new MapResolver(Map.of("ras", Map.of("id", "7"), "list", List.of("a", "b")));
		nested.put("lazy", (Supplier<Object>) () -> Args.createNamed("v", 3));
		nested.put("ns", MapResolver.createStrict("page", new ConstantResolver(1)));
		assertEquals("7", nested.evaluate("ras.id", args));
		// A numeric segment indexes a list: list.1 is b, while list.5 is out of range and throws
		// below.
		assertEquals("b", nested.evaluate("list.1", args));
		// The supplier is called and the path continues into the args it returns.
		assertEquals(3, nested.evaluate("lazy.v", args));
		// ns holds a strict MapResolver whose page entry is a constant answering page.number with
		// 1.
		assertEquals(1, nested.evaluate("ns.page.number", args));
		assertThrows(EvaluationException.class, () -> nested.evaluate("list.5", args));
	}

	@Test
	void reflectiveResolverReadsPropertiesAndAny() throws EvaluationException {
		IArgs args = Args.create();
		ReflectiveResolver resolver = new ReflectiveResolver(new Bean());
		assertEquals("label", resolver.evaluate("label", args));
		assertEquals("", resolver.evaluate("issuer.CN", args));
		// label.empty reads the empty property of the string "label", which is false.
		assertEquals(false, resolver.evaluate("label.empty", args));
		assertEquals("x", resolver.evaluate("any.x", args));
		// A getter that throws surfaces as EvaluationException whose cause is the reflective
		// InvocationTargetException.
		EvaluationException e = assertThrows(EvaluationException.class, () -> resolver.evaluate("broken", args));
		assertInstanceOf(InvocationTargetException.class, e.getCause());
		assertThrows(EvaluationException.class, () -> resolver.evaluate("missing", args));
	}

	@Test
	void threadContextResolversAreAskedLatestFirstUntilDetached() throws EvaluationException {
		IArgs args = Args.create();
		ThreadContextAwareResolver resolver = new ThreadContextAwareResolver();
		List<IStringEvaluator> outer = List.of(MapResolver.create().put("a", "outer").put("b", "outer"));
		List<IStringEvaluator> inner = List.of(MapResolver.create().put("a", "inner"));
		// attach returns the list it was given.
		assertSame(outer, ThreadContextAwareResolver.attach(outer));
		// inner was attached last, so it is asked first for a; b exists only in outer.
		ThreadContextAwareResolver.attach(inner);
		try {
			assertEquals("inner", resolver.evaluate("a", args));
			assertEquals("outer", resolver.evaluate("b", args));
		} finally {
			// detach runs in finally so the thread's context is restored even if an assertion
			// fails.
			ThreadContextAwareResolver.detach(inner);
		}
		assertEquals("outer", resolver.evaluate("a", args));
		ThreadContextAwareResolver.detach(outer);
		// With both lists detached, no resolver is left to answer.
		assertThrows(EvaluationException.class, () -> resolver.evaluate("a", args));
	}

	@Test
	void detachedTagResolverSeesTheTagsOfItsTime() throws EvaluationException {
		AttributeMap document = new AttributeMap();
		// This tag exists before the resolver is created.
		TagTools.addTag(document, "args.reason", "Approved");
		// The resolver is created between the two addTag calls, so the later tag stays invisible
		// to it.
		IStringEvaluator resolver = TagTools.createDetachedResolverTags(document);
		TagTools.addTag(document, "later", "x");
		Object tags = resolver.evaluate("tags", Args.create());
		// tags resolves to a TagResolver over a TagList.
		assertInstanceOf(TagList.class, ((TagResolver) tags).getObject());
		// The lenient decorator keeps the unresolved later tag as text.
		assertEquals("by Approved, ${tags.later}", TaggedStringEvaluator.decorateLenient(resolver)
				.evaluate("by ${tags.args.reason}, ${tags.later}", Args.create()));
	}
}
