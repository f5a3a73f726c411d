package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Instances of this class describe a specific validation process state as well
 * as all additional information that caused the validator to see the validation
 * target as 'valid', 'invalid' or 'unknown'.
 * */
public abstract class ValidationState implements IValidationState {

	private IValidationTarget validationTarget;

	private List<IValidationMessage> messages = new ArrayList<IValidationMessage>();

	// -1 undefined, 0 valid, 2 unknown, 3 invalid
	private int state = STATE_UNDEFINED;

	private Set<Object> additionalInfoObjects = new HashSet<Object>();

	private int severity = SEVERITY_ERROR;

	private IArgs args;

	private Date validationTime;

	/**
	 * Builds a state from another one through copy(); no validation time is set here, it is taken
	 * from the source.
	 */
	protected ValidationState(final IValidationState toCopy) {
		copy(toCopy);
	}

	protected ValidationState(final IValidationTarget theValidationTarget) {
		validationTarget = theValidationTarget;
		validationTime = new Date();
	}

	protected ValidationState(IValidationTarget target, int state) {
		setState(state);
		validationTarget = target;
		validationTime = new Date();
	}

	public void addAdditionalInfoObject(Object obj) {
		additionalInfoObjects.add(obj);
	}

	public void addMessage(final IValidationMessage toAdd) {
		messages.add(toAdd);
	}

	public void addMessages(final List<IValidationMessage> list) {
		for (IValidationMessage addMessage : list) {
			addMessage(addMessage);
		}
	}

	/**
	 * Takes over the source's info objects, messages, target, state and time through its getters.
	 * The args are copied so that changing them here does not change the source's args.
	 */
	protected void copy(final IValidationState toCopy) {
		additionalInfoObjects = toCopy.getAdditionalInfoObjects();
		messages = toCopy.getMessages();
		validationTarget = toCopy.getValidationTarget();
		state = toCopy.getState();
		validationTime = toCopy.getValidationTime();
		args = toCopy.getArgs().copy();
	}

	@Override
	public Set getAdditionalInfoObjects() {
		return new HashSet(additionalInfoObjects);
	}

	@Override
	public IArgs getArgs() {
		// Created lazily on first access, so this getter never returns null.
		if (args == null) {
			args = Args.create();
		}
		return args;
	}

	public int getMessageCount() {
		return messages.size();
	}

	@Override
	public List<IValidationMessage> getMessages() {
		// Returns a new list each call; use addMessage to change the stored messages.
		return new ArrayList<IValidationMessage>(messages);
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
	 * This method will set the state to new state iff the new state is higher
	 * 
	 * @param newState
	 */
	public void increaseState(int newState) {
		// The state codes are ordered -1 < 0 < 2 < 3, so the state can only get worse. For
		// example, once invalid (3), a later valid (0) is ignored.
		if (newState > getState()) {
			setState(newState);
		}
	}

	/**
	 * This method will merge the states depending on their severity
	 * 
	 * @param otherState
	 */
	public void increaseState(final IValidationState otherState) {
		if (otherState == null) {
			return;
		}
		/*
		 * With the right order of states (int) we only need the state, as the
		 * increaseState(newValue) guarantees only higher states will be
		 * increased. If the state ordering is changed (which is not a good
		 * idea), we have to consider "both ways" that means a higher or a
		 * shorter number could be 'invalid'. - Invalids possible, that should
		 * be the highest state - Then error should be unknown, that should be
		 * second - Only if we have no valid state but a different state than
		 * valid we can do this by increaseState(state) - Valid states are not
		 * confirming anything (if in doubt set to unknown)
		 */
		if (otherState.getSeverity() == SEVERITY_ERROR) {
			// A state with a non-zero severity leaves this state untouched.
			increaseState(otherState.getState());
		}
	}

	/**
	 * Records the message and raises the state to invalid (3); an already invalid state stays
	 * invalid.
	 */
	public void invalidate(final IValidationMessage message) {
		addMessage(message);
		increaseState(IValidationState.STATE_INVALID);
	}

	public void invalidate(final Message message) {
		addMessage(ValidationMessage.createError(message));
		increaseState(IValidationState.STATE_INVALID);

	}

	public void invalidate(final String message) {
		addMessage(ValidationMessage.createError(message));
		increaseState(IValidationState.STATE_INVALID);
	}

	@Override
	public boolean isInvalid() {
		return getState() == STATE_INVALID;
	}

	@Override
	public boolean isUndefined() {
		return getState() == STATE_UNDEFINED;
	}

	@Override
	public boolean isUnknown() {
		return getState() == STATE_UNKNOWN;
	}

	@Override
	public boolean isValid() {
		return getState() == STATE_VALID;
	}

	/**
	 * Unlike increaseState(IValidationState), this ignores the other state's severity. Messages
	 * are appended even if they are already present, while info objects are kept in a set and so
	 * are not duplicated. A null argument throws NullPointerException.
	 */
	public void merge(final IValidationState other) {
		increaseState(other.getState());
		for (Iterator iterator = other.getMessages().iterator(); iterator
				.hasNext();) {
			IValidationMessage m = (IValidationMessage) iterator.next();
			addMessage(m);
		}
		for (Iterator iterator = other.getAdditionalInfoObjects().iterator(); iterator
				.hasNext();) {
			Object obj = iterator.next();
			addAdditionalInfoObject(obj);
		}
	}

	public void setArgs(IArgs theArgs) {
		args = theArgs;
	}

	public void setSeverity(int theSeverity) {
		severity = theSeverity;
	}

	/**
	 * Sets the state unconditionally and may lower it; use increaseState to only raise it.
	 */
	public void setState(final int toSet) {
		state = toSet;
	}

	protected void setValidationTarget(final IValidationTarget target) {
		validationTarget = target;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("--- ");
		// Any code other than the four listed prints as "---  ---".
		switch (getState()) {
		case STATE_INVALID:
			builder.append("invalid");
			break;
		case STATE_UNKNOWN:
			builder.append("unknown");
			break;
		case STATE_VALID:
			builder.append("valid");
			break;
		case STATE_UNDEFINED:
			builder.append("undefined");
			break;
		}
		builder.append(" ---\n");
		return builder.toString();
	}

}
