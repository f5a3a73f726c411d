/*
 * Tests Zone. A zone is forked from a parent using a ZoneSpec, then entered and left, with onEnter
 * and onLeave hooks that receive a scope. The current zone is set by enter and restored by leave.
 * Zone.wrap runs a callback inside a zone, also from pool threads. recording builds a zone whose
 * hooks log to a shared list, so the tests can check the order in which hooks run.
 */
package de.obvara.tools.zones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.blocks.IScope;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class ZoneTest {

	/**
	 * onEnter stores the name in the scope and onLeave reads it back, which works only if both
	 * hooks of one enter/leave pair see the same scope.
	 */
	private static IZone recording(IZone parent, String name, List<String> log) {
		ZoneSpec spec = ZoneSpec.with(name);
		spec.setOnEnter(scope -> {
			scope.put("name", name);
			log.add("enter " + name);
		});
		spec.setOnLeave(scope -> log.add("leave " + scope.get("name")));
		return parent.fork(spec);
	}

	@Test
	void enterAndLeaveNestAndRestoreTheCurrentZone() {
		List<String> log = new ArrayList<>();
		IZone outer = recording(Zone.getRoot(), "outer", log);
		IZone inner = recording(outer, "inner", log);
		// Forking does not enter the zone, so the current zone stays the root until enter.
		assertSame(Zone.getRoot(), Zone.getCurrent());
		outer.enter();
		assertSame(outer, Zone.getCurrent());
		inner.enter();
		assertSame(inner, Zone.getCurrent());
		assertSame(outer, inner.getParent());
		inner.leave();
		assertSame(outer, Zone.getCurrent());
		outer.leave();
		assertSame(Zone.getRoot(), Zone.getCurrent());
		assertEquals(List.of("enter outer", "enter inner", "leave inner", "leave outer"), log);
	}

	@Test
	void leaveWithoutEnterIsIgnored() {
		List<String> log = new ArrayList<>();
		IZone zone = recording(Zone.getRoot(), "zone", log);
		// leave on a zone that was never entered changes nothing and runs no hook.
		zone.leave();
		assertSame(Zone.getRoot(), Zone.getCurrent());
		assertEquals(List.of(), log);
	}

	@Test
	void failingEnterHookUndoesTheEnter() {
		ZoneSpec spec = ZoneSpec.with("failing");
		spec.setOnEnter(scope -> {
			throw new IllegalStateException("no");
		});
		IZone zone = Zone.getRoot().fork(spec);
		// An exception from onEnter reaches the caller, and the current zone is back at the root.
		assertThrows(IllegalStateException.class, zone::enter);
		assertSame(Zone.getRoot(), Zone.getCurrent());
	}

	@Test
	void wrappedCallbacksRunInsideTheZoneOnAnyThread() throws Exception {
		List<String> log = new ArrayList<>();
		IZone zone = recording(Zone.getRoot(), "flow", log);
		// wrap enters the zone before each call and leaves it afterwards. That is why the log
		// holds enter, ack and leave for the consumer, then enter and leave for the supplier.
		Consumer<String> consumer = Zone.wrap(zone, value -> log.add(value + " in " + Zone.getCurrent().getName()));
		// The callback runs on a pool thread. get waits for it, so the log is complete before it
		// is compared.
		CompletableFuture.runAsync(() -> consumer.accept("ack")).get();
		String result = CompletableFuture.supplyAsync(() -> {
			try {
				return Zone.wrap(zone, () -> Zone.getCurrent().getName()).get();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).get();
		assertEquals("flow", result);
		assertEquals(List.of("enter flow", "ack in flow", "leave flow", "enter flow", "leave flow"), log);
		// a failing callback still leaves the zone
		Runnable failing = Zone.wrap(zone, (Runnable) () -> {
			throw new IllegalArgumentException();
		});
		// The exception passes through wrap unchanged, and the zone has still been left
		// afterwards.
		assertThrows(IllegalArgumentException.class, failing::run);
		assertSame(Zone.getRoot(), Zone.getCurrent());
	}

	@Test
	void eachEnterGetsItsOwnActivation() {
		List<IScope> scopes = new ArrayList<>();
		ZoneSpec spec = ZoneSpec.with("reentrant");
		spec.setOnEnter(scopes::add);
		spec.setOnLeave(scopes::add);
		IZone zone = Zone.getRoot().fork(spec);
		// Entering the same zone twice gives two scopes: scope 0 for the outer enter and scope 1
		// for the inner one. Leaves come in reverse order, so the first leave gets scope 1 and the
		// last gets scope 0.
		zone.enter();
		zone.enter();
		zone.leave();
		zone.leave();
		assertEquals(4, scopes.size());
		assertSame(scopes.get(1), scopes.get(2));
		assertSame(scopes.get(0), scopes.get(3));
	}

}
