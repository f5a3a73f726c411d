/*
 * Inline image element. setSource reads the image and sizes the element to its pixel dimensions,
 * the width and height definitions then rescale that size, and writeOn draws the image stretched
 * over the element box. Call setSource first, since percentage definitions are taken relative to
 * the current size.
 */
package de.obvara.pdf.layout.element;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutPrimitive;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.platform.cwt.image.awt.ImageConverterAwt2Pdf;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * A PDL element displaying an image (background or not)
 * 
 */
public class PDLImage extends PDLElement {

	private BufferedImage image;

	public PDLImage() {
		super();
	}

	@Override
	protected ILayoutComponent createComponent() {
		return new LayoutPrimitive(0.0f, 0.0f);
	}

	/**
	 * Null keeps the current value; a trailing percent sign scales it, so " 50% " on 300 gives
	 * 150, and anything else is read as a plain number; non-numeric text raises
	 * NumberFormatException.
	 */
	private float defToAbsolute(String def, float originalValue) {
		if (def == null) {
			return originalValue;
		}
		def = def.trim();
		if (def.endsWith("%")) {
			float percent = Float.parseFloat(def.substring(0, def.length() - 1));
			return originalValue * percent / 100;
		} else {
			return Float.parseFloat(def);
		}
	}

	public BufferedImage getImage() {
		return image;
	}

	@Override
	public boolean isControlElement() {
		return false;
	}

	@Override
	public boolean isTextElement() {
		return false;
	}

	public void setHeightDef(String height) {
		setHeight(defToAbsolute(height, getHeight()));
	}

	private void setImage(BufferedImage image) {
		this.image = image;
	}

	public void setSource(ILocator source) throws PDLParseException {
		if (!source.exists()) {
			throw new PDLParseException(
					"source path for image doesn't exist (src="
							+ source.getPath() + ")");
		}
		InputStream is = null;
		try {
			is = source.getInputStream();
			setImage(ImageIO.read(is));
		} catch (IOException e) {
			throw new PDLParseException(e);
		} finally {
			StreamTools.close(is);
		}
		// Checked after the finally block so the stream is already closed when a null result from
		// ImageIO is reported as unsupported.
		if (getImage() == null) {
			throw new PDLParseException(
					"image format not supported (src=" + source.getPath() + ")");
		}
		setWidth(getImage().getWidth());
		setHeight(getImage().getHeight());
	}

	public void setWidthDef(String width) {
		setWidth(defToAbsolute(width, getWidth()));
	}

	@Override
	public void writeOn(ICSDevice device) {
		ImageConverterAwt2Pdf converter = new ImageConverterAwt2Pdf(getImage());
		converter.setPreferJpeg(true);
		PDImage pdImage = converter.getPDImage();
		device.saveState();
		// Maps the image's unit square onto the element box.
		device.transform(getWidth(), 0f, 0f, getHeight(), getMinX(),
				getMinY());
		device.doXObject(null, pdImage);
		device.restoreState();
	}

}
