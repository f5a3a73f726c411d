package de.obvara.cloudsuite.gears.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J10: the gears core server, started as its Main does (less the licence listener), runs its signer
 * flow (067's MultiSigner) over two PDFs with the demo device. The demo signer is created and
 * authenticated; the PDF document signer then asks for a professional licence, which no machine
 * here holds, so the flow ends in the licence refusal.
 */
class GearsCoreSignerTest {

	@TempDir
	static Path dir;

	@Test
	void signerFlowWithTheDemoDeviceEndsInTheLicenceCheck() throws Exception {
		try (GearsCoreServer server = new GearsCoreServer(dir)) {
			Map<String, Object> device = Map.of("factory", "de.obvara.security.device.demo.device.DemoDeviceProvider",
					"args", Map.of("id", "gears"));
			Map<String, Object> digestSigner = Map.of("factory",
					"de.obvara.security.device.demo.processor.DemoDigestSignerFactory", "args", Map.of("device", device));
			List<Map<String, Object>> documents = List.of(Map.of("name", "a.pdf", "content", GearsCoreServer.pdf("A")),
					Map.of("name", "b.pdf", "content", GearsCoreServer.pdf("B")));
			JsonNode snapshot = server.post("/v1/flow/signer/create", Map.of("documents", documents, "args",
					Map.of("documentSigner", Map.of("args", Map.of("digestSigner", digestSigner))))).get("snapshot");
			assertEquals("LicenseException", snapshot.at("/replyStage/error/code").asText(), snapshot.toString());

			snapshot = server.post("/v1/flow/signer/create",
					Map.of("documents", documents, "args", Map.of("documentSigner", Map.of()))).get("snapshot");
			assertEquals("'documentSigner.args.digestSigner' required",
					snapshot.at("/replyStage/error/message").asText(), snapshot.toString());
		}
	}

}
