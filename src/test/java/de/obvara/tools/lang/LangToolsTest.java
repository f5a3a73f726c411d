/*
 * Checks two helpers. LangTools.copyDeep returns a map equal to the source but with its own list
 * and its own map inside the named Args. CallableAdapter, once run, hands back the call's value
 * from getResultUnchecked or raises the exception the call threw.
 */
package de.obvara.tools.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LangToolsTest {

	@Test
	void copyDeepCopiesContainersButNotValues() {
		List<Object> list = new ArrayList<>(List.of("a"));
		Map<String, Object> map = new HashMap<>(Map.of("list", list, "args", Args.createNamed("m", Map.of("k", "v"))));
		Map<String, Object> copy = LangTools.copyDeep(map);
		assertEquals(map, copy);
		assertNotSame(list, copy.get("list"));
		// Adding to the source list after copying must not reach the copy, which shows the list
		// was copied and not shared.
		list.add("b");
		assertEquals(List.of("a"), copy.get("list"));
		// The map held under m inside the Args is a distinct object in the copy, so the deep copy
		// also goes into Args values.
		assertNotSame(((IArgs) map.get("args")).get("m"), ((IArgs) copy.get("args")).get("m"));
	}

	@Test
	void callableAdapterKeepsResultOrFailure() {
		CallableAdapter<String> ok = new CallableAdapter<String>() {
			@Override
			public String call() {
				return "done";
			}
		};
		ok.run();
		assertEquals("done", ok.getResultUnchecked());
		CallableAdapter<String> failing = new CallableAdapter<String>() {
			@Override
			public String call() {
				throw new IllegalStateException("boom");
			}
		};
		failing.run();
		// The IllegalStateException thrown inside call does not escape run; it comes out again,
		// with the same type, when the result is read.
		assertThrows(IllegalStateException.class, failing::getResultUnchecked);
	}
}
