/*
 * Reads a WidgetDefinition tree from JSON with a Jackson ObjectMapper that has WidgetModule
 * registered. It checks labels, icon names, parent links and paths, then writes the tree out and
 * reads it back.
 */
package de.obvara.widget.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.widget.model.IWidgetDefinition;
import de.obvara.widget.model.WidgetDefinition;

/**
 * Widget definitions are read from and written to JSON.
 */
class WidgetModuleTest {

	@Test
	void widgetDefinitionRoundTrip() throws Exception {
		ObjectMapper mapper = new ObjectMapper().registerModule(new WidgetModule());
		// "icon" in the JSON is read by getIconName, and the second child "close" has only an id.
		String json = "{\"id\":\"menu\",\"type\":\"menu\",\"label\":\"Menu\",\"style\":\"bar\","
				+ "\"children\":[{\"id\":\"open\",\"label\":\"Open\",\"icon\":\"icons/open\"},{\"id\":\"close\"}]}";
		WidgetDefinition menu = mapper.readValue(json, WidgetDefinition.class);
		assertEquals("menu", menu.getId());
		assertEquals("Menu", menu.getLabel());
		assertEquals(2, menu.getChildren().size());
		IWidgetDefinition open = menu.getChildren().get(0);
		assertEquals("Open", open.getLabel());
		assertEquals("icons/open", open.getIconName());
		// Reading links each child to the parent object, and the child's path joins the parent's
		// id and its own.
		assertSame(menu, open.getParent());
		assertEquals("menu/open", open.getPath());
		// without label the id is shown
		assertEquals("close", menu.getChildren().get(1).getLabel());

		// The second read starts from the written JSON, so style, icon and children must all
		// survive writing.
		WidgetDefinition again = mapper.readValue(mapper.writeValueAsString(menu), WidgetDefinition.class);
		assertEquals("bar", again.getStyle());
		assertEquals("icons/open", again.getChildren().get(0).getIconName());
		assertEquals(2, again.getChildren().size());
	}
}
