/*
 * Checks StandardActionRegistry lookup by id and ActionMethodHandler, which wraps an Action so it
 * can be invoked as a method. Registering a second action under an existing id replaces the first.
 * The handler passes the receiver and args on to the action. A FunctorInvocationException from
 * perform surfaces as the cause of a MethodException. When isEnabled is false, the handler returns
 * null without calling perform.
 */
package de.obvara.tools.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorInvocationException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.reflect.MethodException;

import org.junit.jupiter.api.Test;

class ActionRegistryTest {

	/**
	 * enabled is a plain field that the test flips. perform returns the receiver joined to the
	 * "value" arg and fails when that arg is absent, so the handler's error path can be observed.
	 */
	static class EchoAction extends Action {
		boolean enabled = true;

		EchoAction(String id) {
			super(id, null);
		}

		@Override
		public boolean isEnabled(IFunctorCall call) {
			return enabled;
		}

		@Override
		public Object perform(IFunctorCall call) throws FunctorInvocationException {
			Object value = call.getArgs().get("value");
			if (value == null) {
				throw new FunctorInvocationException("no value");
			}
			return call.getReceiver() + ":" + value;
		}
	}

	@Test
	void lookupById() {
		StandardActionRegistry registry = new StandardActionRegistry();
		Action first = new Action("open", this);
		Action second = new Action("open", this);
		registry.registerAction(first);
		assertSame(first, registry.lookupAction("open"));
		registry.registerAction(second);
		assertSame(second, registry.lookupAction("open"));
		assertNull(registry.lookupAction("close"));
		// the no-argument action is named by its class
		assertEquals(Action.class.getName(), new Action().getId());
	}

	@Test
	void methodHandlerPerformsEnabledAction() throws MethodException {
		EchoAction action = new EchoAction("echo");
		ActionMethodHandler handler = ActionMethodHandler.create(action);
		assertEquals("r:1", handler.invoke("r", Args.createNamed("value", 1)));
		MethodException e = assertThrows(MethodException.class, () -> handler.invoke("r", Args.create()));
		assertEquals(FunctorInvocationException.class, e.getCause().getClass());
		action.enabled = false;
		// A disabled action yields null instead of an exception.
		assertNull(handler.invoke("r", Args.createNamed("value", 1)));
		// presentation: the label falls back to the id, the tip to the label
		action.setLabel("Echo");
		assertEquals("Echo", handler.getTip());
		assertEquals("echo", new Action("echo", null).getLabel());
	}
}
