/*
 * Checks the entry and container states built on CommonValidationState, using Proxy stubs in place
 * of signatures, time stamps and containers. A signature entry state rises with its signature,
 * time stamp and modification sub states, but only for severity error, and never falls. A
 * container state keeps one state per entry and ranks itself by the worst of them. A state built
 * from a delegate takes the delegate's sub states, attributes and aspects but gets its own args.
 */
package de.obvara.security.standard.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.common.TimestampEntryDefaultStateFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.adapter.IAdapterSupport;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The 070 states merged onto CommonValidationState: how sub states raise an entry state, how a
 * container keeps the states of all its entries, and what the delegate copy takes over.
 */
class MergedValidationStateTest {

	/** An object of the given interfaces that answers null (false, 0) and keeps attributes. */
	static Object stub(Class<?>... types) {
		// Each proxy has its own attribute map, so getAttribute returns what setAttribute stored
		// on that same stub.
		Map<Object, Object> attributes = new HashMap<>();
		return Proxy.newProxyInstance(MergedValidationStateTest.class.getClassLoader(), types, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getAttribute":
				return attributes.get(args[0]);
			case "setAttribute":
				return attributes.put(args[0], args[1]);
			// Only the default state factory gets an adapter; it hands out
			// TimestampEntryDefaultStateFactory.
			case "getAdapter":
				return args[0] == ISignatureContainerEntryDefaultStateFactory.class
						? new TimestampEntryDefaultStateFactory() : null;
			case "equals":
				// Identity equality and hash, so each stub equals only itself, as lookups by entry
				// need.
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return "stub";
			default:
				Class<?> r = method.getReturnType();
				// Only boolean and int return types get non-null defaults.
				return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
			}
		});
	}

	static ISignatureEntry signatureEntry() {
		return (ISignatureEntry) stub(ISignatureEntry.class);
	}

	@Test
	void subStatesRaiseTheEntryStateButOnlyWithErrorSeverity() {
		VSSignatureEntry state = new VSSignatureEntry(signatureEntry());
		// A state built from the entry alone starts undefined.
		assertTrue(state.isUndefined());
		state.setSignatureState(new VSSignature(null, IValidationState.STATE_VALID));
		assertTrue(state.isValid());

		VSTimestamp warning = new VSTimestamp(null, IValidationState.STATE_INVALID);
		warning.setSeverity(IValidationState.SEVERITY_WARNING);
		// The warning-severity time stamp is kept in the list but does not raise the state.
		state.addTimestampState(warning);
		assertTrue(state.isValid(), "a sub state of severity warning is not merged");

		state.addTimestampState(new VSTimestamp(null, IValidationState.STATE_UNKNOWN));
		assertTrue(state.isUnknown());
		// An invalid VSAdESLTV aspect leaves the state unknown.
		state.addAspect(ValidationAspect.with(VSAdESLTV.class, new VSAdESLTV(null, IValidationState.STATE_INVALID)));
		assertTrue(state.isUnknown(), "an aspect is a rating beside the state");

		// The invalid modification state raises the entry state to invalid.
		state.setModificationState(new VSModification(IValidationState.STATE_INVALID));
		assertTrue(state.isInvalid());
		state.increaseState(IValidationState.STATE_VALID);
		assertTrue(state.isInvalid(), "the state never gets better");
		// Both time stamp states are kept, the warning one included.
		assertEquals(2, state.getTimestampStates().size());
	}

	@Test
	void containerKeepsAllEntryStatesAndAggregatesThem() {
		ISignatureEntry signature = signatureEntry();
		ITimestampEntry timestamp = (ITimestampEntry) stub(ITimestampEntry.class, IAdapterSupport.class);
		ISignatureContainer<?> container = (ISignatureContainer<?>) stub(ISignatureContainer.class);
		VSSignatureContainer state = new VSSignatureContainer(container);

		state.addEntryState(new VSTimestampEntry(timestamp, IValidationState.STATE_VALID));
		assertTrue(state.isValid());
		VSSignatureEntry signatureState = new VSSignatureEntry(signature, IValidationState.STATE_INVALID);
		state.addEntryState(signatureState);
		// A null entry state is ignored: two states remain.
		state.addEntryState(null);

		assertTrue(state.isInvalid());
		assertEquals(2, state.getEntryStates().size());
		// Only signature entry states are listed; the time stamp entry state is left out.
		assertEquals(List.of(signatureState), state.getSignatureEntryStates());
		// The state is found by its entry, matched through the stub's identity equals.
		assertSame(signatureState, state.getSignatureEntryState(signature));
		assertSame(container, state.getSignatureContainer());
	}

	@Test
	void defaultStateHasAStatePerEntryAndIsKeptWithTheContainer() {
		ISignatureEntry signature = signatureEntry();
		ITimestampEntry timestamp = (ITimestampEntry) stub(ITimestampEntry.class, IAdapterSupport.class);
		Map<Object, Object> attributes = new HashMap<>();
		// This container answers getEntries with the two stubs and keeps attributes in a map;
		// every other method returns null.
		ISignatureContainer<?> container = (ISignatureContainer<?>) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { ISignatureContainer.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getEntries":
						return Arrays.asList(signature, timestamp);
					case "getAttribute":
						return attributes.get(args[0]);
					case "setAttribute":
						return attributes.put(args[0], args[1]);
					default:
						return null;
					}
				});

		IVSSignatureContainer state = VSSignatureContainer.getSignatureContainerState(container);
		// The second call for the same container returns the same state object.
		assertSame(state, VSSignatureContainer.getSignatureContainerState(container));
		assertEquals(2, state.getEntryStates().size());
		// States follow the order of getEntries. The time stamp stub also implements
		// IAdapterSupport, so a getAdapter call on it yields the time stamp factory.
		assertTrue(state.getEntryStates().get(1) instanceof IVSTimestampEntry);
		assertSame(signature, state.getSignatureEntryStates().get(0).getEntry());
		// The new container state is undefined: it holds entry states but nothing has been
		// validated yet.
		assertTrue(state.isUndefined());
	}

	@Test
	void delegateStateIsTakenOverForAnotherEntry() {
		ISignatureEntry delegateEntry = signatureEntry();
		VSSignatureEntry delegate = new VSSignatureEntry(delegateEntry);
		delegate.setSignatureState(new VSSignature(null, IValidationState.STATE_INVALID));
		delegate.addTimestampState(new VSTimestamp(null, IValidationState.STATE_VALID));
		delegate.setAttribute("key", "value");
		delegate.getArgs().put("arg", "1");
		delegate.addAspect(ValidationAspect.with(VSAdESLTV.class, new VSAdESLTV(null, IValidationState.STATE_VALID)));

		ISignatureEntry entry = signatureEntry();
		// Takes the new entry and copies the delegate's states, attributes and aspects.
		VSSignatureEntry state = new VSSignatureEntry(entry, delegate);

		assertSame(entry, state.getEntry());
		assertSame(entry, state.getSignatureEntry());
		// Invalid, taken over from the delegate's signature state.
		assertTrue(state.isInvalid());
		// The signature state is shared by reference, not copied.
		assertSame(delegate.getSignatureState(), state.getSignatureState());
		assertEquals(1, state.getTimestampStates().size());
		assertEquals("value", state.getAttribute("key"));
		assertEquals(1, state.getAspects().size());
		// args is a map of its own: a put on the copy leaves the delegate's value "1".
		assertNotSame(delegate.getArgs(), state.getArgs());
		state.getArgs().put("arg", "2");
		assertEquals("1", delegate.getArgs().get("arg"));
		// The delegate had no modification state, so none is taken over.
		assertNull(state.getModificationState());
	}

}
