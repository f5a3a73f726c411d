/*
 * Gives viewers the label and icon that IPresentationSupport elements report, and falls back to
 * the default text and no image. Icons are looked up through SWTTools at the configured size on
 * the given display.
 */
package de.obvara.tools.swt;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Shows objects that present themselves ({@link IPresentationSupport}) by their label and icon.
 */
public class PresentationLabelProvider extends LabelProvider {

	private final Display display;

	/**
	 * Defaults to SMALL and applies to images fetched after setIconSize.
	 */
	private EnumIconSize iconSize = EnumIconSize.SMALL;

	public PresentationLabelProvider(Display display) {
		this.display = display;
	}

	public EnumIconSize getIconSize() {
		return iconSize;
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof IPresentationSupport) {
			String iconName = ((IPresentationSupport) element).getIconName();
			if (iconName != null) {
				// Resolved relative to the element's class and shared, so the cached image must
				// not be disposed.
				return SWTTools.getImage(iconName, element.getClass(), null, iconSize, display, true);
			}
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof IPresentationSupport) {
			String label = ((IPresentationSupport) element).getLabel();
			if (label != null) {
				// A null label falls through to the default text.
				return label;
			}
		}
		return super.getText(element);
	}

	public void setIconSize(EnumIconSize iconSize) {
		this.iconSize = iconSize;
	}
}
