package de.obvara.cwt.awt.image;

import de.obvara.cwt.image.IImage;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * An AWT image. Conversions to other image types are registered by the platforms that offer
 * them (e.g. the PDF platform).
 */
public class AwtImage implements IImage {

	static private final Map<Class<?>, Function<AwtImage, ? extends IImage>> CONVERTERS = new ConcurrentHashMap<>();

	/**
	 * Register how an AWT image becomes an image of type.
	 */
	static public <T extends IImage> void registerConverter(Class<T> type, Function<AwtImage, T> converter) {
		CONVERTERS.put(type, converter);
	}

	private final BufferedImage image;

	public AwtImage(BufferedImage image) {
		this.image = image;
	}

	@Override
	public <T extends IImage> T asImage(Class<T> type) {
		if (type.isInstance(this)) {
			return type.cast(this);
		}
		Function<AwtImage, ? extends IImage> converter = CONVERTERS.get(type);
		if (converter == null) {
			// converters register when their class is loaded
			try {
				Class.forName(type.getName(), true, type.getClassLoader());
			} catch (ClassNotFoundException e) {
				return null;
			}
			converter = CONVERTERS.get(type);
		}
		return converter == null ? null : type.cast(converter.apply(this));
	}

	public BufferedImage getBufferedImage() {
		return image;
	}

	@Override
	public int getHeight() {
		return image.getHeight();
	}

	@Override
	public int getWidth() {
		return image.getWidth();
	}
}
