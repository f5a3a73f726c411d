package de.obvara.tools.enumeration.common;

/**
 * How content is fitted into a box: when it is scaled, whether proportions are kept, and its
 * horizontal and vertical alignment. A new instance scales as {@link EnumScaleWhen#META}'s
 * default, keeps proportions and aligns at the start on both axes.
 */
public class LayoutOptions {

	private EnumScaleWhen scaleWhen = EnumScaleWhen.META.getDefault();

	private boolean scaleProportional = true;

	private EnumAlignment horizontalAlignment = EnumAlignment.START;

	private EnumAlignment verticalAlignment = EnumAlignment.START;

	public LayoutOptions() {
		super();
	}

	public EnumAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public EnumScaleWhen getScaleWhen() {
		return scaleWhen;
	}

	public EnumAlignment getVerticalAlignment() {
		return verticalAlignment;
	}

	public boolean isScaleProportional() {
		return scaleProportional;
	}

	public void setHorizontalAlignment(EnumAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public void setScaleProportional(boolean scaleProportional) {
		this.scaleProportional = scaleProportional;
	}

	public void setScaleWhen(EnumScaleWhen scaleWhen) {
		this.scaleWhen = scaleWhen;
	}

	public void setVerticalAlignment(EnumAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}
}
