/*
 * Exercises TagTools on AttributeMap targets. It adds named tags, collects those under a name
 * prefix as IArgs, and expands ${tags.…} references inside argument values, nested ones included.
 * It also reads visibility levels, the deprecated flag and per-tag metadata.
 */
package de.obvara.tools.tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import org.junit.jupiter.api.Test;

class TagToolsTest {

	@Test
	void tagsOfAnObjectAsArgs() {
		AttributeMap document = new AttributeMap();
		TagTools.addTag(document, "args.reason", "old");
		// A second addTag with the same name replaces the value, so reason ends up "Approved".
		TagTools.addTag(document, "args.reason", "Approved");
		TagTools.addTag(document, "args.", "empty name");
		TagTools.addTag(document, "other", "x");
		// toArgs strips the prefix. It drops the tag whose name is only the prefix as well as
		// "other", which lacks the prefix, so one entry remains.
		IArgs args = TagTools.toArgs(document, "args.");
		assertEquals(1, args.size());
		assertEquals("Approved", args.get("reason"));
		assertEquals(0, TagTools.toArgs(new AttributeMap(), "args.").size());
		// A plain String cannot carry tags, so addTag refuses it with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> TagTools.addTag("text", "k", "v"));

		IArgs nested = Args.createNamed("location", "${tags.other}");
		Args spec = Args.createNamed("text", "by ${tags.args.reason}, ${tags.unknown}", "nested", nested);
		// expandArgs rewrites spec in place, including the nested IArgs. A reference to a tag that
		// does not exist is left exactly as written.
		TagTools.expandArgs(document, spec);
		assertEquals("by Approved, ${tags.unknown}", spec.get("text"));
		assertEquals("x", nested.get("location"));
	}

	@Test
	void visibilityAndDeprecation() {
		AttributeMap factory = new AttributeMap();
		// With neither attribute set, a factory counts as visible at "basic" and as not
		// deprecated.
		assertTrue(TagVisible.isVisibleAt(factory, "basic"));
		assertFalse(TagDeprecated.isDeprecated(factory));
		// visible holds a comma-separated list of levels: "basic" is not listed, so the factory is
		// hidden there, while "admin" is shown. deprecated accepts both the text "false" and a
		// Boolean.
		factory.setAttribute("visible", "expert, admin");
		factory.setAttribute("deprecated", "false");
		assertFalse(TagVisible.isVisibleAt(factory, "basic"));
		assertTrue(TagVisible.isVisibleAt(factory, "admin"));
		assertFalse(TagDeprecated.isDeprecated(factory));
		factory.setAttribute("deprecated", Boolean.TRUE);
		assertTrue(TagDeprecated.isDeprecated(factory));

		Tag tag = new Tag("annot.sig", "{}");
		tag.setMeta("page", 2);
		// getTagMeta returns the stored meta value, or the given default when the key is missing.
		// getTagValue with a null target returns its default.
		assertEquals(2, TagTools.getTagMeta(tag, "page", null));
		assertEquals("d", TagTools.getTagMeta(tag, "size", "d"));
		assertNull(TagTools.getTagValue(null, "k", null));
	}
}
