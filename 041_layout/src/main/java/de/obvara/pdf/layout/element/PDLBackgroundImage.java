/*
 * Holds a background image read from a locator and paints it into a target rectangle on a content
 * device. writeOn chooses by repeat style. No-repeat goes through fit, which builds one matrix
 * that scales and aligns the whole image. The repeat styles tile the image at its pixel size and
 * crop the edge tiles. Image and bounds must both be set before writing, while repeat and scale
 * fall back to their enum defaults when first read.
 */
package de.obvara.pdf.layout.element;

import de.obvara.layout.CAlignment;
import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutPrimitive;
import de.obvara.pdf.cds.CDSMatrix;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.html.parser.CSSPosition;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.platform.cwt.image.awt.ImageConverterAwt2Pdf;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A special element holding the information about a background image.
 * 
 * 
 */
public class PDLBackgroundImage extends PDLElement {

	/**
	 * Repeat styles named like the CSS background-repeat values; REPEAT is the one marked as
	 * default and returned through META.
	 */
	public static class EnumRepeat extends EnumItem {
		static public final EnumMeta META = EnumItem
				.getMeta(EnumRepeat.class);

		static public final EnumRepeat REPEAT = new EnumRepeat("repeat");

		static public final EnumRepeat REPEAT_X = new EnumRepeat("repeat-x");

		static public final EnumRepeat REPEAT_Y = new EnumRepeat("repeat-y");

		static public final EnumRepeat NO_REPEAT = new EnumRepeat("no-repeat");

		static {
			REPEAT.setDefault();
		}

		public EnumRepeat(String id) {
			super(id);
		}
	}

	/**
	 * Chooses one shared factor for both axes or independent factors per axis; ANAMORPHIC is the
	 * one marked as default.
	 */
	public static class EnumScaleMode extends EnumItem {
		static public final EnumMeta META = EnumItem
				.getMeta(EnumScaleMode.class);

		static public final EnumScaleMode PROPORTIONAL = new EnumScaleMode(
				"proportional");

		static public final EnumScaleMode ANAMORPHIC = new EnumScaleMode(
				"anamorphic");

		static {
			ANAMORPHIC.setDefault();
		}

		public EnumScaleMode(String id) {
			super(id);
		}
	}

	private BufferedImage image;

	/**
	 * Target rectangle in device space; both drawing paths read it without a null check, so it
	 * must be set first.
	 */
	private Rectangle2D bounds;

	private EnumRepeat repeat;

	private EnumScaleWhen scale;

	private EnumScaleMode scaleMode;

	private CSSPosition position;

	public PDLBackgroundImage() {
		super();
	}

	@Override
	protected ILayoutComponent createComponent() {
		return new LayoutPrimitive(0.0f, 0.0f);
	}

	/**
	 * Base factors are bounds size over pixel size, the scale-when rule may reset them to 1, and
	 * the spare space is split by the position alignment. Example: bounds 200x100, image 400x100,
	 * proportional, ALWAYS, vertical CENTER gives factors 0.5 and 0.5, a 200x50 result and a y
	 * offset of (100-50)*0.5 = 25.
	 */
	protected CDSMatrix fit(ICSDevice device) {
		float destWidth = (float) getBounds().getWidth();
		float destHeight = (float) getBounds().getHeight();
		float imageWidth = getImage().getWidth();
		float imageHeight = getImage().getHeight();
		float scaleX = destWidth / imageWidth;
		float scaleY = destHeight / imageHeight;
		// The smaller factor wins so the whole image fits; a null scale mode counts as
		// non-proportional.
		if (isScaleProportional()) {
			// proportional
			scaleX = Math.min(scaleX, scaleY);
			scaleY = scaleX;
		}
		// when
		if (getScale() != EnumScaleWhen.ALWAYS) {
			if (getScale() == EnumScaleWhen.NEVER) {
				scaleX = 1.0f;
				scaleY = 1.0f;
			} else if (getScale() == EnumScaleWhen.TOOBIG) {
				if (scaleX > 1.0f && scaleY > 1.0f) {
					scaleX = 1.0f;
					scaleY = 1.0f;
				}
			} else if (getScale() == EnumScaleWhen.TOOSMALL) {
				if (scaleX <= 1.0f && scaleY <= 1.0f) {
					scaleX = 1.0f;
					scaleY = 1.0f;
				}
			}
		}
		float scaledWidth = imageWidth * scaleX;
		float scaledHeight = imageHeight * scaleY;
		float alignX = 0.0f;
		if (getPosition().getHor() == CAlignment.CENTER) {
			alignX = 0.5f;
		} else if (getPosition().getHor() == CAlignment.RIGHT) {
			alignX = 1.0f;
		}
		// Vertical alignment defaults to 1.0, the full spare height; only BOTTOM gives 0, adding
		// no offset above the minimum y.
		float alignY = 1.0f;
		if (getPosition().getVer() == CAlignment.CENTER) {
			alignY = 0.5f;
		} else if (getPosition().getVer() == CAlignment.BOTTOM) {
			alignY = 0.0f;
		}
		// Clamped at zero so an image larger than the bounds starts at the minimum corner instead
		// of being shifted back.
		double offsetX = Math.max(0.0f, destWidth - scaledWidth) * alignX;
		double offsetY = Math.max(0.0f, destHeight - scaledHeight) * alignY;
		CDSMatrix matrix = new CDSMatrix();
		matrix.translate((float) getBounds().getMinX(), (float) getBounds()
				.getMinY());
		matrix.translate((float) offsetX, (float) offsetY);
		// The image is drawn into a unit square, so scaling by the final size in points maps it
		// onto the target.
		matrix.scale(new float[] { scaledWidth, scaledHeight });
		return matrix;
	}

	public Rectangle2D getBounds() {
		return bounds;
	}

	public BufferedImage getImage() {
		return image;
	}

	/**
	 * Returns the top-left width-by-height region, or the image itself when both sizes reach its
	 * dimensions; sizes are truncated to whole pixels and the copy keeps alpha only if the source
	 * has it.
	 */
	protected BufferedImage getImage(float width, float height) {
		BufferedImage fullImage = getImage();
		if (height >= fullImage.getHeight() && width >= fullImage.getWidth()) {
			// no cutting neccessary
			return fullImage;
		}
		width = Math.min(fullImage.getWidth(), width);
		height = Math.min(fullImage.getHeight(), height);
		BufferedImage newImage = new BufferedImage((int) width, (int) height,
				fullImage.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB
						: BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = newImage.createGraphics();
		graphics.setClip(0, 0, (int) width, (int) height);
		graphics.drawImage(fullImage, 0, 0, null);
		graphics.dispose();
		return newImage;
	}

	/**
	 * Point2D equality is by coordinates, so tiles of the same crop size share one converted
	 * PDImage within a single writeOn call.
	 */
	protected PDImage getPDImage(Map<Point2D, PDImage> images, Point2D size) {
		PDImage pdImage = images.get(size);
		if (pdImage == null) {
			ImageConverterAwt2Pdf converter = new ImageConverterAwt2Pdf(
					getImage((float) size.getX(), (float) size.getY()));
			converter.setPreferJpeg(true);
			pdImage = converter.getPDImage();
			images.put(size, pdImage);
		}
		return pdImage;
	}

	public CSSPosition getPosition() {
		if (position == null) {
			position = new CSSPosition(null);
		}
		return position;
	}

	public EnumRepeat getRepeat() {
		if (repeat == null) {
			repeat = (EnumRepeat) EnumRepeat.META.getDefault();
		}
		return repeat;
	}

	public EnumScaleWhen getScale() {
		if (scale == null) {
			scale = (EnumScaleWhen) EnumScaleWhen.META.getDefault();
		}
		return scale;
	}

	public EnumScaleMode getScaleMode() {
		return scaleMode;
	}

	@Override
	public boolean isControlElement() {
		return false;
	}

	protected boolean isScaleProportional() {
		return getScaleMode() == EnumScaleMode.PROPORTIONAL;
	}

	@Override
	public boolean isTextElement() {
		return false;
	}

	public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	private void setImage(BufferedImage image) {
		this.image = image;
	}

	public void setPosition(CSSPosition position) {
		this.position = position;
	}

	public void setRepeat(EnumRepeat style) {
		this.repeat = style;
	}

	public void setScale(EnumScaleWhen scale) {
		this.scale = scale;
	}

	public void setScaleMode(EnumScaleMode scaleMode) {
		this.scaleMode = scaleMode;
	}

	/**
	 * A missing locator fails early with a parse exception, read errors are wrapped, and the
	 * finally block closes the stream.
	 */
	public void setSource(ILocator source) throws PDLParseException {
		if (!source.exists()) {
			throw new PDLParseException(
					"source path for image doesn't exist (src="
							+ source.getPath() + ")");
		}
		InputStream is = null;
		try {
			is = source.getInputStream();
			BufferedImage readImage = ImageIO.read(is);
			// ImageIO returns null when no installed reader understands the data, which is
			// reported as an unsupported format.
			if (readImage == null) {
				throw new PDLParseException(
						"image format not supported (src="
								+ source.getPath() + ")");
			}
			setImage(readImage);
		} catch (IOException e) {
			throw new PDLParseException(e);
		} finally {
			StreamTools.close(is);
		}
	}

	@Override
	public void writeOn(ICSDevice device) {
		// A repeat value other than the four constants draws nothing.
		if (getRepeat() == EnumRepeat.NO_REPEAT) {
			writeSingleOn(device);
		} else if (getRepeat() == EnumRepeat.REPEAT) {
			writeOn(device, true, true);
		} else if (getRepeat() == EnumRepeat.REPEAT_X) {
			writeOn(device, true, false);
		} else if (getRepeat() == EnumRepeat.REPEAT_Y) {
			writeOn(device, false, true);
		}
	}

	/**
	 * Tiles the image at one unit per pixel from the bounds origin; on a non-repeating axis a
	 * single image smaller than the bounds is centred, e.g. width 100 in bounds 250 shifts x by
	 * 75.
	 */
	protected void writeOn(ICSDevice device, boolean repeatX, boolean repeatY) {
		float width = getImage().getWidth();
		float height = getImage().getHeight();
		float offsetX = (float) getBounds().getX();
		float offsetY = (float) getBounds().getY();
		int xCount = 1;
		if (repeatX) {
			// Enough tiles to cover the width, the last possibly partial: 250 / 100 rounds up to
			// 3.
			xCount = (int) Math.ceil(getBounds().getWidth() / width);
		} else if (width < getBounds().getWidth()) {
			offsetX += (float) (getBounds().getWidth() - width) / 2f;
		}
		int yCount = 1;
		if (repeatY) {
			yCount = (int) Math.ceil((getBounds().getHeight() / height));
			// Vertical tiles are anchored at the maximum y, so any overflow falls below the
			// minimum: height 250 with 100-pixel tiles gives 3 tiles, the first starting 50 below
			// the minimum y.
			offsetY = (float) (getBounds().getMaxY() - (yCount * height));
		} else if (height < getBounds().getHeight()) {
			offsetY += (float) (getBounds().getHeight() - height) / 2f;
		}
		Map<Point2D, PDImage> images = new HashMap();
		for (int i = 0; i < xCount; i++) {
			for (int j = 0; j < yCount; j++) {
				device.saveState();
				float x = offsetX + i * width;
				float y = offsetY + j * height;
				// For inner tiles the space to the right edge exceeds the image width, and
				// getImage then returns the full image, so only the last tile is cropped.
				float localWidth = (float) getBounds().getMaxX() - x;
				float localHeight = height;
				if (x < getBounds().getX()) {
					x = (float) getBounds().getX();
					float exceedX = xCount * height
							- (float) getBounds().getWidth();
					if (exceedX > 0f) {
						localWidth -= exceedX;
					}
				}
				localWidth = (float) Math.min(localWidth, getBounds().getWidth());
				// A tile starting below the bounds is moved up to the edge and shortened by the
				// overflow: in the example 300 - 250 = 50 is removed, leaving a 50-pixel tile.
				if (y < getBounds().getY()) {
					y = (float) getBounds().getY();
					float exceedY = yCount * height
							- (float) getBounds().getHeight();
					if (exceedY > 0f) {
						localHeight -= exceedY;
					}
				}
				localHeight = (float) Math.min(localHeight, getBounds()
						.getHeight());
				PDImage pdImage = getPDImage(images, new Point2D.Float(localWidth, localHeight));
				// Tile size comes from the PDImage, so full tiles keep their pixel size and
				// cropped ones shrink with the crop.
				device.transform(pdImage.getWidth(), 0f, 0f, pdImage
						.getHeight(), x, y);
				device.doXObject(null, pdImage);
				device.restoreState();
			}
		}
	}

	/**
	 * Converts the full image on every call and draws it with the matrix from fit, wrapped in save
	 * and restore so the transform does not carry into later drawing.
	 */
	protected void writeSingleOn(ICSDevice device) {
		device.saveState();
		CDSMatrix matrix = fit(device);
		ImageConverterAwt2Pdf converter = new ImageConverterAwt2Pdf(getImage());
		converter.setPreferJpeg(true);
		PDImage pdImage = converter.getPDImage();
		device.transform(matrix.getA(), matrix.getB(), matrix.getC(), matrix
				.getD(), matrix.getE(), matrix.getF());
		device.doXObject(null, pdImage);
		device.restoreState();
	}
}
