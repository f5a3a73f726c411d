/*
 * Builds flow requests for the session's user, posts them as JSON to the gears core server and
 * turns the answers into the demo page's responses. setSecurityContext must be called first: every
 * document and preset operation resolves the user through getUser, and call adds the principal's
 * ID token when it is an OpenID Connect principal. Signer and timestamper flows are recorded by
 * handle when started. toResponse, reached from starting, acknowledging and opening flows, stores
 * their result documents on the first final result stage, and a cancel drops the record.
 */
package de.obvara.cloudsuite.gears.demo.model;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;
import de.obvara.cloudsuite.gears.core.service.timestamper.api.ResultTimestamper;
import de.obvara.cloudsuite.gears.demo.auth.OpenIdConnectPrincipal;
import de.obvara.cloudsuite.gears.demo.service.DtoDocRef;
import de.obvara.cloudsuite.gears.demo.service.ResponseDemoConversation;
import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.conversation.service.client.api.DtoReplyStage;
import de.obvara.conversation.service.client.api.DtoResultStage;
import de.obvara.conversation.service.client.api.RequestAcknowledge;
import de.obvara.conversation.service.client.api.RequestCancel;
import de.obvara.conversation.service.client.api.ResponseCancel;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;
import jakarta.ws.rs.core.StreamingOutput;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.SessionScope;

/**
 * The backend of the demo page of one session: the documents of the authenticated user, its
 * presets, and the flows it starts on the gears core server ("demo.gears.url"): viewer (one
 * document) or explorer (several), signer and timestamper. When a signer or timestamper
 * conversation ends with a result, the signed documents are stored with the user's documents.
 */
@Component
@SessionScope
public class DemoBackend implements Serializable {

	/**
	 * Fixed version id for the serialized session bean.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Paths on the core server; call appends each one to gearsUrl.
	 */
	public static final String PATH_CONVERSATION_ACKNOWLEDGE = "/api/v1/conversation/acknowledge";
	public static final String PATH_CONVERSATION_CANCEL = "/api/v1/conversation/cancel";
	public static final String PATH_EXPLORER_CREATE = "/api/v1/flow/explorer/create";
	public static final String PATH_SIGNER_CREATE = "/api/v1/flow/signer/create";
	public static final String PATH_TIMESTAMPER_CREATE = "/api/v1/flow/timestamper/create";
	public static final String PATH_VIEWER_CREATE = "/api/v1/flow/viewer/create";

	/**
	 * Transient, so it is not part of the serialized session state.
	 */
	@Autowired
	private transient DemoUserStore userStore;

	/**
	 * Used as given when the property is absent; call concatenates it with a path, so it must not
	 * end with a slash.
	 */
	@Value("${demo.gears.url:http://localhost:8080/cloudsuite-gears/core}")
	private String gearsUrl;

	/**
	 * Null makes getUser fail with "not authenticated" and makes call send no ID token.
	 */
	private transient SecurityContext securityContext;

	/**
	 * Transient and lazily created, so getClient builds it again after the session is restored.
	 */
	private transient Client client;

	/** The conversations started here that deliver documents to store, by handle. */
	private final Map<String, String> resultConversations = new ConcurrentHashMap<>();

	/**
	 * Synchronized so that concurrent requests of one session create only one client; the mapper
	 * ignores unknown properties, so fields the core adds to its answers don't break
	 * deserialization.
	 */
	protected synchronized Client getClient() {
		if (client == null) {
			ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			client = ClientBuilder.newBuilder().register(new JacksonJsonProvider(mapper)).build();
		}
		return client;
	}

	protected ConversationalResponse call(String path, Object request) throws IOException {
		Invocation.Builder builder = getClient().target(URI.create(gearsUrl + path)).request(MediaType.APPLICATION_JSON);
		// Only OpenID Connect principals have an ID token to pass on; for any other principal the
		// request goes without one.
		if (securityContext != null && securityContext.getUserPrincipal() instanceof OpenIdConnectPrincipal) {
			new OAuth2Modifier(((OpenIdConnectPrincipal) securityContext.getUserPrincipal()).getIdToken())
					.accept(builder, URI.create(gearsUrl + path));
		}
		Response response = builder.post(Entity.json(request));
		// Any status outside 2xx, for example 401 or 500, becomes an IOException naming the path,
		// the status and the response body text.
		if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
			String text = response.hasEntity() ? response.readEntity(String.class) : "";
			// Closed before throwing, since the response is not used after this.
			response.close();
			throw new IOException("gears call " + path + " failed: " + response.getStatus() + " " + text);
		}
		// Every endpoint's answer is read as the common ConversationalResponse, whatever the flow.
		return response.readEntity(ConversationalResponse.class);
	}

	public ResponseDemoConversation conversationAcknowledge(RequestAcknowledge request, HttpServletRequest servletRequest)
			throws IOException {
		return toResponse(call(PATH_CONVERSATION_ACKNOWLEDGE, request));
	}

	public ResponseCancel conversationCancel(RequestCancel request, HttpServletRequest servletRequest) throws IOException {
		// Removed before the remote call, so even if the cancel call fails, this conversation will
		// never store results.
		resultConversations.remove(request.getConversationHandle());
		ConversationalResponse response = call(PATH_CONVERSATION_CANCEL, request);
		ResponseCancel result = new ResponseCancel();
		result.setSnapshot(response.getSnapshot());
		return result;
	}

	/**
	 * Builds a request from the selected preset's settings for the operation, then adds the
	 * documents and the redirect. For example, settings {"viewer": {"zoom": 2}} with one document
	 * give {"zoom": 2, "document": ...}. Each document is looked up by name in the user's store
	 * and sent as a file locator.
	 */
	protected Map<String, Object> createFlowRequest(String operation, List<DtoDocRef> documents, String redirectUri,
			boolean single) throws IOException {
		Map<String, Object> request = new LinkedHashMap<>();
		Object settings = getSelectedPreset().getSettings() == null ? null
				: getSelectedPreset().getSettings().get(operation);
		// Settings that are missing or not a map add nothing; their keys become strings.
		if (settings instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) settings).entrySet()) {
				request.put(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
		List<TransportDocument> transports = new ArrayList<>();
		for (DtoDocRef ref : documents) {
			DemoDoc document = getUser().getDocument(ref.getName());
			TransportDocument transport = TransportDocument.builder().content(new FileLocator(new File(document.getPath())))
					.name(document.getName()).build();
			transports.add(transport);
		}
		// A single-document request sends only the first entry under "document"; an empty list
		// throws IndexOutOfBoundsException here.
		if (single) {
			request.put("document", transports.get(0));
		} else {
			request.put("documents", transports);
		}
		if (redirectUri != null) {
			// Reuses an "options" map that the preset already put in, so the preset's options and
			// the integration entry end up side by side.
			@SuppressWarnings("unchecked")
			Map<String, Object> options = (Map<String, Object>) request.computeIfAbsent("options", k -> new LinkedHashMap<>());
			options.put("integration", Map.of("redirectUri", redirectUri));
		}
		return request;
	}

	public void deleteAllDocuments() throws IOException {
		getUser().deleteAllDocuments();
	}

	public void deleteDocument(String name) throws IOException {
		getUser().deleteDocument(name);
	}

	public void deleteDocuments(List<DtoDocRef> documents) throws IOException {
		getUser().deleteDocuments(documents.stream().map(DtoDocRef::getName).toList());
	}

	public Response downloadDocument(DtoDocRef ref) throws IOException {
		DemoDoc document = getUser().getDocument(ref.getName());
		File file = new File(document.getPath());
		// The file is read only when the container writes the entity, not during this call.
		StreamingOutput stream = os -> Files.copy(file.toPath(), os);
		return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
				.header("Content-Disposition", "attachment; filename=\"" + document.getName() + "\"").build();
	}

	public Response downloadDocuments(List<DtoDocRef> refs) throws IOException {
		// All names are resolved before the response is built, so an unknown name fails the call
		// before any bytes are sent.
		List<DemoDoc> documents = new ArrayList<>();
		for (DtoDocRef ref : refs) {
			documents.add(getUser().getDocument(ref.getName()));
		}
		StreamingOutput stream = os -> {
			ZipOutputStream zos = new ZipOutputStream(os);
			for (DemoDoc document : documents) {
				zos.putNextEntry(new ZipEntry(document.getName()));
				Files.copy(new File(document.getPath()).toPath(), zos);
				zos.closeEntry();
			}
			// finish writes the end of the archive without closing the output stream, which the
			// container owns.
			zos.finish();
		};
		return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
				.header("Content-Disposition", "attachment; filename=\"documents.zip\"").build();
	}

	/**
	 * Checks that the document exists; the page then edits it through the viewer.
	 */
	public void editDocument(DtoDocRef ref) throws IOException {
		getUser().getDocument(ref.getName());
	}

	/**
	 * The current user's documents; a missing or unknown user fails unchecked, since the REST
	 * call that lists them declares no checked exception.
	 */
	public Collection<DemoDoc> getDocuments() {
		try {
			// Returns a copy, so callers do not hold the user's own map view.
			return new ArrayList<>(getUser().getDocuments().values());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public List<DemoPreset> getPresets() throws IOException {
		return getUser().getPresets();
	}

	public DemoPreset getSelectedPreset() throws IOException {
		return getUser().resolvePreset();
	}

	/**
	 * The user of the authenticated principal.
	 *
	 * @throws IOException
	 *             without an authenticated user
	 */
	protected DemoUser getUser() throws IOException {
		// Both a missing context and a context without a principal count as unauthenticated.
		if (securityContext == null || securityContext.getUserPrincipal() == null) {
			throw new IOException("not authenticated");
		}
		// The user is looked up by principal name; a name the store does not know fails with
		// "unknown user".
		DemoUser user = userStore.getUser(securityContext.getUserPrincipal().getName());
		if (user == null) {
			throw new IOException("unknown user");
		}
		return user;
	}

	public DemoDoc importDocument(String name, ILocator locator) throws IOException {
		return getUser().importDocument(name, locator);
	}

	public ResponseDemoConversation openDocument(DtoDocRef document, String redirectUri) throws IOException {
		return toResponse(call(PATH_VIEWER_CREATE, createFlowRequest("viewer", List.of(document), redirectUri, true)));
	}

	public ResponseDemoConversation openDocuments(List<DtoDocRef> documents, String redirectUri) throws IOException {
		return toResponse(call(PATH_EXPLORER_CREATE, createFlowRequest("explorer", documents, redirectUri, false)));
	}

	public void setPresets(List<DemoPreset> presets) throws IOException {
		DemoUser user = getUser();
		// Null is stored as an empty list, then save persists the change.
		user.setPresets(presets == null ? new ArrayList<>() : presets);
		user.save();
	}

	public void setSecurityContext(SecurityContext securityContext) {
		this.securityContext = securityContext;
	}

	public void setSelectedPreset(String id) throws IOException {
		DemoUser user = getUser();
		user.setSelectedPreset(id);
		user.save();
	}

	public ResponseDemoConversation signDocument(DtoDocRef document, String redirectUri) throws IOException {
		// Even one document goes through the list form and is sent under "documents", because
		// single is false.
		return signDocuments(List.of(document), redirectUri);
	}

	public ResponseDemoConversation signDocuments(List<DtoDocRef> documents, String redirectUri) throws IOException {
		return startResultFlow(PATH_SIGNER_CREATE, createFlowRequest("signer", documents, redirectUri, false));
	}

	protected ResponseDemoConversation startResultFlow(String path, Object request) throws IOException {
		ConversationalResponse response = call(path, request);
		// Without a handle there is nothing to match later replies against, so the result of such
		// a flow is never stored.
		if (response.getSnapshot() != null && response.getSnapshot().getHandle() != null) {
			resultConversations.put(response.getSnapshot().getHandle(), path);
		}
		return toResponse(response);
	}

	/**
	 * Stores the documents of a final result stage with the user's documents.
	 */
	protected void storeResult(DtoResultStage stage) throws IOException {
		List<TransportDocument> documents = new ArrayList<>();
		// The signer and timestamper checks are independent, and a null list adds nothing.
		if (stage.getResult() instanceof ResultSigner && ((ResultSigner) stage.getResult()).getSignatures() != null) {
			documents.addAll(((ResultSigner) stage.getResult()).getSignatures());
		}
		if (stage.getResult() instanceof ResultTimestamper
				&& ((ResultTimestamper) stage.getResult()).getDocumentTimestamps() != null) {
			documents.addAll(((ResultTimestamper) stage.getResult()).getDocumentTimestamps());
		}
		for (TransportDocument document : documents) {
			if (document.getContent() != null) {
				// The name is chosen from the "signature.targetName" property, else the document's
				// name, else "document"; documents without content are skipped.
				Object target = document.getProperty("signature.targetName");
				String name = target != null ? String.valueOf(target)
						: document.getName() == null ? "document" : document.getName();
				getUser().importDocument(name, document.getContent());
			}
		}
	}

	public ResponseDemoConversation timestampDocument(DtoDocRef document, String redirectUri) throws IOException {
		return timestampDocuments(List.of(document), redirectUri);
	}

	public ResponseDemoConversation timestampDocuments(List<DtoDocRef> documents, String redirectUri) throws IOException {
		return startResultFlow(PATH_TIMESTAMPER_CREATE, createFlowRequest("timestamper", documents, redirectUri, false));
	}

	protected ResponseDemoConversation toResponse(ConversationalResponse response) throws IOException {
		if (response.getSnapshot() != null) {
			String handle = response.getSnapshot().getHandle();
			DtoReplyStage stage = response.getSnapshot().getReplyStage();
			// remove runs only for a final stage with a handle and yields non-null only for
			// recorded conversations, so results are stored at most once per handle. A final stage
			// that is not a result stage also drops the record without storing anything.
			if (stage != null && stage.isFinal() && handle != null && resultConversations.remove(handle) != null
					&& stage instanceof DtoResultStage) {
				storeResult((DtoResultStage) stage);
			}
		}
		ResponseDemoConversation result = new ResponseDemoConversation();
		// The snapshot is passed on unchanged, whether or not results were stored.
		result.setSnapshot(response.getSnapshot());
		return result;
	}

}
