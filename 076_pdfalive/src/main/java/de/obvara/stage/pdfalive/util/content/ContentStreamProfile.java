/*
 * Carries the result of one content-stream analysis. The constructor stores each collection
 * reference and the depth exactly as given, and the getters return those same references. There
 * are no setters, so the object stays unchanged only as long as callers leave the collections
 * alone.
 */
package de.obvara.stage.pdfalive.util.content;

import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDPattern;
import de.obvara.pdf.pd.PDPostScript;
import de.obvara.pdf.pd.PDShading;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;

import java.util.Collection;

public class ContentStreamProfile {
  private Collection<PDExtGState> extGStates;
  private Collection<PDColorSpace> colorSpaces;
  private Collection<PDPattern> patterns;
  private Collection<PDShading> shadings;
  private Collection<PDImage> images;
  private Collection<PDImage> inlineImages;
  private Collection<PDForm> forms;
  private Collection<PDPostScript> postScriptObjects;
  private Collection<FontProfile> fontProfiles;
  /**
   * Unresolved resource names, each paired with the kind of resource that was sought.
   */
  private Collection<ResourceDescriptor> missingResources;
  /**
   * Peak nesting of saved graphics states; it is 0 when the stream never saves state.
   */
  private int maxGraphicsStateStackDepth;

  /**
   * The parameter order differs from the field order, so callers must follow this signature;
   * analyze passes the fonts as a list and the rest as sets.
   */
  public ContentStreamProfile(Collection<PDExtGState> extGStates,
      Collection<PDColorSpace> colorSpaces, Collection<PDPattern> patterns,
      Collection<PDShading> shadings, Collection<PDImage> images, Collection<PDImage> inlineImages,
      Collection<PDForm> forms, Collection<PDPostScript> postScriptObjects,
      Collection<FontProfile> fontProfiles, Collection<ResourceDescriptor> missingResources,
      int maxGraphicsStateStackDepth) {
    this.extGStates = extGStates;
    this.colorSpaces = colorSpaces;
    this.patterns = patterns;
    this.shadings = shadings;
    this.images = images;
    this.inlineImages = inlineImages;
    this.forms = forms;
    this.postScriptObjects = postScriptObjects;
    this.fontProfiles = fontProfiles;
    this.missingResources = missingResources;
    this.maxGraphicsStateStackDepth = maxGraphicsStateStackDepth;
  }

  public Collection<PDColorSpace> getColorSpaces() {
    return colorSpaces;
  }

  public Collection<PDExtGState> getExtGStates() {
    return extGStates;
  }

  /**
   * Unlike the other collections, each entry here summarizes the glyph usage of one font rather
   * than being a PDF object itself.
   */
  public Collection<FontProfile> getFontProfiles() {
    return fontProfiles;
  }

  public Collection<PDForm> getForms() {
    return forms;
  }

  public Collection<PDImage> getImages() {
    return images;
  }

  public Collection<PDImage> getInlineImages() {
    return inlineImages;
  }

  public int getMaxGraphicsStateStackDepth() {
    return maxGraphicsStateStackDepth;
  }

  public Collection<ResourceDescriptor> getMissingResources() {
    return missingResources;
  }

  public Collection<PDPattern> getPatterns() {
    return patterns;
  }

  public Collection<PDPostScript> getPostScriptObjects() {
    return postScriptObjects;
  }

  public Collection<PDShading> getShadings() {
    return shadings;
  }
}
