/*
 * JAX-RS resource under /v1/demo whose endpoints each unwrap a request body and delegate to the
 * injected DemoBackend, which does the actual work. Endpoints that only change state (delete,
 * edit, preset changes, upload) answer 204 No Content. Acknowledge, open, sign and timestamp
 * return the backend's ResponseDemoConversation, cancel returns its ResponseCancel, and downloads
 * return the backend's Response unchanged. init runs once after injection and hands the security
 * context to the backend before the instance serves requests. Every endpoint is a POST, the
 * read-only queries included.
 */
package de.obvara.cloudsuite.gears.demo.service;

import de.obvara.cloudsuite.gears.demo.jaxrs.Authenticated;
import de.obvara.cloudsuite.gears.demo.model.DemoBackend;
import de.obvara.cloudsuite.gears.demo.model.DemoPreset;
import de.obvara.conversation.service.client.api.RequestAcknowledge;
import de.obvara.conversation.service.client.api.RequestCancel;
import de.obvara.conversation.service.client.api.ResponseCancel;
import de.obvara.tools.locator.StreamLocator;
import de.obvara.tools.stream.StreamTools;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.glassfish.jersey.media.multipart.ContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SvcDemo interface represents the interface to all demo backend functions
 * required by the frontend. The functional spectrum of this is diverse:
 * <ul>
 * <li>manage gears documents (download, delete,...)</li>
 * <li>retrieve the current state of the gears document repository.</li>
 * <li>manage the conversation</li>
 * <li>trigger specific demonstration forwarding to gears.</li>
 * </ul>
 * The current implementation directly triggers backend methods.
 * 
 */
@Authenticated
@Path("/v1/demo")
public class SvcDemo {

	/**
	 * Logger named "demo" rather than after the class; used here only to trace uploaded files.
	 */
	private static final Logger Log = LoggerFactory.getLogger("demo");

	/**
	 * Backend that performs every operation; transient excludes it from Java serialization of this
	 * resource.
	 */
	@Inject
	private transient DemoBackend demoBackend;

	/**
	 * Injected security context, used in this class only to hand to the backend in init.
	 */
	@Inject
	private SecurityContext securityContext;

	/**
	 * Current servlet request, passed along with the conversation acknowledge and cancel calls.
	 */
	@Context
	private HttpServletRequest httpServletRequest;

	@POST
	@Path("/conversation/acknowledge")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ResponseDemoConversation conversationAcknowledge(RequestAcknowledge request) throws Exception {
		return getDemoBackend().conversationAcknowledge(request, httpServletRequest);
	}

	@POST
	@Path("/conversation/cancel")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ResponseCancel conversationCancel(RequestCancel request) throws Exception {
		return getDemoBackend().conversationCancel(request, httpServletRequest);
	}

	@POST
	@Path("/deleteAllDocuments")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteAllDocuments() throws IOException {
		getDemoBackend().deleteAllDocuments();
		// If the backend throws IOException it propagates, so the 204 is sent only after the
		// deletion call returns normally.
		return Response.noContent().build();
	}

	@POST
	@Path("/deleteDocument")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteDocument(RequestDemoDeleteDocument request) throws IOException {
		// Only the document name reaches the backend; a body without a document fails here with a
		// NullPointerException.
		getDemoBackend().deleteDocument(request.getDocument().getName());
		return Response.noContent().build();
	}

	@POST
	@Path("/deleteDocuments")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteDocuments(RequestDemoDeleteDocuments request) throws IOException {
		// The whole list goes to the backend in one call, passed as received, whether null or
		// empty.
		getDemoBackend().deleteDocuments(request.getDocuments());
		return Response.noContent().build();
	}

	@POST
	@Path("/downloadDocument")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response downloadDocument(RequestDemoDownloadDocument request) throws Exception {
		// No @Produces here, so the content type and body come from the Response the backend
		// builds.
		return getDemoBackend().downloadDocument(request.getDocument());
	}

	@POST
	@Path("/downloadDocuments")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response downloadDocuments(RequestDemoDownloadDocuments request) throws Exception {
		return getDemoBackend().downloadDocuments(request.getDocuments());
	}

	@POST
	@Path("/editDocument")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response editDocument(RequestDemoOpenDocument request) throws Exception {
		// Reuses the open-request type but reads only its document, ignoring the redirect URI.
		getDemoBackend().editDocument(request.getDocument());
		return Response.noContent().build();
	}

	/**
	 * Every endpoint reaches the backend through this accessor, so a subclass can override it to
	 * supply a different backend.
	 */
	protected DemoBackend getDemoBackend() {
		return demoBackend;
	}

	@POST
	@Path("/getDocuments")
	@Produces(MediaType.APPLICATION_JSON)
	public List<DtoDocState> getDocuments() {
		// Each backend document entry becomes a DtoDocState through its one-argument constructor;
		// Stream.toList yields an unmodifiable list.
		return getDemoBackend().getDocuments().stream().map(DtoDocState::new).toList();
	}

	@POST
	@Path("/getPresets")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public List<DemoPreset> getPresets() throws Exception {
		return getDemoBackend().getPresets();
	}

	@POST
	@Path("/getSelectedPreset")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ResponseGetSelectedPreset getSelectedPreset() throws Exception {
		// Wraps the backend's selected preset in a response object instead of returning it bare.
		return new ResponseGetSelectedPreset(getDemoBackend().getSelectedPreset());
	}

	@PostConstruct
	public void init() {
		// Called once after injection; this is the only place in this class where the backend
		// receives the security context.
		getDemoBackend().setSecurityContext(securityContext);
	}

	@POST
	@Path("/openDocument")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ResponseDemoConversation openDocument(RequestDemoOpenDocument request) throws Exception {
		// Both the document and the redirect URI go to the backend, whose conversation response is
		// returned unchanged.
		return getDemoBackend().openDocument(request.getDocument(), request.getRedirectUri());
	}

	@POST
	@Path("/openDocuments")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ResponseDemoConversation openDocuments(RequestDemoOpenDocuments request) throws Exception {
		return getDemoBackend().openDocuments(request.getDocuments(), request.getRedirectUri());
	}

	@POST
	@Path("/setPresets")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response setPresets(List<DemoPreset> request) throws Exception {
		// The whole preset list is handed over in one call.
		getDemoBackend().setPresets(request);
		return Response.noContent().build();
	}

	@POST
	@Path("/setSelectedPreset")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response setSelectedPreset(RequestSelectPreset request) throws Exception {
		// Only the id from the request body reaches the backend.
		getDemoBackend().setSelectedPreset(request.getId());
		return Response.noContent().build();
	}

	@POST
	@Path("/signDocument")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ResponseDemoConversation signDocument(RequestDemoSignDocument request) throws Exception {
		return getDemoBackend().signDocument(request.getDocument(), request.getRedirectUri());
	}

	@POST
	@Path("/signDocuments")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ResponseDemoConversation signDocuments(RequestDemoSignDocuments request) throws Exception {
		return getDemoBackend().signDocuments(request.getDocuments(), request.getRedirectUri());
	}

	@POST
	@Path("/timestampDocument")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ResponseDemoConversation timestampDocument(RequestDemoSignDocument request) throws Exception {
		// Timestamping uses the same request type as signing, document plus redirect URI.
		return getDemoBackend().timestampDocument(request.getDocument(), request.getRedirectUri());
	}

	@POST
	@Path("/timestampDocuments")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ResponseDemoConversation timestampDocuments(RequestDemoSignDocuments request) throws Exception {
		return getDemoBackend().timestampDocuments(request.getDocuments(), request.getRedirectUri());
	}

	/**
	 * Upload one or multiple documents from the browser.
	 * 
	 * @param body
	 *            the document source in a multi part data structure.
	 * @return "noContent" on success.
	 * @throws IOException
	 */
	@POST
	@Path("/uploadDocument")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_JSON)
	public Response uploadDocument(FormDataMultiPart body)
			throws IOException {
		// Every file part (one with a file name) of every form field is imported, whatever the field
		// is called.
		Response response;
		// Maps each form field name to its parts; one field can carry several parts, for example
		// several files chosen under one name.
		Map<String, List<FormDataBodyPart>> fields = body.getFields();
		for (List<FormDataBodyPart> parts : fields.values()) {
			for (FormDataBodyPart part : parts) {
				ContentDisposition disposition = part.getContentDisposition();
				// The stream is obtained before the file-name check, so the finally block also
				// closes it for parts that are skipped.
				InputStream is = part.getEntityAs(InputStream.class);
				try {
					String filename = disposition.getFileName();
					if (filename == null) {
						// Parts without a file name, such as plain text fields, are skipped.
						continue;
					}
					// the file name arrives decoded as ISO-8859-1; reinterpret
					// its bytes as UTF-8
					filename = new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
					// Logs the form field name together with the converted file name.
					Log.info("found attachment {}, {}", part.getName(), filename);
					// Each file is imported as soon as it is read, so if a later part throws,
					// earlier files stay imported and the remaining parts are not processed.
					getDemoBackend().importDocument(filename, new StreamLocator(is, "upload.data"));
				} finally {
					// Closes the part's stream whether the import succeeded, threw, or the part
					// was skipped.
					StreamTools.close(is);
				}
			}
		}
		// A 204 is returned even when no part had a file name and nothing was imported.
		response = Response.noContent().build();
		return response;
	}
}
