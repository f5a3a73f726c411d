/*
 * Covers ArgTools lookups on IArgs. A name is tried literally first, then split on dots into a
 * path through nested args, maps and positional indices. Typed getters convert strings and fall
 * back to the default when a value is missing or unconvertible; the strict variants throw instead.
 * Further tests cover deep put and merge, which copy what they take over, conversion to and from
 * JSON, flat maps and lists, and the order and copy behaviour of Args itself.
 */
package de.obvara.tools.functor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.net.URL;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ArgToolsTest {

	private static IArgs sample() {
		// nested gets two named entries and then a positional "first"; named and positional
		// entries share one index sequence, so "first" sits at index 2.
		IArgs nested = Args.createNamed("saltLength", "20", "list", Args.createNamed("x", 1));
		nested.add("first");
		IArgs args = Args.createNamed("args", nested, "flag", "yes", "n", 7, "dotted.key", "literal");
		args.put("map", Map.of("inner", "m"));
		return args;
	}

	@Test
	void looksUpNamesLiterallyThenByPath() {
		IArgs args = sample();
		// The literal key "dotted.key" exists, so it wins over splitting the name into a path.
		assertEquals("literal", ArgTools.getString(args, "dotted.key", null));
		// The stored value is the string "20", converted to int by the getter.
		assertEquals(20, ArgTools.getInt(args, "args.saltLength", 0));
		assertEquals(1, ArgTools.getInt(args, "args.list.x", 0));
		// Index 2 resolves to the positional entry because "saltLength" and "list" occupy indices
		// 0 and 1.
		assertEquals("first", ArgTools.getPath(args, "args.2"));
		// A path descends into a plain java.util.Map as well as into IArgs.
		assertEquals("m", ArgTools.getPath(args, "map.inner"));
		// A missing segment, or a segment below a scalar such as n = 7, yields null rather than an
		// exception.
		assertNull(ArgTools.getPath(args, "args.missing.deeper"));
		assertNull(ArgTools.getPath(args, "n.x"));
		assertTrue(ArgTools.isDefined(args, "args.saltLength"));
		assertFalse(ArgTools.isDefined(args, "args.none"));
	}

	@Test
	void convertsValuesAndFallsBackToDefaults() throws Exception {
		IArgs args = Args.createNamed("i", " 42 ", "f", "1.5", "b", "off", "s", 3, "bad", "x", "empty", "", "d",
				"2024-02-03T04:05:06Z", "u", "https://example.org/a", "dur", "PT2M", "p", "10 20", "l", "a, b");
		// " 42 " is trimmed before parsing, for int as for long.
		assertEquals(42, ArgTools.getInt(args, "i", 0));
		assertEquals(42L, ArgTools.getLong(args, "i", 0));
		assertEquals(1.5f, ArgTools.getFloat(args, "f", 0));
		// "off" reads as false.
		assertFalse(ArgTools.getBool(args, "b", true));
		// A non-string value is rendered as text: 3 becomes "3".
		assertEquals("3", ArgTools.getString(args, "s", null));
		// The unparseable "x" falls back to the default for int and for bool; an empty string and
		// a missing name do the same below.
		assertEquals(9, ArgTools.getInt(args, "bad", 9));
		assertTrue(ArgTools.getBool(args, "bad", true));
		assertEquals(9, ArgTools.getInt(args, "empty", 9));
		assertEquals(9, ArgTools.getInt(args, "missing", 9));
		assertEquals("dflt", ArgTools.getString(args, "missing", "dflt"));
		assertEquals(new Date(1706933106000L), ArgTools.getDate(args, "d", null));
		assertEquals(new URL("https://example.org/a"), ArgTools.getUrlStrict(args, "u", null));
		// getValue converts to any requested type; here the ISO-8601 text "PT2M" becomes two
		// minutes.
		assertEquals(Duration.ofMinutes(2), ArgTools.getValue(args, "dur", Duration.class, null));
		// For a missing name the default comes from the supplier.
		assertEquals("fallback", ArgTools.get(args, "missing", String.class, () -> "fallback"));
		// "10 20" is split on whitespace into x = 10 and y = 20, and "a, b" on the comma into
		// trimmed items.
		assertEquals(new Point2D.Float(10, 20), ArgTools.getPoint(args, "p", null));
		assertEquals(List.of("a", "b"), ArgTools.getList(args, "l", null));
		// A missing secret gives an object with zero chars rather than null.
		assertEquals(0, ArgTools.getSecretHide(args, "missing", null).getChars().length);
	}

	@Test
	void strictGettersRejectInvalidValues() {
		IArgs args = Args.createNamed("bad", "x", "url", "not a url");
		// Strict getters throw IllegalArgumentException for values they cannot convert, yet a
		// missing name still returns the default.
		assertThrows(IllegalArgumentException.class, () -> ArgTools.getIntStrict(args, "bad", 0));
		assertThrows(IllegalArgumentException.class, () -> ArgTools.getBoolStrict(args, "bad", false));
		assertThrows(IllegalArgumentException.class, () -> ArgTools.getUrlStrict(args, "url", null));
		assertEquals(5, ArgTools.getIntStrict(args, "missing", 5));
		// toUrl answers an invalid URL with the given default instead of throwing.
		assertNull(ArgTools.toUrl("url", "not a url", null));
	}

	@Test
	void putPathCreatesNestedArgsAndMergesDeep() {
		IArgs args = Args.create();
		// putPath creates the intermediate "error" args; putPathIfAbsent then keeps "E1" and only
		// adds the missing "message".
		ArgTools.putPath(args, "error.code", "E1");
		ArgTools.putPathIfAbsent(args, "error.code", "E2");
		ArgTools.putPathIfAbsent(args, "error.message", "m");
		assertEquals("E1", ArgTools.getString(args, "error.code", null));
		assertEquals("m", ArgTools.getString(args, "error.message", null));

		IArgs source = Args.createNamed("error", Args.createNamed("code", "E3", "detail", "d"), "other", 1);
		// The if-absent merge recurses into "error": the existing code E1 stays and the new
		// "detail" is added; the top-level "other" is added too.
		ArgTools.putAllIfAbsentDeep(args, source);
		assertEquals("E1", ArgTools.getString(args, "error.code", null));
		assertEquals("d", ArgTools.getString(args, "error.detail", null));
		// putAllDeep returns its target and overwrites code with E3, while "message", absent in
		// the source, survives.
		assertSame(args, ArgTools.putAllDeep(args, source));
		assertEquals("E3", ArgTools.getString(args, "error.code", null));
		assertEquals("m", ArgTools.getString(args, "error.message", null));
		// values taken over are copies
		((IArgs) source.get("error")).put("code", "changed");
		assertEquals("E3", ArgTools.getString(args, "error.code", null));
	}

	@Test
	void convertsBetweenArgsMapsListsAndJson() {
		// JSON arrays become args with positional entries, so "a.b.1" resolves to the second
		// element, 2.
		IArgs args = ArgTools.toArgs("{\"a\":{\"b\":[1,2]},\"c\":\"x\"}");
		assertEquals(2, ArgTools.getInt(args, "a.b.1", 0));
		// Flattening joins nested names and indices with dots: a.b.0 and a.b.1.
		assertEquals(Map.of("a.b.0", 1, "a.b.1", 2, "c", "x"), ArgTools.toMapDeepFlat(args));
		assertEquals(List.of(1, 2), ArgTools.toList(ArgTools.getArgs(args, "a.b", null)));
		assertNull(ArgTools.toArgs(null));
		// Null input gives null, while text that is not JSON throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> ArgTools.toArgs("no json"));
		// Nested args print in braces, with positional entries listed without names.
		assertEquals("{a={b={1, 2}}, c=x}", ArgTools.toArgString(args));
		assertEquals("p.name", ArgTools.prefix("p", "name"));
		// An empty prefix leaves the name unchanged, without a leading dot.
		assertEquals("name", ArgTools.prefix("", "name"));
	}

	@Test
	void argsKeepOrderAndCopyNestedArgs() {
		IArgs nested = Args.createNamed("x", 1);
		IArgs args = Args.createNamed("a", nested, "b", 2);
		args.add("positional");
		// Putting an existing name again replaces the value in place: size stays 3 and
		// "positional" keeps index 2.
		args.put("a", nested);
		assertEquals(3, args.size());
		assertEquals("positional", args.get(2));
		// The copy holds its own nested args, so changing nested afterwards leaves copy's "a.x" at
		// 1.
		IArgs copy = args.copy();
		nested.put("x", 2);
		assertEquals(1, ArgTools.getInt(copy, "a.x", 0));
		// undefine removes the entry, which lowers size from 3 to 2.
		args.undefine("b");
		assertFalse(args.isDefined("b"));
		assertEquals(2, args.size());
	}
}
