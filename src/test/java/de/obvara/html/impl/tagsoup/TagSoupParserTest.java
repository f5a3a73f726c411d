/*
 * Feeds malformed HTML to TagSoupParser and records each handler callback as a string to check
 * that the events come out balanced. Open tags are closed, names are lower-cased, attribute lookup
 * ignores case, and break tags are flagged. An exception thrown from the handler must reach the
 * caller as the very same object.
 */
package de.obvara.html.impl.tagsoup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.html.IHtmlHandler;
import de.obvara.html.IHtmlTag;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Malformed HTML reaches the handler as balanced tags.
 */
class TagSoupParserTest {

	/**
	 * Records "doc" and "end-doc", each tag name with "@" and its align value and a trailing "!"
	 * for break tags, "/name" for each end, and text in quotes.
	 */
	static class Recorder implements IHtmlHandler {
		final List<String> events = new ArrayList<>();

		public void endDocument() {
			events.add("end-doc");
		}

		public void endTag(String name) {
			events.add("/" + name);
		}

		public void startDocument() {
			events.add("doc");
		}

		public void startTag(IHtmlTag tag) {
			// Asks for "align" but reads "ALIGN", so the value only appears if attribute names
			// match regardless of case.
			events.add(tag.getName() + (tag.getAttribute("align") == null ? "" : "@" + tag.getAttribute("ALIGN"))
					+ (tag.isBreak() ? "!" : ""));
		}

		public void text(char[] data, int start, int length) {
			events.add("'" + new String(data, start, length) + "'");
		}
	}

	@Test
	void unclosedTagsAreClosedAndNamesLowerCased() throws Exception {
		Recorder recorder = new Recorder();
		new TagSoupParser(recorder).parse(new StringReader("<P ALIGN=center>one<BR>two<p>three"));
		List<String> events = recorder.events;
		assertEquals("doc", events.get(0));
		assertEquals("end-doc", events.get(events.size() - 1));
		// p carries the "!" flag as well as br, so isBreak is true for paragraphs too.
		assertTrue(events.indexOf("p@center!") < events.indexOf("'one'"));
		// br has no content, so its end event comes before the following text.
		assertTrue(events.indexOf("br!") < events.indexOf("/br"));
		assertTrue(events.indexOf("/br") < events.indexOf("'two'"));
		// the first p is closed before the second opens
		int firstEnd = events.indexOf("/p");
		assertTrue(firstEnd > events.indexOf("'two'") && firstEnd < events.lastIndexOf("p!"));
		// Counts every start event except the document markers; equal counts mean each opened tag
		// got an end event.
		long starts = events.stream().filter(e -> !e.startsWith("/") && !e.startsWith("'") && !e.contains("doc"))
				.count();
		long ends = events.stream().filter(e -> e.startsWith("/")).count();
		assertEquals(starts, ends);
	}

	@Test
	void handlerExceptionsPassThroughUnchanged() {
		IllegalStateException failure = new IllegalStateException("stop");
		Recorder recorder = new Recorder() {
			@Override
			public void startTag(IHtmlTag tag) {
				throw failure;
			}
		};
		IllegalStateException thrown = assertThrows(IllegalStateException.class,
				() -> new TagSoupParser(recorder).parse(new StringReader("<b>x</b>")));
		// assertSame shows the exception was neither wrapped nor replaced.
		assertSame(failure, thrown);
	}
}
