/*
 * Checks the three ways a Notice gets its text: from a bundle key, from a message pattern with
 * arguments, or as the pattern unchanged when there are no arguments. A bundle name with no file
 * makes the bundle fall back to the key with its arguments in brackets.
 */
package de.obvara.tools.notice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.obvara.tools.message.MessageBundle;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class NoticeTest {

	@Test
	void textComesFromBundlePatternOrMessage() {
		MessageBundle bundle = new MessageBundle("test.g5.none", null);
		Notice fromBundle = new Notice(bundle, 30, false, "application.failed", "card");
		assertEquals("application.failed [card]", fromBundle.getString());
		assertEquals(30, fromBundle.getSeverity());
		assertEquals(Notice.DEFAULT_SEVERITY, new Notice(bundle, "x").getSeverity());

		IOException e = new IOException("io");
		// The IOException among the arguments becomes the notice's throwable. The doubled quotes
		// in the pattern come out as single quotes around 'app'.
		Notice fromPattern = new Notice(30, false, "application.failed", "error creating ''{0}''",
				new Object[] { "app", e });
		assertEquals("error creating 'app'", fromPattern.getString());
		assertSame(e, fromPattern.getThrowable());

		// With null arguments the pattern is not formatted, so "{0}" stays as written.
		assertEquals("plain {0}", new Notice(10, "plain {0}", null).getString());
	}

}
