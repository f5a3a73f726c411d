package de.obvara.pdf.flyingsaucer;

import de.obvara.cwt.font.IFont;
import de.obvara.cwt.font.IFontProgram;
import de.obvara.cwt.font.truetype.TTException;
import de.obvara.cwt.font.truetype.TTFont;
import de.obvara.cwt.font.truetype.TTFontSerializer;
import de.obvara.cwt.font.truetype.TTFontSubsetter;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.font.CIDFont;
import de.obvara.pdf.font.CIDWidthMap;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontDescriptorEmbedded;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.font.PDGlyphs;
import de.obvara.pdf.font.ToUnicodeCreator;
import de.obvara.pdf.platform.cwt.font.IPlatformFont;
import de.obvara.pdf.platform.cwt.font.IPlatformGlyphs;
import de.obvara.pdf.platform.cwt.font.PlatformFontException;
import de.obvara.pdf.platform.cwt.font.PlatformFontFactory;
import de.obvara.pdf.platform.cwt.font.PlatformFontTools;
import de.obvara.tools.locator.ILocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Type2CID-keyed font handler.
 *
 * This handler encodes text as two-byte GIDs.
 *
 * It also creates ToUnicode and embeds subsets of TrueType fonts.
 */
public class Type2CIDFontBuilder implements FontBuilder {

  /**
   * Generator for TrueType-compliant tags (6 uppercase letters).
   */
  private TagGenerator tags;

  /**
   * Original font.
   */
  private PDFontType0 pdFont;

  /**
   * Descendant CID font the handler works on.
   */
  private CIDFont cidFont;

  /**
   * Width map of the CID font.
   */
  private CIDWidthMap cidWidthMap;

  /**
   * Platform font corresponding to the font.
   */
  private IPlatformFont platformFont;

  /**
   * Mapping of characters to their glyphs (new GIDs).
   *
   * At the beginning, only the <code>.notdef</code> glyph is mapped.
   */
  private Map<Integer, Integer> characterToGid =
      new HashMap<>(Map.of(0x00, 0x00));

  /**
   * Mapping of old GIDs to new GIDs.
   *
   * At the beginning, only the <code>.notdef</code> glyph is mapped.
   */
  private Map<Integer, Integer> oldToNewGid =
      new LinkedHashMap<>(Map.of(0x00, 0x00));

  /**
   * Create a new handler for the font.
   *
   * @param tags
   *          Tag generator for TrueType-compliant tags.
   * @param pdFont
   *          font to create the handler for.
   */
  public Type2CIDFontBuilder(TagGenerator tags, PDFontType0 pdFont) {
    // Fails with JPodException when no platform font can be created for the font. The descendant
    // font must exist.
    this.tags = tags;
    this.pdFont = pdFont;

    this.cidFont = pdFont.getDescendantFont();
    this.cidWidthMap = cidFont.getCIDWidthMap();
    // A width map is created and attached when absent, so widths recorded for new GIDs end up in
    // the font.
    if (cidWidthMap == null) {
      this.cidWidthMap = (CIDWidthMap) CIDWidthMap.META.createNew();
      this.cidFont.setCIDWidthMap(cidWidthMap);
    }

    try {
      this.platformFont = PlatformFontFactory.get().createPlatformFont(pdFont);
    } catch (PlatformFontException exception) {
      throw new JPodException("Invalid or missing font file: " + pdFont,
          exception);
    }
  }

  @Override
  public float getTextWidth(String text) {
    // Measuring prepares the characters, so they are mapped and subset even if never drawn.
    byte[] textBytes = prepareText(text);
    return PDFontTools.getGlyphWidthEncoded(pdFont, textBytes, 0,
        textBytes.length);
  }

  /**
   * Prepare string to render by encoding characters as GIDs.
   *
   * This method uses the new GIDs, not the ones from the original font. The
   * subset is built for all prepared characters at the end.
   *
   * @param text
   *          text to encode.
   * @return prepared text.
   */
  @Override
  public byte[] prepareText(String text) {
    int length = text.length();
    // Two bytes per UTF-16 unit. Surrogate pairs are looked up as two separate units. New GIDs
    // must stay below 65536 to fit.
    byte[] preparedText = new byte[length * 2];

    for (int i = 0; i < length; i++) {
      int character = text.charAt(i);
      // Null stands for <.notdef> glyph, which is preset in the maps
      int gid = characterToGid.computeIfAbsent(character, this::prepareCharacter);

      // Copy GID as two bytes in big-endian order
      preparedText[2 * i] = (byte) ((gid >> 8) & 0xff);
      // For example, GID 0x012C becomes the bytes 0x01, 0x2C.
      preparedText[2 * i + 1] = (byte) (gid & 0xff);
    }

    return preparedText;
  }

  /**
   * Prepare a character.
   *
   * This method adds the character to {@link #characterToGid} and maps its
   * glyph (assigns a new GID to it).
   *
   * Widths of the glyphs are saved to {@link #cidWidthMap} based on original
   * glyph definitions themselves and copied to the new GIDs so that they are
   * properly subset later down the line.
   *
   * @param character
   *          character to prepare.
   * @return new GID for the glyph of the character.
   */
  private int prepareCharacter(int character) {
    // Get the old GID
    int oldGid = platformFont.getCharIndex((char) character);
    // New GIDs are handed out densely in first-use order. The next one is the current map size.
    // .notdef holds 0, so the first real glyph gets 1. Characters sharing an old glyph share a new
    // GID.
    boolean newGlyph = !oldToNewGid.containsKey(oldGid);
    int newGid = oldToNewGid.computeIfAbsent(oldGid, ignored -> oldToNewGid.size());

    // If the glyph has just been assigned a new GID, its width has not been added yet
    if (newGlyph) {
      // The width comes from the glyph at the old GID and is stored under the new GID.
      PDGlyphs oldPdGlyph = pdFont.getGlyphsEncoded(oldGid);

      // Calculate the old width
      try {
        IPlatformGlyphs oldPlatformGlyph = platformFont.createPlatformGlyphs(oldPdGlyph);
        cidWidthMap.addWidth(newGid, oldPlatformGlyph.getWidth());
      } catch (PlatformFontException exception) {
        throw new JPodException(
                String.format("Failed to prepare text for rendering (character %d): %s", character,
                        pdFont), exception);
      }

      // Force copying width to the new GID
      PDGlyphs newPdGlyph = pdFont.getGlyphsEncoded(newGid);
      newPdGlyph.reset();
    }

    return newGid;
  }

  @Override
  public void postProcess() {
    // Characters prepared after this call are missing from both the ToUnicode map and the subset.
    initializeToUnicode();
    embedFontFile();
  }

  /**
   * Create and set a ToUnicode CMap.
   */
  private void initializeToUnicode() {
    // Reverse mapping from new GID to character
    Map<Integer, Integer> cidToUnicode =
        characterToGid.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey, (oldKey, newKey) -> oldKey));

    // Create a ToUnicode CMap
    COSStream cmap = new ToUnicodeCreator().createCMap(cidToUnicode);
    pdFont.setToUnicode(null);
    pdFont.cosSetField(PDFont.DK_ToUnicode, cmap);
  }

  /**
   * Create a subset of the font and embed it to the font in PDF.
   */
  private void embedFontFile() {
    IFont cwtFont = PlatformFontTools.getCWTFont(pdFont);
    Objects.requireNonNull(cwtFont, "Font data not found");

    IFontProgram fontProgram = cwtFont.getFontProgram();
    Objects.requireNonNull(fontProgram, "Missing font program");

    // The subset is read from the font file behind the original font program.
    ILocator locator = cwtFont.getFontProgram().getLocator();

    // Open TrueType font file
    TTFont ttFont;
    try {
      ttFont = TTFont.createFromLocator(locator);
    } catch (IOException | TTException exception) {
      throw new JPodException("Failed to read TrueType font: " + locator,
          exception);
    }

    byte[] fontFile;
    // prepareText writes positions in this insertion order as codes. The subset's glyphs must
    // therefore end up numbered in the same order.
    try {
      // Create a new font using the subsetter
      TTFont subsettedTTFont =
          TTFontSubsetter
              .builder(ttFont)

              // Restrict subset
              .withGids(oldToNewGid.keySet())

              // Build the subset
              .build().createSubset();

      // Serialize font to a byte array
      fontFile = toBytes(subsettedTTFont);
    } catch (IOException | TTException exception) {
      throw new JPodException("Failed to subset font: " + pdFont, exception);
    }

    // Generate a new font name with tag
    String fontName = tags.nextTag() + "+" + cwtFont.getFontNamePostScript();
    // Set the subset font name to the font
    pdFont.setBaseFont(fontName);
    // The Type0 font, its descendant and the descriptor all carry the same tagged name, such as
    // AAAAAA+ followed by the PostScript name.
    cidFont.setBaseFont(fontName);

    // Embed the subset
    PDFontDescriptorEmbedded fontDescriptor =
        (PDFontDescriptorEmbedded) pdFont.getFontDescriptor();
    fontDescriptor.setFontName(fontName);
    // Assumes the descriptor is an embedded one. FontFile2 holds TrueType data.
    fontDescriptor.setFontFile2(fontFile);
  }

  /**
   * Serialize a TrueType font to a byte array.
   *
   * @param ttFont
   *          Font to serialize.
   * @return Byte array representing the serialized font.
   * @throws IOException
   *           Font cannot be serialized.
   */
  private byte[] toBytes(TTFont ttFont) throws IOException {
    try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
      new TTFontSerializer().write(output, ttFont);
      return output.toByteArray();
    }
  }

  @Override
  public String toString() {
    return String.format("%s(font=%s)", this.getClass().getSimpleName(),
        pdFont);
  }
}
