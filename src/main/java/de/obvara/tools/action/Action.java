package de.obvara.tools.action;

import de.obvara.tools.functor.FunctorInvocationException;
import de.obvara.tools.functor.IFunctorCall;

/**
 * The base of actions: id, owner and presentation as properties, always enabled, not a check
 * item. {@link #perform(IFunctorCall)} runs {@link #perform()}, which subclasses override when
 * they need no call arguments.
 */
public class Action implements IAction {

	private final String id;

	private final Object owner;

	private String label;

	private String description;

	private String tip;

	private String iconName;

	private boolean checkStyle;

	/**
	 * An action whose id is its class name.
	 */
	public Action() {
		this(null, null);
	}

	/**
	 * @param id the action's id; null gives the class name
	 * @param owner the object the action works for, may be null
	 */
	public Action(String id, Object owner) {
		super();
		this.id = id == null ? getClass().getName() : id;
		this.owner = owner;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * The label; without one the id.
	 */
	@Override
	public String getLabel() {
		return label == null ? id : label;
	}

	public Object getOwner() {
		return owner;
	}

	/**
	 * The tip; without one the label.
	 */
	@Override
	public String getTip() {
		return tip == null ? getLabel() : tip;
	}

	@Override
	public boolean isChecked(IFunctorCall call) {
		return false;
	}

	@Override
	public boolean isCheckStyle() {
		return checkStyle;
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		return true;
	}

	/**
	 * The action's work when it needs no call; returns its result. This one does nothing.
	 */
	public Object perform() {
		return null;
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorInvocationException {
		return perform();
	}

	public void setCheckStyle(boolean checkStyle) {
		this.checkStyle = checkStyle;
	}

	public void setDescription(String description) {
		this.description = description;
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

	@Override
	public String toString() {
		return "action " + id;
	}
}
