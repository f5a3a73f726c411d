/*
 * Profiles a single content stream by running it through an interpreter whose device records what
 * the stream uses instead of drawing it. analyze wires the provider into a Device and hands that
 * device to a StrictCSDeviceBasedInterpreter. The interpreter uses a handler that swallows errors
 * and warnings, and it processes the provider's stream against the provider's resources. analyze
 * then packs the device's gathered sets, per-font glyph usage and deepest save-state nesting into
 * a ContentStreamProfile. The device's collections are hash-based, so a resource used many times
 * is recorded once.
 */
package de.obvara.stage.pdfalive.util.content;

import de.obvara.pdf.content.IContentStreamProvider;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDGlyphs;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDPattern;
import de.obvara.pdf.pd.PDPostScript;
import de.obvara.pdf.pd.PDShading;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ContentStreamAnalyzer {
  /**
   * Callback target for the interpreter: each overridden hook adds what it receives to one
   * collection, and a fresh Device is built for each analyze call.
   */
  private static class Device extends CSAnalyzer {
    Collection<PDColorSpace> colorSpaces = new HashSet<PDColorSpace>();
    Collection<PDExtGState> extGStates = new HashSet<PDExtGState>();
    Collection<PDForm> forms = new HashSet<PDForm>();
    Collection<PDImage> images = new HashSet<PDImage>();
    Collection<PDImage> inlineImages = new HashSet<PDImage>();
    Collection<PDPattern> patterns = new HashSet<PDPattern>();
    Collection<PDPostScript> postScriptObjects = new HashSet<PDPostScript>();
    Collection<PDShading> shadings = new HashSet<PDShading>();
    Collection<ResourceDescriptor> missingResources = new HashSet<ResourceDescriptor>();
    /**
     * Holds one FontProfile per font object, created the first time applyFont meets that font and
     * reused for every later text run in it.
     */
    Map<PDFont, FontProfile> fontProfiles = new HashMap<PDFont, FontProfile>();

    public Device(IContentStreamProvider provider) {
      super(provider);
    }

    @Override
    protected void applyColor(PDColorSpace colorSpace) {
      // Null color spaces are skipped, so the set holds only resolved ones.
      if (colorSpace != null) {
        colorSpaces.add(colorSpace);
      }
    }

    @Override
    protected void applyFont(byte[] codes, boolean render) {
      PDFont font = graphicsState.textState.font;
      // Without a current font the codes cannot be decoded, so nothing is recorded.
      if (font == null) {
        return;
      }
      FontProfile fontProfile = fontProfiles.get(font);
      if (fontProfile == null) {
        fontProfile = new FontProfile(font);
        fontProfiles.put(font, fontProfile);
      }

      InputStream in = new ByteArrayInputStream(codes);
      try {
        PDGlyphs glyphs;
        // Decodes the byte string glyph by glyph until the decoder returns null at the end of
        // input; the render flag decides whether each glyph counts as drawn or only referenced.
        while ((glyphs = font.getNextGlyphsEncoded(in)) != null) {
          if (render) {
            fontProfile.markRendered(glyphs);
          } else {
            fontProfile.markReferenced(glyphs);
          }
        }
      } catch (UnsupportedOperationException e) {
        // the font type does not support decoding glyphs; ignore
      } catch (IOException e) {
        // should never happen
        throw new RuntimeException("should never happen while reading from a byte array", e);
      }
    }

    @Override
    protected void basicDoForm(COSName name, PDForm form) {
      forms.add(form);
    }

    @Override
    protected void basicDoImage(COSName name, PDImage image) {
      images.add(image);
    }

    @Override
    protected void basicDoPostScript(COSName name, PDPostScript postScriptObject) {
      postScriptObjects.add(postScriptObject);
    }

    @Override
    protected void basicDoShading(COSName name, PDShading shading) {
      shadings.add(shading);
    }

    @Override
    protected void basicInlineImage(PDImage image) {
      inlineImages.add(image);
    }

    @Override
    protected void basicSetExtendedState(COSName name, PDExtGState extGState) {
      extGStates.add(extGState);
    }

    @Override
    protected void basicSetNonStrokeColorValues(float[] values, COSName patternName,
        PDPattern pattern) {
      patterns.add(pattern);
    }

    @Override
    protected void basicSetStrokeColorValues(float[] values, COSName patternName, PDPattern pattern) {
      patterns.add(pattern);
    }

    @Override
    protected void missingResource(COSName identifier, ResourceType resourceType) {
      missingResources.add(new ResourceDescriptor(identifier, resourceType));
    }

    /**
     * Running count of saveState calls minus restoreState calls, while maxGraphicsStateStackDepth
     * keeps its peak; for example save, save, restore, save gives 1, 2, 1, 2, so the peak is 2.
     */
    private int graphicsStateStackDepth = 0;

    int maxGraphicsStateStackDepth = 0;

    @Override
    public void restoreState() {
      super.restoreState();
      // Only the running counter drops here; the recorded maximum is never lowered.
      graphicsStateStackDepth--;
    }

    @Override
    public void saveState() {
      super.saveState();
      graphicsStateStackDepth++;
      if (graphicsStateStackDepth > maxGraphicsStateStackDepth) {
        maxGraphicsStateStackDepth = graphicsStateStackDepth;
      }
    }
  };

  /**
   * The silent handler is installed before process so it covers the whole stream. The device's
   * sets go into the profile as they are, while the font profiles are copied from the map values
   * into a new list.
   */
  public static ContentStreamProfile analyze(IContentStreamProvider provider) {
    Device device = new Device(provider);
    StrictCSDeviceBasedInterpreter interpreter = new StrictCSDeviceBasedInterpreter(device);
    interpreter.setExceptionHandler(new SilentCSExceptionHandler());
    interpreter.process(provider.getContentStream(), provider.getResources());
    return new ContentStreamProfile(device.extGStates, device.colorSpaces, device.patterns,
        device.shadings, device.images, device.inlineImages, device.forms, device.postScriptObjects,
        new ArrayList<FontProfile>(device.fontProfiles.values()), device.missingResources,
        device.maxGraphicsStateStackDepth);
  }

  private ContentStreamAnalyzer() {
  }
}
