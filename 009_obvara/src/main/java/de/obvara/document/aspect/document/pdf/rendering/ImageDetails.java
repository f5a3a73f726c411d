package de.obvara.document.aspect.document.pdf.rendering;

import de.obvara.document.aspect.type.rendering.RenderingParameters;

import java.awt.Dimension;
import java.util.Objects;

/**
 * Provides image details based on rendering input parameters.
 */
public class ImageDetails {

	/**
	 * Image types.
	 */
	public enum ImageType {
		BINARY, GRAY, INDEXED, RGB;
	}

	public static final int DEFAULT_SCALE = 1;

	private Dimension imageDimension;
	private ImageType imageType;
	private RenderingParameters renderParams;
	private double scale;

	public ImageDetails(RenderingParameters renderParams) {
		this.renderParams = Objects.requireNonNull(renderParams);
		imageType = ImageType.valueOf(renderParams.getType().toUpperCase());
		double paramsScale = renderParams.getScale();
		if (paramsScale == -1) {
			scale = DEFAULT_SCALE;
		} else {
			scale = paramsScale / 100;
		}
	}

	/**
	 * @return Returns the image dimension.
	 */
	public Dimension getImageDimension() {
		return imageDimension;
	}

	/**
	 * @return Returns the image type.
	 */
	public ImageType getImageType() {
		return imageType;
	}

	/**
	 * @return Returns the renderParams.
	 */
	public RenderingParameters getRenderParams() {
		return renderParams;
	}

	/**
	 * @return Returns the rendering scale.
	 */
	public double getScale() {
		return scale;
	}

	/**
	 * @param imageDimension
	 *            The imageDimension to set.
	 */
	protected void setImageDimension(Dimension imageDimension) {
		this.imageDimension = imageDimension;
	}

	protected void setScale(double scale) {
		this.scale = scale;
	}
}
