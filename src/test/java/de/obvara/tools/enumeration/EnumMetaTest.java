/*
 * Checks EnumItem registration. Each constant created in a subclass registers under its id with
 * that class's EnumMeta, which keeps items in creation order, looks them up by exact id and
 * supplies a default. Color creates one item before its META field and still lists it, and Size
 * shows that a second item with an existing id is refused. The last test covers the shared
 * alignment and resize enumerations.
 */
package de.obvara.tools.enumeration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.enumeration.common.EnumAlignment;
import de.obvara.tools.enumeration.common.EnumResize;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.functor.Args;

import org.junit.jupiter.api.Test;

class EnumMetaTest {

	static class Color extends EnumItem {
		// created before META, like EnumConnectionType
		static final Color RED = new Color("red", "Rot");

		/**
		 * RED already exists when getMeta runs, yet it still appears in getItems, so registration
		 * does not depend on META being assigned first.
		 */
		static final EnumMeta<Color> META = getMeta(Color.class);

		static final Color GREEN = new Color("green", null);

		static final Color BLUE = new Color("blue", "Blau");

		static {
			// Marks BLUE as default; without this the first item, RED, would be the default, as
			// Size shows.
			BLUE.setDefault();
		}

		Color(String id, String label) {
			super(id, label);
		}
	}

	static class Size extends EnumItem {
		static final EnumMeta<Size> META = getMeta(Size.class);

		static final Size S = new Size("s");

		static final Size M = new Size("m");

		Size(String id) {
			super(id);
		}
	}

	@Test
	void lookupAndDefaults() {
		assertSame(Color.META, EnumItem.getMeta(Color.class));
		assertArrayEquals(new Color[] { Color.RED, Color.GREEN, Color.BLUE }, Color.META.getItems());
		assertSame(Color.GREEN, Color.META.getItem("green"));
		// Lookup is case-sensitive and null-tolerant: "Green" and null both give null.
		assertNull(Color.META.getItem("Green"));
		assertNull(Color.META.getItem(null));
		assertSame(Color.BLUE, Color.META.getDefault());
		// An unknown id falls back to the default, while a known id returns its own item.
		assertSame(Color.BLUE, Color.META.getItemOrDefault("purple"));
		assertSame(Color.RED, Color.META.getItemOrDefault("red"));
		assertTrue(Color.BLUE.isDefault());
		// without setDefault the first item is the default
		assertSame(Size.S, Size.META.getDefault());
		// labels fall back to the id
		assertEquals("Rot", Color.RED.getLabel());
		assertEquals("green", Color.GREEN.getLabel());
	}

	@Test
	void duplicateIdIsRejected() {
		// A third Size with the existing id "m" throws, and the failed constructor leaves the item
		// list unchanged.
		assertThrows(IllegalArgumentException.class, () -> new Size("m"));
		assertArrayEquals(new Size[] { Size.S, Size.M }, Size.META.getItems());
	}

	@Test
	void commonEnumerations() {
		// createNamed pairs keys with values: h=RIGHT, v=center, w=middle.
		Args args = Args.createNamed("h", "RIGHT", "v", "center", "w", "middle");
		// RIGHT reads as END and center as CENTER; middle, which matches no item, and the absent
		// key both give the default passed in.
		assertSame(EnumAlignment.END, EnumAlignment.createFromArgs(args, "h", EnumAlignment.START));
		assertSame(EnumAlignment.CENTER, EnumAlignment.createFromArgs(args, "v", EnumAlignment.START));
		assertSame(EnumAlignment.START, EnumAlignment.createFromArgs(args, "w", EnumAlignment.START));
		assertSame(EnumAlignment.END, EnumAlignment.createFromArgs(args, "absent", EnumAlignment.END));
		assertEquals(50, EnumAlignment.CENTER.getWeight());

		// Each scale-when mode maps to exactly one resize mode: ALWAYS to FILL, which both grows
		// and shrinks, TOOBIG to SHRINK, TOOSMALL to GROW, USER to NEVER.
		assertSame(EnumResize.FILL, EnumScaleWhen.ALWAYS.toResize());
		assertSame(EnumResize.SHRINK, EnumScaleWhen.TOOBIG.toResize());
		assertSame(EnumResize.GROW, EnumScaleWhen.TOOSMALL.toResize());
		assertSame(EnumResize.NEVER, EnumScaleWhen.USER.toResize());
		assertTrue(EnumResize.FILL.isGrow() && EnumResize.FILL.isShrink());
		assertTrue(!EnumResize.GROW.isShrink() && !EnumResize.SHRINK.isGrow());
	}
}
