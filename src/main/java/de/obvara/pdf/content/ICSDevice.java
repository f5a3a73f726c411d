package de.obvara.pdf.content;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDPattern;
import de.obvara.pdf.pd.PDShading;
import de.obvara.pdf.pd.PDXObject;

/**
 * The receiver of the operations of a content stream, one method per operator (the operator is
 * named in each method's comment). A {@link CSDeviceBasedInterpreter} resolves the resource names
 * and calls these methods; a device may also be driven directly to write or measure content.
 * Resource names may be null when a device is driven directly.
 */
public interface ICSDevice {

	/** [BX] */
	public void compatibilityBegin();

	/** [EX] */
	public void compatibilityEnd();

	/** [Do]; xobject is null if name is not found */
	public void doXObject(COSName name, PDXObject xobject);

	/** [sh]; shading is null if name is not found */
	public void doShading(COSName name, PDShading shading);

	public ICSInterpreter getInterpreter();

	/** [BI ID EI] */
	public void inlineImage(PDImage image);

	/** [BMC] */
	public void markedContentBegin(COSName tag);

	/** [BDC]; name is the resource name of properties, or null for an inline dictionary */
	public void markedContentBeginProperties(COSName tag, COSName name, COSDictionary properties);

	/** [EMC] */
	public void markedContentEnd();

	/** [MP] */
	public void markedContentPoint(COSName tag);

	/** [DP] */
	public void markedContentPointProperties(COSName tag, COSName name, COSDictionary properties);

	/** Start: interpretation begins, interpreter may be null. */
	public void open(ICSInterpreter interpreter);

	/** End: the device is no longer used. */
	public void close();

	/** [W] */
	public void pathClipNonZero();

	/** [W*] */
	public void pathClipEvenOdd();

	/** [h] */
	public void pathClose();

	/** [b*] */
	public void pathCloseFillStrokeEvenOdd();

	/** [b] */
	public void pathCloseFillStrokeNonZero();

	/** [s] */
	public void pathCloseStroke();

	/** [n] */
	public void pathEnd();

	/** [f*] */
	public void pathFillEvenOdd();

	/** [f, F] */
	public void pathFillNonZero();

	/** [B*] */
	public void pathFillStrokeEvenOdd();

	/** [B] */
	public void pathFillStrokeNonZero();

	/** [S] */
	public void pathStroke();

	/** [c] */
	public void penCurveToC(float x1, float y1, float x2, float y2, float x3, float y3);

	/** [v] */
	public void penCurveToV(float x2, float y2, float x3, float y3);

	/** [y] */
	public void penCurveToY(float x1, float y1, float x3, float y3);

	/** [l] */
	public void penLineTo(float x, float y);

	/** [m] */
	public void penMoveTo(float x, float y);

	/** [re] */
	public void penRectangle(float x, float y, float width, float height);

	/** [Q] */
	public void restoreState();

	/** [q] */
	public void saveState();

	/** [gs]; gstate is null if name is not found */
	public void setExtendedState(COSName name, PDExtGState gstate);

	/** [i] */
	public void setFlatnessTolerance(float flatness);

	/** [J] */
	public void setLineCap(int capStyle);

	/** [d] */
	public void setLineDash(float[] pattern, float phase);

	/** [j] */
	public void setLineJoin(int joinStyle);

	/** [w] */
	public void setLineWidth(float lineWidth);

	/** [M] */
	public void setMiterLimit(float miterLimit);

	/** [k] */
	public void setNonStrokeColorCMYK(float c, float m, float y, float k);

	/** [g] */
	public void setNonStrokeColorGray(float gray);

	/** [rg] */
	public void setNonStrokeColorRGB(float r, float g, float b);

	/** [cs]; colorSpace is null if name is not found */
	public void setNonStrokeColorSpace(COSName name, PDColorSpace colorSpace);

	/** [sc, scn] without pattern */
	public void setNonStrokeColorValues(float[] values);

	/** [scn] with pattern name; pattern is null if name is not found */
	public void setNonStrokeColorValues(float[] values, COSName name, PDPattern pattern);

	/** [ri] */
	public void setRenderingIntent(COSName intent);

	/** [K] */
	public void setStrokeColorCMYK(float c, float m, float y, float k);

	/** [G] */
	public void setStrokeColorGray(float gray);

	/** [RG] */
	public void setStrokeColorRGB(float r, float g, float b);

	/** [CS]; colorSpace is null if name is not found */
	public void setStrokeColorSpace(COSName name, PDColorSpace colorSpace);

	/** [SC, SCN] without pattern */
	public void setStrokeColorValues(float[] values);

	/** [SCN] with pattern name; pattern is null if name is not found */
	public void setStrokeColorValues(float[] values, COSName name, PDPattern pattern);

	/** [TJ] number: move the text position by -thousandths/1000 of the font size */
	public void textAdjust(float thousandths);

	/** [BT] */
	public void textBegin();

	/** [ET] */
	public void textEnd();

	/** [T*] */
	public void textLineNew();

	/** [Td] move to the start of the next line, offset from the start of the current one */
	public void textLineMove(float tx, float ty);

	/** Start a new line at (x, y) in user space (text matrix [1 0 0 1 x y]) */
	public void textMoveTo(float x, float y);

	/** [Tc] */
	public void textSetCharSpacing(float charSpacing);

	/** [Tf]; font is null if name is not found */
	public void textSetFont(COSName name, PDFont font, float size);

	/** [Tz] */
	public void textSetHorizontalScaling(float scaling);

	/** [TL] */
	public void textSetLeading(float leading);

	/** [Tr] */
	public void textSetRenderingMode(int renderingMode);

	/** [Ts] */
	public void textSetRise(float rise);

	/** [Tm] */
	public void textSetTransform(float a, float b, float c, float d, float e, float f);

	/** [Tw] */
	public void textSetWordSpacing(float wordSpacing);

	/** [Tj, TJ string, ', "] */
	public void textShow(byte[] text, int offset, int length);

	/** [d0] */
	public void textT3SetGlyphWidth(float x, float y);

	/** [d1] */
	public void textT3SetGlyphWidthBB(float x, float y, float llx, float lly, float urx, float ury);

	/** [cm] */
	public void transform(float a, float b, float c, float d, float e, float f);
}
