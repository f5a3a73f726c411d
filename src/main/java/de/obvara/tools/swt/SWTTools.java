package de.obvara.tools.swt;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import de.obvara.tools.enumeration.common.EnumIconSize;

/**
 * Helpers for SWT screens: layouts, shells and icons. An icon name like {@code icons/success} is a
 * class path resource; the sized form {@code icons/success_48.png} is preferred, then
 * {@code icons/success.png}, then {@code icons/success.gif}, looked up relative to the class, then
 * from the class loader's root. A missing icon gives null.
 */
public class SWTTools {

	/**
	 * True on the Mac carbon port, where some painting shortcuts do not work.
	 */
	static public final boolean IS_CARBON = "carbon".equals(org.eclipse.swt.SWT.getPlatform()); //$NON-NLS-1$

	static private final int MARGIN = 5;

	static private final int SPACING = 5;

	static private final Map<String, Image> images = new HashMap<String, Image>();

	static private String defaultImageName = "icons/application"; //$NON-NLS-1$

	/**
	 * Sets the layout's margins and spacing: with margins the standard border, without none (for
	 * nested composites).
	 */
	static public void configureLayout(GridLayout layout, boolean margins) {
		layout.marginWidth = margins ? MARGIN : 0;
		layout.marginHeight = margins ? MARGIN : 0;
		layout.horizontalSpacing = SPACING;
		layout.verticalSpacing = SPACING;
	}

	/**
	 * Gives a new shell the application's icon.
	 */
	static public void configureShell(Shell shell) {
		Image image = getImage(defaultImageName, SWTTools.class, null, EnumIconSize.SMALL, shell.getDisplay(), true);
		if (image != null) {
			shell.setImage(image);
		}
	}

	static public String getDefaultImageName() {
		return defaultImageName;
	}

	/**
	 * The icon of the default size, shared.
	 */
	static public Image getImage(String name) {
		return getImage(name, SWTTools.class, null, EnumIconSize.META.getDefault(), Display.getDefault(), true);
	}

	/**
	 * The icon as an image on the display. A shared image is cached and must not be disposed; an
	 * unshared one belongs to the caller. Null when the icon is missing.
	 */
	static public Image getImage(String name, Class<?> clazz, ClassLoader classLoader, EnumIconSize size, Display display,
			boolean shared) {
		URL url = findImage(name, clazz, classLoader, size);
		if (url == null) {
			return null;
		}
		String key = url.toExternalForm() + "@" + System.identityHashCode(display); //$NON-NLS-1$
		if (shared) {
			synchronized (images) {
				Image image = images.get(key);
				if (image != null && !image.isDisposed()) {
					return image;
				}
			}
		}
		Image image;
		try (InputStream in = url.openStream()) {
			image = new Image(display, new ImageData(in));
		} catch (IOException | RuntimeException e) {
			return null;
		}
		if (shared) {
			synchronized (images) {
				images.put(key, image);
			}
		}
		return image;
	}

	/**
	 * The descriptor of the icon of the default size, null when it is missing.
	 */
	static public ImageDescriptor getImageDescriptor(String name) {
		URL url = findImage(name, SWTTools.class, null, EnumIconSize.META.getDefault());
		return url == null ? null : ImageDescriptor.createFromURL(url);
	}

	/**
	 * The resource of the icon; see the class comment for the names tried.
	 */
	static public URL findImage(String name, Class<?> clazz, ClassLoader classLoader, EnumIconSize size) {
		if (name == null) {
			return null;
		}
		if (classLoader == null) {
			classLoader = clazz == null ? SWTTools.class.getClassLoader() : clazz.getClassLoader();
		}
		String[] candidates = new String[] { size == null ? null : name + "_" + size.getSize() + ".png", //$NON-NLS-1$ //$NON-NLS-2$
				name + ".png", name + ".gif", name }; //$NON-NLS-1$ //$NON-NLS-2$
		for (String candidate : candidates) {
			if (candidate == null) {
				continue;
			}
			URL url = clazz == null ? null : clazz.getResource(candidate);
			if (url == null && classLoader != null) {
				url = classLoader.getResource(candidate.startsWith("/") ? candidate.substring(1) : candidate); //$NON-NLS-1$
			}
			if (url != null) {
				return url;
			}
		}
		return null;
	}

	static public void setDefaultImageName(String name) {
		defaultImageName = name;
	}

	private SWTTools() {
	}
}
