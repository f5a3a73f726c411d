/*
 * Binds a Pin class with JAXB through three XmlAdapters. IntegerAdapter reads "0x81" as 129,
 * HexStringAdapter turns hex byte pairs into a string, and PropertiesAdapter maps <property name
 * value> children to a Map. The test marshals the result and unmarshals it again to check that the
 * written form reads back to the same values.
 */
package de.obvara.tools.jaxb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.junit.jupiter.api.Test;

class AdaptersTest {

	/**
	 * FIELD access binds the package-private fields directly, without getters or setters.
	 */
	@XmlRootElement(name = "pin")
	@XmlAccessorType(XmlAccessType.FIELD)
	static class Pin {

		@XmlAttribute
		@XmlJavaTypeAdapter(IntegerAdapter.class)
		Integer ref;

		@XmlAttribute
		@XmlJavaTypeAdapter(HexStringAdapter.class)
		String transportValue;

		@XmlElement(name = "properties")
		@XmlJavaTypeAdapter(PropertiesAdapter.class)
		Map<String, String> properties;
	}

	@Test
	void cardDescriptionValuesAreReadAndWrittenBack() throws Exception {
		JAXBContext context = JAXBContext.newInstance(Pin.class);
		// The hex pairs 31 32 33 are decoded to the string "123".
		String xml = "<pin ref='0x81' transportValue='31 32 33'><properties>"
				+ "<property name='a' value='1'/><property name='b' value='2'/></properties></pin>";
		Pin pin = (Pin) context.createUnmarshaller().unmarshal(new StringReader(xml));
		assertEquals(0x81, pin.ref);
		assertEquals("123", pin.transportValue);
		assertEquals(Map.of("a", "1", "b", "2"), pin.properties);

		StringWriter out = new StringWriter();
		context.createMarshaller().marshal(pin, out);
		Pin copy = (Pin) context.createUnmarshaller().unmarshal(new StringReader(out.toString()));
		// 0x81 equals 129, so the marshalled form reads back to the same Integer, whatever base it
		// is written in.
		assertEquals(129, copy.ref);
		assertEquals("123", copy.transportValue);
		assertEquals(pin.properties, copy.properties);
	}

	@Test
	void emptyAndInvalidValues() {
		// A blank value gives null; a non-hex digit ("3G") and an odd digit count ("313") both
		// throw IllegalArgumentException.
		assertNull(new IntegerAdapter().unmarshal(" "));
		assertThrows(IllegalArgumentException.class, () -> new HexStringAdapter().unmarshal("3G"));
		assertThrows(IllegalArgumentException.class, () -> new HexStringAdapter().unmarshal("313"));
	}
}
