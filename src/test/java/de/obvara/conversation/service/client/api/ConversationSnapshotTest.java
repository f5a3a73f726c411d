/*
 * Checks that conversation reply stages survive a Jackson round trip and are told apart by their
 * "type" property, and that Outcome parses plain strings and maps. A result stage keeps the
 * concrete class of its result through an "@class" id, but a class id that is not an accepted
 * result type is refused. A redirect reads back as the plain DtoReplyStage. Result, error and
 * cancel stages are final; redirect and processing are not.
 */
package de.obvara.conversation.service.client.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidTypeIdException;

import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;
import de.obvara.conversation.service.component.api.Outcome;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConversationSnapshotTest {

	/**
	 * Default ObjectMapper with no extra modules or settings, so all type handling seen here comes
	 * from the DTO classes themselves.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	@Test
	void resultStageKeepsTheResultType() throws Exception {
		ResultSigner result = new ResultSigner();
		result.setDocumentNames(List.of("a.pdf"));
		ConversationalResponse response = new ConversationalResponse();
		// The result stage sits inside a snapshot inside the response, so the round trip also
		// covers the wrapper, with handle "h1" and "signer" as the second argument.
		response.setSnapshot(new DtoConversationSnapshot("h1", "signer", new DtoResultStage(result)));

		String json = mapper.writeValueAsString(response);
		ConversationalResponse read = mapper.readValue(json, ConversationalResponse.class);
		assertEquals("h1", read.getSnapshot().getHandle());
		DtoReplyStage stage = read.getSnapshot().getReplyStage();
		assertTrue(stage.isFinal());
		// The outer assertInstanceOf shows the stage kind survived; the inner one shows the result
		// came back as a ResultSigner rather than a plain map.
		ResultSigner readResult = assertInstanceOf(ResultSigner.class, assertInstanceOf(DtoResultStage.class, stage).getResult());
		assertEquals(List.of("a.pdf"), readResult.getDocumentNames());
	}

	@Test
	void resultStageReadsOnlyResultTypes() throws Exception {
		// The @class names a type that is not accepted as a result, so reading fails with
		// InvalidTypeIdException instead of creating that class.
		assertThrows(InvalidTypeIdException.class, () -> mapper.readValue("{\"type\":\"result\",\"result\":"
				+ "{\"@class\":\"de.obvara.conversation.service.client.api.IntegrationOptions\"}}", DtoReplyStage.class));
		// A plain String result round-trips too, so String counts as an accepted result type.
		assertEquals("done", assertInstanceOf(DtoResultStage.class,
				mapper.readValue(mapper.writeValueAsString(new DtoResultStage("done")), DtoReplyStage.class)).getResult());
	}

	@Test
	void otherStagesByType() throws Exception {
		DtoReplyStage redirect = mapper.readValue(
				"{\"type\":\"redirect\",\"uri\":\"https://x/ng/viewer?state=1\",\"embedded\":true}", DtoReplyStage.class);
		// Exact class comparison: a redirect is the base stage type, not a subclass of it.
		assertEquals(DtoReplyStage.class, redirect.getClass());
		assertFalse(redirect.isFinal());
		assertTrue(redirect.isEmbedded());
		assertEquals("https://x/ng/viewer?state=1", redirect.getUri());

		DtoReplyStage error = mapper.readValue("{\"type\":\"error\",\"error\":{\"code\":\"c\",\"message\":\"m\",\"status\":500}}",
				DtoReplyStage.class);
		assertTrue(error.isFinal());
		assertEquals(500, error.getError().getStatus());
		assertTrue(mapper.readValue("{\"type\":\"cancel\"}", DtoReplyStage.class).isFinal());
		assertFalse(mapper.readValue("{\"type\":\"processing\"}", DtoReplyStage.class).isFinal());
	}

	@Test
	void outcomeFromStringOrMap() {
		// Case is ignored ("OK" is ok), the " fail " case shows surrounding blanks are trimmed,
		// and a map is read through its "outcome" key.
		assertTrue(Outcome.create("OK").isOk());
		assertTrue(Outcome.create(Map.of("outcome", "cancel")).isCancel());
		assertTrue(Outcome.create(" fail ").isFail());
		// A map without an "outcome" key and an empty string both give null rather than an
		// Outcome.
		assertEquals(null, Outcome.create(Map.of("other", "ok")));
		assertEquals(null, Outcome.create(""));
		// An unknown word still yields an Outcome, just one that is none of ok, cancel or fail.
		Outcome unknown = Outcome.create("later");
		assertFalse(unknown.isOk() || unknown.isCancel() || unknown.isFail());
	}

}
