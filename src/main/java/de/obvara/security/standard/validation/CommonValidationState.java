package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the validation states: a target, a state code that only gets worse (undefined -1 &lt;
 * valid 0 &lt; unknown 2 &lt; invalid 3), messages, additional info objects, typed aspects and
 * attributes.
 */
public abstract class CommonValidationState implements IValidationState, IAttributeSupport {

	private IValidationTarget validationTarget;

	private List<IValidationMessage> messages = new ArrayList<>();

	private int state = STATE_UNDEFINED;

	private Set<Object> additionalInfoObjects = new LinkedHashSet<>();

	private List<ValidationAspect> aspects = new ArrayList<>();

	private int severity = SEVERITY_ERROR;

	private IArgs args;

	private Map<Object, Object> attributes = new HashMap<>();

	private Date validationTime;

	/**
	 * A copy of another state (target, state, time, messages, info objects, aspects, args).
	 */
	protected CommonValidationState(IValidationState toCopy) {
		copy(toCopy);
	}

	protected CommonValidationState(IValidationTarget target) {
		validationTarget = target;
		validationTime = new Date();
	}

	protected CommonValidationState(IValidationTarget target, int state) {
		this(target);
		this.state = state;
	}

	public void addAdditionalInfoObject(Object obj) {
		additionalInfoObjects.add(obj);
	}

	/**
	 * Adds an aspect; an aspect of the same type replaces the earlier one. An aspect is a rating
	 * beside this state (e.g. how completely validation data is embedded), so its state is not
	 * merged into this state.
	 */
	public void addAspect(ValidationAspect aspect) {
		if (aspect == null) {
			return;
		}
		aspects.removeIf(a -> a.getType().equals(aspect.getType()));
		aspects.add(aspect);
	}

	public void addMessage(IValidationMessage message) {
		messages.add(message);
	}

	public void addMessages(List<IValidationMessage> list) {
		for (IValidationMessage message : list) {
			addMessage(message);
		}
	}

	protected void copy(IValidationState toCopy) {
		validationTarget = toCopy.getValidationTarget();
		state = toCopy.getState();
		severity = toCopy.getSeverity();
		validationTime = toCopy.getValidationTime();
		messages = new ArrayList<>(toCopy.getMessages());
		additionalInfoObjects = new LinkedHashSet<Object>(toCopy.getAdditionalInfoObjects());
		if (toCopy instanceof CommonValidationState) {
			aspects = new ArrayList<>(((CommonValidationState) toCopy).aspects);
			attributes = new HashMap<>(((CommonValidationState) toCopy).attributes);
		}
		args = toCopy.getArgs() == null ? null : toCopy.getArgs().copy();
	}

	@Override
	public Set getAdditionalInfoObjects() {
		return new LinkedHashSet<Object>(additionalInfoObjects);
	}

	@Override
	public IArgs getArgs() {
		if (args == null) {
			args = Args.create();
		}
		return args;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	/**
	 * The state of the aspect of the given type, or null.
	 */
	public <T extends IValidationState> T getAspect(Class<T> type) {
		for (ValidationAspect aspect : aspects) {
			if (aspect.getType().equals(type)) {
				return type.cast(aspect.getState());
			}
		}
		return null;
	}

	public List<ValidationAspect> getAspects() {
		return new ArrayList<>(aspects);
	}

	public int getMessageCount() {
		return messages.size();
	}

	@Override
	public List<IValidationMessage> getMessages() {
		return new ArrayList<>(messages);
	}

	@Override
	public int getSeverity() {
		return severity;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public IValidationTarget getValidationTarget() {
		return validationTarget;
	}

	@Override
	public Date getValidationTime() {
		return validationTime;
	}

	/**
	 * Raises the state to newState if that is worse; a better state is ignored.
	 */
	public void increaseState(int newState) {
		if (newState > state) {
			state = newState;
		}
	}

	/**
	 * Merges a sub state: only sub states of severity error count, and only their state code.
	 */
	public void increaseState(IValidationState other) {
		if (other == null) {
			return;
		}
		if (other.getSeverity() == SEVERITY_ERROR) {
			increaseState(other.getState());
		}
	}

	/**
	 * Records the message and makes the state invalid.
	 */
	public void invalidate(IValidationMessage message) {
		addMessage(message);
		increaseState(STATE_INVALID);
	}

	public void invalidate(String message) {
		invalidate(ValidationMessage.createError(message));
	}

	@Override
	public boolean isInvalid() {
		return state == STATE_INVALID;
	}

	@Override
	public boolean isUndefined() {
		return state == STATE_UNDEFINED;
	}

	@Override
	public boolean isUnknown() {
		return state == STATE_UNKNOWN;
	}

	@Override
	public boolean isValid() {
		return state == STATE_VALID;
	}

	/**
	 * Takes over the other state's code (regardless of its severity), messages and info objects.
	 */
	public void merge(IValidationState other) {
		increaseState(other.getState());
		addMessages(other.getMessages());
		for (Object obj : other.getAdditionalInfoObjects()) {
			addAdditionalInfoObject(obj);
		}
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		if (value == null) {
			return attributes.remove(key);
		}
		return attributes.put(key, value);
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	/**
	 * Sets the state unconditionally (may also lower it).
	 */
	public void setState(int state) {
		this.state = state;
	}

	protected void setValidationTarget(IValidationTarget target) {
		validationTarget = target;
	}

	@Override
	public String toString() {
		String name;
		switch (state) {
		case STATE_INVALID:
			name = "invalid";
			break;
		case STATE_UNKNOWN:
			name = "unknown";
			break;
		case STATE_VALID:
			name = "valid";
			break;
		default:
			name = "undefined";
		}
		return getClass().getSimpleName() + "[" + name + "]";
	}

}
