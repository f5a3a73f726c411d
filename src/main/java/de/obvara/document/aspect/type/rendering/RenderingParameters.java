package de.obvara.document.aspect.type.rendering;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;

/**
 * How a page is rendered: image type ("rgb", "gray", "binary", "indexed"), scale in percent
 * (-1: as large as the maximum size allows), the maximum size in pixels (0: none) and the
 * image format ("png", "jpeg"...).
 */
public class RenderingParameters {

	public static final String DEFAULT_FORMAT = "png";

	private String type = "rgb";

	private double scale = -1;

	private int maxWidth;

	private int maxHeight;

	private String format = DEFAULT_FORMAT;

	public String getFormat() {
		return format;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	/**
	 * The maximum size; null if none is set.
	 */
	@JsonIgnore
	public Dimension2D getMaxSize() {
		if (maxWidth <= 0 || maxHeight <= 0) {
			return null;
		}
		return new Dimension(maxWidth, maxHeight);
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public double getScale() {
		return scale;
	}

	public String getType() {
		return type;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public void setType(String type) {
		this.type = type;
	}

}
