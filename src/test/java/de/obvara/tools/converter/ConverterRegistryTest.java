/*
 * Tests how ConverterRegistry chooses a conversion. Registered converters are matched by the
 * value's class and the requested target type; the most specific matching source type wins, and a
 * later registration for the same pair replaces the earlier one. Without a registered converter
 * the registry falls back to built-in conversions for numbers, booleans, enums, big integers and
 * strings. It throws ConversionException when nothing applies.
 */
package de.obvara.tools.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConverterRegistryTest {

	enum Color {
		RED
	}

	/**
	 * Stub converter that returns a fixed string, so each assert can tell from the result which
	 * registered converter handled the call.
	 */
	static class Converter implements IConverter<Object, String> {

		final private Class<?> source;

		final private Class<?> target;

		final private String result;

		Converter(Class<?> source, Class<?> target, String result) {
			this.source = source;
			this.target = target;
			this.result = result;
		}

		public String convert(Object value) {
			return result;
		}

		public Class<?> getSourceType() {
			return source;
		}

		public Class<?> getTargetType() {
			return target;
		}
	}

	@Test
	void registeredConverterOfMostSpecificSourceTypeWins() throws ConversionException {
		ConverterRegistry registry = new ConverterRegistry();
		registry.registerConverter(new Converter(Object.class, String.class, "object"));
		registry.registerConverter(new Converter(List.class, String.class, "list"));
		registry.registerConverter(new Converter(List.class, Canonical.class, "canonical"));
		// An ArrayList matches both the Object and the List converter for String; the more
		// specific List one gives "list", and the Canonical target picks its own converter.
		assertEquals("list", registry.convert(new ArrayList<>(), String.class));
		assertEquals("canonical", registry.convert(new ArrayList<>(), Canonical.class));
		assertEquals("object", registry.convert(new Object(), String.class));
		// A second List-to-String converter replaces the first, so "later" is returned from now
		// on.
		registry.registerConverter(new Converter(List.class, String.class, "later"));
		assertEquals("later", registry.convert(new ArrayList<>(), String.class));
	}

	@Test
	void standardConversions() throws ConversionException {
		ConverterRegistry registry = new ConverterRegistry();
		String s = "same";
		// A value that already has the target type comes back as the same instance.
		assertSame(s, registry.convert(s, Object.class));
		// Surrounding whitespace is trimmed before parsing, and a Long converts to the primitive
		// int.
		assertEquals(42, registry.convert(" 42 ", Integer.class));
		assertEquals(42, registry.convert(42L, int.class));
		// Upper-case "TRUE" is accepted as true.
		assertEquals(Boolean.TRUE, registry.convert("TRUE", Boolean.class));
		assertEquals(Color.RED, registry.convert("RED", Color.class));
		assertEquals(BigInteger.TEN, registry.convert("10", BigInteger.class));
		assertEquals("12", registry.convert(12, String.class));
	}

	@Test
	void failures() {
		ConverterRegistry registry = new ConverterRegistry();
		assertThrows(ConversionException.class, () -> registry.convert("x", Integer.class));
		// Text that is not a boolean word fails instead of turning into false.
		assertThrows(ConversionException.class, () -> registry.convert("maybe", Boolean.class));
		assertThrows(ConversionException.class, () -> registry.convert(new Object(), Canonical.class));
	}
}
