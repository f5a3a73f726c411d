package de.obvara.cloudsuite.gears.service.decorate;

import de.obvara.tools.conversation.ConversationExpired;
import de.obvara.tools.conversation.Conversational;

import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.NotFoundException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

import org.glassfish.jersey.server.model.Invocable;
import org.glassfish.jersey.server.spi.internal.ResourceMethodInvocationHandlerProvider;

/**
 * Invokes the resource methods. A conversation that is no longer known to the registry (a
 * {@link ConversationExpired} from a {@link Conversational} method) answers 404, bad input (an
 * {@link IllegalArgumentException}, as the services throw for a missing or wrong request value)
 * 400; the other exceptions of the method itself are handed to Jersey as the
 * {@link InvocationTargetException} they came in, so that Jersey answers with the status a
 * {@link jakarta.ws.rs.WebApplicationException} carries or passes the cause to the exception
 * mappers.
 */
public class ConversationalInvocationHandlerProvider implements ResourceMethodInvocationHandlerProvider {

	@Override
	public InvocationHandler create(Invocable invocable) {
		boolean conversational = invocable.getHandlingMethod().isAnnotationPresent(Conversational.class)
				|| invocable.getHandlingMethod().getDeclaringClass().isAnnotationPresent(Conversational.class);
		return (proxy, method, args) -> {
			try {
				return method.invoke(proxy, args);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (conversational && cause instanceof ConversationExpired) {
					throw new InvocationTargetException(new NotFoundException(cause.getMessage(), cause));
				}
				if (cause instanceof IllegalArgumentException) {
					throw new InvocationTargetException(new BadRequestException(cause.getMessage(), cause));
				}
				throw e;
			}
		};
	}

}
