/*
 * Checks helpers that walk exception cause chains. unwrap strips wrapper types down to the first
 * real cause, wrap and wrapTyped tunnel exceptions through unchecked code, and unwrapTyped and
 * getCause turn a cause into a requested checked type while rethrowing unchecked ones. Further
 * tests cover cancellation and type search in a chain, message and code extraction, and forEach,
 * which runs every element before throwing the first failure with the later ones suppressed.
 */
package de.obvara.tools.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

class ExceptionToolsTest {

	@Test
	void unwrapStripsOnlyWrappers() {
		IOException io = new IOException("disk");
		// Four wrappers deep; unwrap must peel all of them to reach io.
		Throwable wrapped = new CompletionException(new ExecutionException(
				new InvocationTargetException(new TunnelingException(io))));
		assertSame(io, ExceptionTools.unwrap(wrapped));
		// IllegalStateException is not a wrapper, so unwrap stops there even though it has a
		// cause.
		IllegalStateException plain = new IllegalStateException("x", io);
		assertSame(plain, ExceptionTools.unwrap(plain));
		// wrap tunnels a checked exception that unwrap gives back as the same instance, and
		// returns an unchecked exception unchanged.
		assertSame(io, ExceptionTools.unwrap(ExceptionTools.wrap(io)));
		assertSame(plain, ExceptionTools.wrap(plain));
	}

	@Test
	void typedExceptionsTravelAndAreCreated() {
		// wrapTyped lets an IllegalStateException travel as an IOException; unwrapTypedFromChain
		// finds it under an extra RuntimeException and yields an IOException with the message
		// "bad".
		RuntimeException tunnel = ExceptionTools.wrapTyped(new IllegalStateException("bad"),
				IOException.class);
		IOException io = ExceptionTools.unwrapTypedFromChain(new RuntimeException(tunnel), IOException.class);
		assertEquals("bad", io.getMessage());

		// A checked cause that is not an IOException is turned into a new IOException with the
		// same message.
		IOException created = ExceptionTools.unwrapTyped(new ExecutionException(new Exception("checked")),
				IOException.class);
		assertEquals("checked", created.getMessage());

		// An unchecked cause is rethrown as the same instance instead of being converted.
		IllegalStateException unchecked = new IllegalStateException("bug");
		assertSame(unchecked, assertThrows(IllegalStateException.class,
				() -> ExceptionTools.unwrapTyped(new ExecutionException(unchecked), IOException.class)));

		// With a factory, getCause builds the result through it, so the message "made" comes from
		// the factory, not from the cause.
		IOException viaFactory = ExceptionTools.getCause(new ExecutionException(new Exception("e")),
				IOException.class, c -> new IOException("made", c));
		assertEquals("made", viaFactory.getMessage());
	}

	@Test
	void chainQueriesAndMessages() {
		// isCancellation searches the cause chain for a CancellationException.
		assertTrue(ExceptionTools.isCancellation(new RuntimeException(new CancellationException())));
		assertFalse(ExceptionTools.isCancellation(new RuntimeException("x")));
		assertTrue(ExceptionTools.isInChain(new RuntimeException(new IOException()), IOException.class));

		// A null message falls back to the cause's message; with no message at all, the simple
		// class name is used, past the TunnelingException wrapper.
		assertEquals("inner", ExceptionTools.getMessage(new RuntimeException(null, new IOException("inner"))));
		assertEquals("IOException", ExceptionTools.getMessage(new TunnelingException(new IOException())));
		// getCode takes the code of an EncodedException found in the chain, else the simple class
		// name.
		assertEquals("E42", ExceptionTools.getCode(new RuntimeException(new EncodedException("E42", "m"))));
		assertEquals("IOException", ExceptionTools.getCode(new IOException()));
		// getMessageShort keeps only the text before the first line break.
		assertEquals("line", ExceptionTools.getMessageShort(new IOException("line\nmore")));
	}

	@Test
	void forEachRunsAllThenThrowsFirst() {
		List<Integer> done = new ArrayList<>();
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> ExceptionTools.forEach(List.of(1, 2, 3), i -> {
					done.add(i);
					if (i != 2) {
						throw new RuntimeException("fail " + i);
					}
				}));
		assertEquals(List.of(1, 2, 3), done);
		// The first failure is thrown and the later failure is attached to it as suppressed.
		assertEquals("fail 1", e.getMessage());
		assertEquals("fail 3", e.getSuppressed()[0].getMessage());
	}

}
