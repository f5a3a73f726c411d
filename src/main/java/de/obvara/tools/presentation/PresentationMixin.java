package de.obvara.tools.presentation;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

import java.text.MessageFormat;

/**
 * The presentation of an owner object, read from its configuration ("label", "description",
 * "tip" and "iconName", as attributes or child elements). Label, description and tip are
 * {@link MessageFormat} patterns when format arguments are set, so "Device {0}" with the
 * argument "a" shows "Device a". Without a label the owner's simple class name is shown, and
 * without a tip the label.
 */
public class PresentationMixin implements IPresentationSupport {

	private final Object owner;

	private String label;

	private String description;

	private String tip;

	private String iconName;

	private Object[] formatArgs;

	public PresentationMixin(Object owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Take the values given in <code>element</code>; absent ones stay as they are.
	 */
	public void configure(IElement element) throws ConfigurationException {
		if (element == null) {
			return;
		}
		label = ElementTools.getString(element, "label", label);
		description = ElementTools.getString(element, "description", description);
		tip = ElementTools.getString(element, "tip", tip);
		iconName = ElementTools.getString(element, "iconName", iconName);
	}

	protected String format(String pattern) {
		if (pattern == null || formatArgs == null || formatArgs.length == 0) {
			return pattern;
		}
		try {
			return MessageFormat.format(pattern, formatArgs);
		} catch (IllegalArgumentException e) {
			return pattern;
		}
	}

	@Override
	public String getDescription() {
		return format(description);
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	@Override
	public String getLabel() {
		if (label == null) {
			return owner == null ? null : owner.getClass().getSimpleName();
		}
		return format(label);
	}

	public Object getOwner() {
		return owner;
	}

	@Override
	public String getTip() {
		return tip == null ? getLabel() : format(tip);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFormatArgs(Object[] formatArgs) {
		this.formatArgs = formatArgs;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
}
