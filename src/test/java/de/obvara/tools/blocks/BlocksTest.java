/*
 * Checks that chained IBlocks run in order, each step leaving its undo on an IStack, and that
 * unwinding runs the undos in reverse against the shared IScope. step logs its do and undo and
 * stores name-value in the scope, so its undo reads what its do wrote. When a step throws, runTry
 * unwinds the steps already done and throws a RuntimeException whose cause is the step's
 * exception. unwind goes on running undos after one throws, then rethrows that failure.
 */
package de.obvara.tools.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BlocksTest {

	private static IBlock step(List<String> log, String name) {
		return Blocks.create(scope -> {
			log.add("do " + name);
			scope.put(name, name + "-value");
			return name;
		}, scope -> log.add("undo " + scope.get(name)));
	}

	@Test
	void chainRunsInOrderAndUnwindsInReverse() {
		List<String> log = new ArrayList<>();
		// The middle block has no undo and returns null; runTry returns the last step's result,
		// "b".
		IBlock block = step(log, "a").chain(Blocks.create(scope -> null)).chain(step(log, "b"));
		IStack stack = new Stack();
		IScope scope = new State();
		assertEquals("b", block.runTry(stack, scope));
		stack.unwind(scope);
		assertEquals(List.of("do a", "do b", "undo b-value", "undo a-value"), log);
		assertTrue(stack.isEmpty());
	}

	@Test
	void failingStepUndoesTheStepsDoneAndIsThrown() {
		List<String> log = new ArrayList<>();
		// This step throws before finishing, so its own undo never runs and step c never starts.
		// Only a is undone.
		IBlock block = step(log, "a").chain(Blocks.create(scope -> {
			throw new IOException("step failed");
		}, scope -> log.add("undo failed step"))).chain(step(log, "c"));
		IStack stack = new Stack();
		RuntimeException thrown = assertThrows(RuntimeException.class, () -> block.runTry(stack, new State()));
		assertEquals("step failed", thrown.getCause().getMessage());
		assertEquals(List.of("do a", "undo a-value"), log);
		assertTrue(stack.isEmpty());
	}

	@Test
	void unwindRunsEveryUndoAndThrowsTheFirstFailure() {
		List<String> log = new ArrayList<>();
		IStack stack = new Stack();
		stack.push(scope -> log.add("first pushed"));
		stack.push(scope -> {
			throw new IllegalStateException("undo failed");
		});
		// The stack is last in, first out, so the failing undo runs first, and "first pushed" is
		// still logged afterwards.
		IllegalStateException thrown = assertThrows(IllegalStateException.class, () -> stack.unwind(new State()));
		assertEquals("undo failed", thrown.getMessage());
		assertEquals(List.of("first pushed"), log);
	}

}
