/*
 * Checks that WidgetExpander.process moves each widget that names a registered parent into that
 * parent and removes it from the top-level list. Widgets naming an unknown parent, or themselves,
 * stay in place.
 */
package de.obvara.widget.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.obvara.widget.model.WidgetDefinition;

class WidgetExpanderTest {

	@Test
	void widgetsMoveIntoTheParentTheyName() {
		// The child "center" of toolbar registers the name "toolbar.center", which sign refers to
		// as its parent.
		WidgetDefinition toolbar = WidgetDefinition.builder().id("toolbar").child("center").registerName("toolbar.center").end().build();
		WidgetDefinition sign = WidgetDefinition.builder().id("sign").parentName("toolbar.center").build();
		WidgetDefinition orphan = WidgetDefinition.builder().id("orphan").parentName("nowhere").build();
		WidgetDefinition self = WidgetDefinition.builder().id("self").parentName("self").build();
		List<WidgetDefinition> widgets = new ArrayList<>(List.of(toolbar, sign, orphan, self));
		WidgetExpander.process(widgets);
		// Only sign leaves the list; the other widgets keep their order.
		assertEquals(List.of(toolbar, orphan, self), widgets);
		// sign lands under the center child, not under toolbar itself, and its path is the
		// registered name plus its id.
		assertSame(sign, toolbar.getChildren().get(0).getChildren().get(0));
		assertEquals("toolbar.center/sign", sign.getPath());
	}
}
