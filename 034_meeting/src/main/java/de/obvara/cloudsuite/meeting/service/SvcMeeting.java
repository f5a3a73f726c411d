/*
 * Exposes meeting operations as JSON POST endpoints under /v1/meeting, each unpacking a request
 * bean and forwarding its fields to the injected CtrlMeeting. Call, connect, disconnect and both
 * fetch variants carry the same load-balancing and consumer-role annotations; test does not. A
 * message can be fetched on the request thread, or the request can be suspended and finished from
 * a pooled thread. In the synchronous methods, controller exceptions propagate to the JAX-RS
 * runtime.
 */
package de.obvara.cloudsuite.meeting.service;

import de.obvara.cloudsuite.meeting.core.AbstractMessage;
import de.obvara.cloudsuite.meeting.core.ConnectOptionsMeeting;
import de.obvara.cloudsuite.meeting.core.CtrlMeeting;
import de.obvara.tools.concurrent.Executor;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.jaxrs.Stateful.Role;
import de.obvara.tools.loadbalance.LoadBalanced;
import de.obvara.tools.zones.Zone;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.container.AsyncResponse;
import jakarta.ws.rs.container.Suspended;
import jakarta.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This service provides access to a CtrlMeeting by remote WS calls.
 *
 */
@Path("/v1/meeting")
@Component
@ServiceImplementor
public class SvcMeeting {

	/**
	 * Spring injects the controller; every endpoint except test delegates to it.
	 */
	@Autowired
	private CtrlMeeting ctrlMeeting;

	@POST
	@LoadBalanced
	@Stateful(role = Role.Consumer)
	@Path("/call")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public Object call(RequestCall request) throws Exception {
		// Declared as Object, so the JSON shape depends on what the named operation returns.
		return ctrlMeeting.call(request.getMeetingInfo(), request.getParticipantInfo(), request.getName(),
				request.getArgs());
	}

	@POST
	@LoadBalanced
	@Stateful(role = Role.Consumer)
	@Path("/connect")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public ConnectOptionsMeeting connect(RequestConnect request) throws Exception {
		return ctrlMeeting.connect(request.getMeetingInfo(), request.getParticipantInfo(), request.getOptions());
	}

	@POST
	@LoadBalanced
	@Stateful(role = Role.Consumer)
	@Path("/disconnect")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public void disconnect(RequestDisconnect request) throws Exception {
		// Returns no body; a controller failure surfaces only as an exception.
		ctrlMeeting.disconnect(request.getMeetingInfo(), request.getParticipantInfo());
	}

	@POST
	@LoadBalanced
	@Stateful(role = Role.Consumer)
	@Path("/fetchMessageAsync")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public void fetchMessageAsync(RequestFetchMessage request, @Suspended final AsyncResponse asyncResponse)
			throws Exception {
		// The current zone is read here, on the request thread, and bound to the task before the
		// task moves to another thread.
		Runnable task = Zone.wrap(Zone.getCurrent(), () -> {
			try {
				AbstractMessage msg = ctrlMeeting.fetchMessage(request.getMeetingInfo(), request.getParticipantInfo());
				asyncResponse.resume(msg);
			} catch (Throwable t) {
				asyncResponse.resume(t);
			}
		});

		// The fetch runs on a shared-pool thread, so this method returns at once. The client gets
		// its answer only when resume is called.
		Executor.get().execute(task);
	}

	@POST
	@LoadBalanced
	@Stateful(role = Role.Consumer)
	@Path("/fetchMessage")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public AbstractMessage fetchMessageSync(RequestFetchMessage request) throws Exception {
		// Holds the request thread until fetchMessage returns.
		return ctrlMeeting.fetchMessage(request.getMeetingInfo(), request.getParticipantInfo());
	}

	@POST
	@Path("/test")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public ResponseTest test(RequestTest request) throws Exception {
		// Ignores the request and always answers with a fixed reply, without touching the
		// controller.
		ResponseTest response = new ResponseTest();
		response.setReply("request received");
		return response;
	}

}
