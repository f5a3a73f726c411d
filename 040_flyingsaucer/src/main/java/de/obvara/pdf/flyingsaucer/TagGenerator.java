package de.obvara.pdf.flyingsaucer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Generator for 6-letter uppercase A-Z tags.
 *
 * Tags prefix the names of subset fonts.
 */
@SuppressWarnings("UnnecessaryUnicodeEscape")
public class TagGenerator {

  /** Length of the tag. */
  private static final int TAG_LENGTH = 6;

  private AtomicInteger nextTagValue = new AtomicInteger();

  /**
   * Writes the counter in base 26 with A as zero, most significant letter first. 0 gives AAAAAA
   * and 27 gives AAAABB. Tags repeat after 26^6 values.
   */
  public String nextTag() {
    int value = nextTagValue.getAndIncrement();

    char[] tag = new char[TAG_LENGTH];
    for (int i = tag.length - 1; i >= 0; i--) {
      tag[i] = (char)('\u0041' + (value % ('\u005A' - '\u0041' + 1))); // A-Z
      value = value / ('\u005A' - '\u0041' + 1); // A-Z
    }

    return new String(tag);
  }
}
