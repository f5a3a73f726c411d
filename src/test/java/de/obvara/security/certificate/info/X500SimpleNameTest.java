package de.obvara.security.certificate.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.Test;

/**
 * Attribute values of X.500 names by symbol and OID.
 */
class X500SimpleNameTest {

	@Test
	void valuesBySymbolAndOid() {
		X500SimpleName name = new X500SimpleName(new X500Principal("CN=Ann Smith, OU=Dev, OU=Ops, O=Acme, C=DE"));
		assertEquals("Ann Smith", name.getCommonName());
		assertEquals("Acme", name.getBySymbol("o"));
		assertEquals("DE", name.getByOID("2.5.4.6"));
		// the principal lists the most significant RDN last: values come in the name's own order
		assertEquals(Arrays.asList("Ops", "Dev"), name.getAll("OU"));
		assertTrue(name.getAll("L").isEmpty());
		assertEquals("", name.evaluate("title", null));
		assertEquals("Acme", name.evaluate("O", null));
		assertNull(name.getBySymbol("nosuchattribute"));
		assertNull(new X500SimpleName("not a name").getCommonName());
	}
}
