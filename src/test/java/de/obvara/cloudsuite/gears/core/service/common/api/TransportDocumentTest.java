/*
 * Checks how TransportDocument travels in JSON: either inline bytes as a base64 "content" with a
 * name, or a repository reference as a "handle". The first test uses a plain ObjectMapper in both
 * directions. The second uses the server mapper bound to a FileRepository. There,
 * RepositoryDocumentState.create imports inline content as a new repository document and resolves
 * handles to existing ones. TestRequest is a minimal request type that gives Jackson a documents
 * list to fill.
 */
package de.obvara.cloudsuite.gears.core.service.common.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.repository.impl.FileRepository;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.service.jackson.JacksonMapperTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransportDocumentTest {

	/** A request with documents. */
	public static class TestRequest extends RequestFlowCreate implements IDocumentListBasedRequest {

		/**
		 * Filled by Jackson through setDocuments; it stays null when the JSON has no documents
		 * field.
		 */
		private List<TransportDocument> documents;

		@Override
		public List<TransportDocument> getDocuments() {
			return documents;
		}

		@Override
		public void setDocuments(List<TransportDocument> documents) {
			this.documents = documents;
		}
	}

	@TempDir
	Path dir;

	/**
	 * Reads the whole content through the document's locator and closes the stream afterwards.
	 */
	static byte[] read(RepositoryDocument doc) throws Exception {
		try (InputStream in = doc.getLocator().getInputStream()) {
			return StreamTools.getBytes(in);
		}
	}

	@Test
	void contentAndHandleTravelAsJson() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		TransportDocument content = TransportDocument.builder()
				.content(new ByteArrayLocator("hello".getBytes(StandardCharsets.UTF_8), "a.txt")).build();
		String json = mapper.writeValueAsString(content);
		// Content is written as the base64 of its bytes, and the locator's name becomes the name
		// field.
		assertTrue(json.contains("\"content\":\"" + Base64.getEncoder().encodeToString("hello".getBytes()) + "\""), json);
		assertTrue(json.contains("\"name\":\"a.txt\""), json);
		// A document with inline content writes no handle key at all, not even a null one.
		assertFalse(json.contains("handle"), json);

		TransportDocument read = mapper.readValue(json, TransportDocument.class);
		// A document read back from content alone is not a link.
		assertFalse(read.isLink());
		try (InputStream in = read.getLocator().getInputStream()) {
			assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), StreamTools.getBytes(in));
		}

		// A handle alone makes a link with no content; properties keep their JSON types, so p
		// reads back as the integer 1.
		TransportDocument link = mapper.readValue("{\"handle\":\"repo:/x/b.pdf\",\"properties\":{\"p\":1}}",
				TransportDocument.class);
		assertTrue(link.isLink());
		assertNull(link.getContent());
		assertEquals(1, link.getProperty("p"));
	}

	@Test
	void serverMapperImportsContentAndResolvesHandles() throws Exception {
		FileRepository repository = new FileRepository(new File(dir.toFile(), "repo"));
		// This mapper is bound to the repository, so reading JSON can import content and resolve
		// handles.
		ObjectMapper mapper = JacksonMapperTools.createObjectMapper(repository);
		String body = "{\"documents\":[{\"name\":\"in.pdf\",\"content\":\""
				+ Base64.getEncoder().encodeToString("PDF".getBytes()) + "\"}]}";
		TestRequest request = mapper.readValue(body, TestRequest.class);

		// Content without a handle is imported into the repository, and the given name is kept as
		// metadata.
		RepositoryDocumentState imported = RepositoryDocumentState.create(request.getDocuments().get(0));
		assertTrue(imported.isImported());
		assertEquals("in.pdf", imported.getRepoDoc().getMetadata().getName());
		assertArrayEquals("PDF".getBytes(), read(imported.getRepoDoc()));

		// the handle the server hands out resolves to the same repository document
		TransportDocument out = new TransportDocument();
		// The handle is the imported document's own locator, the reference the server hands out.
		out.setHandle(imported.getRepoDoc().getLocator());
		// A plain mapper writes the list, as a client would send the handle back.
		String json = new ObjectMapper().writeValueAsString(List.of(out));
		TestRequest again = mapper.readValue("{\"documents\":" + json + "}", TestRequest.class);
		RepositoryDocumentState linked = RepositoryDocumentState.create(again.getDocuments().get(0));
		assertFalse(linked.isImported());
		assertEquals(imported.getRepoPath(), linked.getRepoPath());
		// The state holds the very repository item that was resolved while reading, not another
		// instance.
		assertSame(linked.getRepoDoc(), again.getDocuments().get(0).getRepositoryItem());

		TestRequest unknown = mapper.readValue("{\"documents\":[{\"handle\":\"repo:/nothing/x.pdf\"}]}", TestRequest.class);
		// A handle with no item behind it is read without error but rejected when the state is
		// created.
		assertThrows(IllegalArgumentException.class, () -> RepositoryDocumentState.create(unknown.getDocuments().get(0)));
		TestRequest empty = mapper.readValue("{\"documents\":[{\"name\":\"x\"}]}", TestRequest.class);
		// A document with neither content nor handle is rejected the same way.
		assertThrows(IllegalArgumentException.class, () -> RepositoryDocumentState.create(empty.getDocuments().get(0)));
	}

}
