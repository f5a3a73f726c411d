/*
 * Holds one axis of an element's box: two margins, two paddings, and either a total or a content
 * size, with a functor that decides how those sizes are reported. defineExtension parses a size
 * string into a value and picks the functor for a percent, star or absolute size.
 * setTotalExtension and setContentExtension each store one size, clear the other to NaN and swap
 * the functor, so the most recent of those calls wins. Margins and paddings left as NaN fall back
 * to the default extension, or to zero when none is set. Subclasses supply the container extension
 * that decides whether relative sizes are accepted.
 */
package de.obvara.pdf.layout.html.model;

import de.obvara.pdf.layout.html.parser.PDLCssTools;

/**
 * A helper to define the geometry of an HtmlElement
 * 
 */
public abstract class Extension {

	/**
	 * NaN is the unset marker for every size field here; Float.isNaN is needed because NaN
	 * compares unequal even to itself.
	 */
	public static boolean isDefault(float f) {
		return Float.isNaN(f);
	}

	private final HtmlElement element;

	/**
	 * Source for margins and paddings whose own value is NaN; null makes those fallbacks zero.
	 */
	private Extension defaultExtension;

	/**
	 * The functor determining the total extension of the geometry. May be
	 * absolute or relative to some page geometry.
	 */
	private IExtensionFunctor extensionFunctor = null;

	private float contentExtension = Float.NaN;

	private float extensionValue = Float.NaN;

	private float lowerMargin = Float.NaN;

	private float lowerPadding = Float.NaN;

	private float totalExtension = Float.NaN;

	private float upperMargin = Float.NaN;

	private float upperPadding = Float.NaN;

	public Extension(HtmlElement element) {
		super();
		this.element = element;
		// Sets a functor at once, so getTotalExtension and mayBeContainer have one before any size
		// is defined.
		setTotalExtension(0f);
	}

	public float basicContentExtension() {
		return contentExtension;
	}

	public float basicTotalExtension() {
		return totalExtension;
	}

	/**
	 * Determine an extension as based on html specifications.
	 * 
	 */
	public void defineExtension(String extension) {
		if (extension == null) {
			return;
		}
		// A percent such as "50%" stores 50 with RelativePercentExtensionFunctor, and a star such
		// as "2*" stores 2 with ColumnProportionalWidthFunctor. A prefix that is not a number
		// makes Float.parseFloat throw NumberFormatException.
		extension = extension.trim();
		if (extension.endsWith("%")) {
			// A relative size is accepted only when there is no container extension or the
			// container allows it. Otherwise the functor becomes AbsoluteContentExtensionFunctor
			// and the extension value keeps its old value.
			if ((getContainerExtension() == null)
					|| ((getContainerExtension() != null) && getContainerExtension()
							.mayBeContainer())) {
				float percent = Float.parseFloat(extension.substring(0,
						extension.length() - 1));
				setExtensionValue(percent);
				setExtensionFunctor(RelativePercentExtensionFunctor.UNIQUE);
			} else {
				setExtensionFunctor(AbsoluteContentExtensionFunctor.UNIQUE);
			}
		} else if (extension.endsWith("*")) {
			if ((getContainerExtension() == null)
					|| ((getContainerExtension() != null) && getContainerExtension()
							.mayBeContainer())) {
				float proportion = Float.parseFloat(extension.substring(0,
						extension.length() - 1));
				setExtensionValue(proportion);
				setExtensionFunctor(ColumnProportionalWidthFunctor.UNIQUE);
			} else {
				setExtensionFunctor(AbsoluteContentExtensionFunctor.UNIQUE);
			}
		} else {
			// Any other string is an absolute size from PDLCssTools.getSize. It is stored as the
			// value and as the total, and setTotalExtension also resets the functor to the total
			// one.
			float absExtension = PDLCssTools.getSize(extension);
			setExtensionValue(absExtension);
			setTotalExtension(absExtension);
		}
	}

	protected HtmlBorder getBorder() {
		return getElement().getBorder();
	}

	protected float getBorderWidth() {
		HtmlBorder border = getBorder();
		if (border == null) {
			return 0f;
		}
		return border.getWidth();
	}

	protected abstract Extension getContainerExtension();

	/**
	 * @return the content extension of this Horizontal/Vertical extension
	 */
	public float getContentExtension() {
		return getExtensionFunctor().getContentExtension(this);
	}

	protected float getDefaultBorderWidth() {
		if (defaultExtension == null) {
			return 0f;
		} else {
			return getDefaultExtension().getBorderWidth();
		}
	}

	public Extension getDefaultExtension() {
		return defaultExtension;
	}

	protected float getDefaultLowerMargin() {
		if (defaultExtension == null) {
			return 0f;
		} else {
			return getDefaultExtension().getLowerMargin();
		}
	}

	protected float getDefaultLowerPadding() {
		if (defaultExtension == null) {
			return 0f;
		} else {
			return getDefaultExtension().getLowerPadding();
		}
	}

	protected float getDefaultUpperMargin() {
		if (defaultExtension == null) {
			return 0f;
		} else {
			return getDefaultExtension().getUpperMargin();
		}
	}

	protected float getDefaultUpperPadding() {
		if (defaultExtension == null) {
			return 0f;
		} else {
			return getDefaultExtension().getUpperPadding();
		}
	}

	public HtmlElement getElement() {
		return element;
	}

	public IExtensionFunctor getExtensionFunctor() {
		return extensionFunctor;
	}

	protected float getExtensionValue() {
		return extensionValue;
	}

	/**
	 * Falls back through getDefaultExtension().getLowerMargin(), so the lookup follows the whole
	 * chain of default extensions; the other margin and padding getters work the same way.
	 */
	public float getLowerMargin() {
		if (isDefault(lowerMargin)) {
			return getDefaultLowerMargin();
		} else {
			return lowerMargin;
		}
	}

	public float getLowerPadding() {
		if (isDefault(lowerPadding)) {
			return getDefaultLowerPadding();
		} else {
			return lowerPadding;
		}
	}

	/**
	 * Margins 2 and 3, paddings 1 and 1 and a border of 0.5 give 2+1+3+1+2*0.5 = 8. The border
	 * width comes from this element's own border, not from the default extension.
	 */
	public float getNonContentExtension() {
		return getLowerMargin() + getLowerPadding() + getUpperMargin()
				+ getUpperPadding() + 2 * getBorderWidth();
	}

	/**
	 * @return the total extension of this Horizontal/Vertical extension
	 */
	public float getTotalExtension() {
		return getExtensionFunctor().getTotalExtension(this);
	}

	public float getUpperMargin() {
		if (isDefault(upperMargin)) {
			return getDefaultUpperMargin();
		} else {
			return upperMargin;
		}
	}

	public float getUpperPadding() {
		if (isDefault(upperPadding)) {
			return getDefaultUpperPadding();
		} else {
			return upperPadding;
		}
	}

	/**
	 * Only defineExtension stores a value, so setTotalExtension and setContentExtension alone
	 * leave this false.
	 */
	public boolean isExtensionValueDefined() {
		return !isDefault(extensionValue);
	}

	/**
	 * Asked by contained extensions in defineExtension to decide whether their percent or star
	 * sizes are allowed.
	 */
	public boolean mayBeContainer() {
		return extensionFunctor.mayBeContainer(this);
	}

	public void setContentExtension(float extension) {
		// Clearing the total keeps only one of the two sizes set at a time.
		totalExtension = Float.NaN;
		contentExtension = extension;
		extensionFunctor = AbsoluteContentExtensionFunctor.UNIQUE;
	}

	public void setDefaultExtension(Extension defaultExtension) {
		this.defaultExtension = defaultExtension;
	}

	public void setExtensionFunctor(IExtensionFunctor extensionFunctor) {
		this.extensionFunctor = extensionFunctor;
	}

	protected void setExtensionValue(float extensionValue) {
		this.extensionValue = extensionValue;
	}

	public void setLowerMargin(float lowerMargin) {
		this.lowerMargin = lowerMargin;
	}

	public void setLowerPadding(float lowerPadding) {
		this.lowerPadding = lowerPadding;
	}

	public void setTotalExtension(float extension) {
		totalExtension = extension;
		contentExtension = Float.NaN;
		extensionFunctor = AbsoluteTotalExtensionFunctor.UNIQUE;
	}

	public void setUpperMargin(float upperMargin) {
		this.upperMargin = upperMargin;
	}

	public void setUpperPadding(float upperPadding) {
		this.upperPadding = upperPadding;
	}

}
