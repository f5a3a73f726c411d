/*
 * Checks the remote access entries of crl.xml and the HTTP download. An LDAP entry serialized into
 * an element parses back to the same URL, an element with no entry parses to null for HTTP, and
 * the registry has no accessor for an unknown type. An embedded HTTP server then serves a fixed
 * byte array that the HTTP accessor must return unchanged, while a path with no context must raise
 * an IOException whose message begins with the status.
 */
package de.obvara.security.crl.remote;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IElement;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

/**
 * Where CRL updates come from: the crl.xml entries and the HTTP download.
 */
class RemoteAccessTest {

	@Test
	void remoteAccessRoundTripAndHttpDownload() throws Exception {
		IElement element = ElementFactory.get().createElement("remoteAccess");
		new RemoteAccessInfoLDAP("ldap://dir/cn=CA?certificateRevocationList").serialize(element);
		assertEquals("ldap://dir/cn=CA?certificateRevocationList", RemoteAccessInfoLDAP.parse(element).getUrl());
		// An element with nothing serialized into it parses to null rather than throwing.
		assertNull(RemoteAccessInfoHTTP.parse(ElementFactory.get().createElement("remoteAccess")));
		// The lambda gives only a type name; a type with no registered accessor gets null.
		assertNull(RemoteAccessorRegistry.get().lookupAccessor(() -> "FTP"));

		byte[] crl = { 0x30, 0x03, 0x02, 0x01, 0x05 };
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/ca.crl", exchange -> {
			exchange.sendResponseHeaders(200, crl.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(crl);
			}
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			// The accessor is picked by the info's type, so one lookup serves both downloads
			// below.
			IRemoteAccessor accessor = RemoteAccessorRegistry.get().lookupAccessor(new RemoteAccessInfoHTTP(base + "/ca.crl"));
			assertArrayEquals(crl, accessor.download(new RemoteAccessInfoHTTP(base + "/ca.crl")));
			IOException e = assertThrows(IOException.class, () -> accessor.download(new RemoteAccessInfoHTTP(base + "/none.crl")));
			// The server has no context for /none.crl and answers 404, and the message must begin
			// with that status.
			assertTrue(e.getMessage().startsWith("Bad Response: 404"), e.getMessage());
		} finally {
			server.stop(0);
		}
	}
}
