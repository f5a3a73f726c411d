/*
 * Content-stream interpreter that forwards operations to a device and resolves each resource name
 * against the current resources, returning null when none are set. Two kinds of name get
 * fallbacks: predefined color space names resolve before the resources are consulted, and
 * unresolved fonts fall back to builtin Type1 fonts. process clears the inherited frame for one
 * run and restores it afterwards. The four color operators read their numeric operands straight
 * into the device's CMYK or RGB setters.
 */
package de.obvara.stage.pdfalive.util.content;

import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.CSInterpreterFrame;
import de.obvara.pdf.content.CSOperation;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.font.PDFontType1;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDPattern;
import de.obvara.pdf.pd.PDResources;
import de.obvara.pdf.pd.PDShading;
import de.obvara.pdf.pd.PDXObject;

public class StrictCSDeviceBasedInterpreter extends CSDeviceBasedInterpreter {

  public StrictCSDeviceBasedInterpreter(ICSDevice device) {
    super(null, device);
  }

  protected PDColorSpace lookupColorSpace(COSName name) {
    // When getNamed finds a color space for the name, the resources are not consulted, even if
    // they hold an entry under that name.
    PDColorSpace colorSpace = PDColorSpace.getNamed(name);
    if (colorSpace != null) {
      return colorSpace;
    }
    PDResources resources = getResources();
    return resources == null ? null : resources.getColorSpaceResource(name);
  }

  protected PDExtGState lookupExtGState(COSName name) {
    PDResources resources = getResources();
    return resources == null ? null : resources.getExtGStateResource(name);
  }

  protected PDFont lookupFont(COSName name) {
    PDFont font = null;
    PDResources resources = getResources();
    if (resources != null) {
      font = resources.getFontResource(name);
    }
    // Resources take precedence: a builtin is created only when no resource font exists for the
    // name and the name is a builtin Type1 font name.
    if ((font == null) && PDFontType1.isBuiltin(name.stringValue())) {
      font = PDFontTools.createBuiltinFont(name.stringValue());
    }
    return font;
  }

  protected PDPattern lookupPattern(COSName name) {
    PDResources resources = getResources();
    return resources == null ? null : resources.getPatternResource(name);
  }

  protected COSDictionary lookupProperties(COSName name) {
    PDResources res = getResources();
    if (res == null) {
      return null;
    }
    // Reads the raw entry from the Properties category and returns it as a dictionary.
    return res.cosGetResource(PDResources.CN_RT_Properties, name).asDictionary();
  }

  protected PDShading lookupShading(COSName name) {
    PDResources resources = getResources();
    return resources == null ? null : resources.getShadingResource(name);
  }

  protected PDXObject lookupXObject(COSName name) {
    PDResources resources = getResources();
    return resources == null ? null : resources.getXObjectResource(name);
  }

  @Override
  public void process(CSContent contentStream, PDResources resources) throws CSException {
    // The prior frame is cleared for this run and put back in finally, so it is restored even when
    // processing throws CSException.
    CSInterpreterFrame oldFrame = frame;
    frame = null;
    try {
      super.process(contentStream, resources);
    } finally {
      frame = oldFrame;
    }
  }

  /**
   * Operands 0 to 3 must be numbers, or the cast throws ClassCastException; k sets the
   * non-stroking CMYK color and K below sets the stroking one.
   */
  protected void render_k(CSOperation operation) {
    device.setNonStrokeColorCMYK(((COSNumber) operation.getOperand(0)).floatValue(),
        ((COSNumber) operation.getOperand(1)).floatValue(),
        ((COSNumber) operation.getOperand(2)).floatValue(),
        ((COSNumber) operation.getOperand(3)).floatValue());
  }

  protected void render_K(CSOperation operation) {
    device.setStrokeColorCMYK(((COSNumber) operation.getOperand(0)).floatValue(),
        ((COSNumber) operation.getOperand(1)).floatValue(),
        ((COSNumber) operation.getOperand(2)).floatValue(),
        ((COSNumber) operation.getOperand(3)).floatValue());
  }

  /**
   * Same pattern as k, but with three operands for RGB: rg sets the non-stroking color and RG the
   * stroking one.
   */
  protected void render_rg(CSOperation operation) {
    device.setNonStrokeColorRGB(((COSNumber) operation.getOperand(0)).floatValue(),
        ((COSNumber) operation.getOperand(1)).floatValue(),
        ((COSNumber) operation.getOperand(2)).floatValue());
  }

  protected void render_RG(CSOperation operation) {
    device.setStrokeColorRGB(((COSNumber) operation.getOperand(0)).floatValue(),
        ((COSNumber) operation.getOperand(1)).floatValue(),
        ((COSNumber) operation.getOperand(2)).floatValue());
  }

  /**
   * Uses lookupColorSpace's order, so predefined names are checked before the resources.
   */
  protected PDColorSpace selectColorSpace(COSName name) {
    return lookupColorSpace(name);
  }
}
