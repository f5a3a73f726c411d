/*
 * Loads images through Flying Saucer's naive user agent but wraps them as jPod images, substitutes
 * a bundled placeholder when loading fails, and strips a leading separator from URIs before
 * resolving them.
 */
package de.obvara.pdf.flyingsaucer;

import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.url.URLTools;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xhtmlrenderer.resource.ImageResource;
import org.xhtmlrenderer.swing.NaiveUserAgent;

/**
 * Specialization of NaiveUserAgent that creates jPod images.
 */
public class JPodUserAgent extends NaiveUserAgent {

  private static final Logger Log = LoggerFactory
      .getLogger(JPodUserAgent.class);

  @Override
  protected ImageResource createImageResource(String uri, Image img) {
    // A null image means loading failed; the failure is logged at info level and a placeholder is
    // used. Non-null images must be BufferedImage instances.
    if (img == null) {
      Log.info("can't load image from '" + uri + "'");
      return createMissingImage(uri);
    }
    return new ImageResource(uri, new JPodFSImage((BufferedImage) img));
  }

  /**
   * Reads missing.png relative to this class and returns null if it is absent, unreadable or fails
   * to decode, so callers can still get null. The stream is closed in every case.
   */
  protected ImageResource createMissingImage(String uri) {
    InputStream is = getClass().getResourceAsStream(
        "missing.png");

    if (is == null) {
      return null;
    }

    try {
      BufferedImage img = ImageIO.read(is);
      if (img == null) {
        return null;
      }
      return new ImageResource(uri, new JPodFSImage(img));
    } catch (Exception e) {
      return null;
    } finally {
      StreamTools.close(is);
    }
  }

  @Override
  public String resolveURI(String uri) {
    return super.resolveURI(URLTools.withoutLeadingSeparator(uri));
  }
}
