/*
 * Checks the stream helpers. LogInputStream copies each byte it reads into a log stream, and
 * ConcatInputStream reads its inputs one after another. copyStream closes the input or output only
 * when its flag says so, toString decodes with the named charset, and close accepts null.
 */
package de.obvara.tools.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class StreamToolsTest {

	@Test
	void logAndConcatReplayWhatWasRead() throws IOException {
		InputStream in = new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, 5 });
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		LogInputStream logIn = new LogInputStream(in, log);
		byte[] two = new byte[2];
		assertEquals(2, logIn.read(two));
		// Only the two bytes read so far are in the log.
		assertArrayEquals(new byte[] { 1, 2 }, log.toByteArray());

		ConcatInputStream all = new ConcatInputStream();
		all.addInput(new ByteArrayInputStream(log.toByteArray()));
		all.addInput(in);
		// The log's two bytes followed by the rest of "in" give all five bytes, so the earlier
		// read took exactly two bytes from "in".
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, StreamTools.toByteArray(all));
	}

	@Test
	void copyClosesOnlyWhatIsAsked() throws IOException {
		boolean[] closed = new boolean[2];
		// close only sets a flag, so the test can see which streams were closed.
		InputStream in = new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8)) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			@Override
			public void close() {
				closed[1] = true;
			}
		};
		// The input's flag is false and the output's is true, so only the output gets closed.
		StreamTools.copyStream(in, false, out, true);
		assertArrayEquals(new boolean[] { false, true }, closed);
		assertEquals("abc", out.toString(StandardCharsets.UTF_8));
		// The named charset is used, so the two-byte UTF-8 sequence becomes a single character.
		assertEquals("\u00e4", StreamTools.toString(new ByteArrayInputStream(new byte[] { (byte) 0xc3, (byte) 0xa4 }), "UTF-8"));
		// Closing null does nothing and throws nothing.
		StreamTools.close(null);
		assertTrue(closed[1]);
	}

}
