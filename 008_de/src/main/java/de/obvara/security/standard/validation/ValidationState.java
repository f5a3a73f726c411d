/*
 * Holds the outcome of validating one target. It keeps a numeric state, a list of messages, a set
 * of extra info objects, a severity, a creation time and an attribute map. Callers raise the state
 * with increaseState, the invalidate methods or merge. Through those paths the state only moves
 * upward, so combining child results keeps the worst one; setState alone can set any value,
 * including a lower one. The getters for messages and info objects return copies, while the copy
 * constructor takes over another state's fields through copy(), which a subclass such as
 * VSTimestampEntry extends.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.message.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The standard implementation of an {@link IValidationState}.
 */
public abstract class ValidationState extends CommonValidationState {

    private IValidationTarget validationTarget;

    private List<IValidationMessage> messages = new ArrayList<>();

    // state: -1 = undefined, 0 = valid, 2 = unknown, 3 = invalid
    private int state = STATE_UNDEFINED;

    private Set<Object> additionalInfoObjects = new HashSet<>();

    /**
     * Starts as SEVERITY_ERROR. Only states with this severity are folded in by
     * increaseState(IValidationState), so lowering it with setSeverity stops this state from
     * raising a parent's state.
     */
    private int severity = SEVERITY_ERROR;

    private Date validationTime;

    private final AttributeMap attributes = new AttributeMap();

    /**
     * Field initializers run before copy(), so copy() replaces the fresh list and set with those
     * taken from vs. Severity is not copied and stays SEVERITY_ERROR. Because copy() runs inside
     * this constructor, a subclass override sees its own fields before their initializers have
     * run.
     */
    protected ValidationState(IValidationState vs) {
        super(vs.getValidationTarget());
        copy(vs);
    }

    protected ValidationState(IValidationTarget validationTarget) {
        super(validationTarget);
        this.validationTarget = validationTarget;
        validationTime = DateEnvironment.get().now();
    }

    /**
     * The given state is stored directly through setState, not through increaseState, so any value
     * is accepted as the start.
     */
    protected ValidationState(IValidationTarget validationTarget, int state) {
        super(validationTarget, state);
        setState(state);
        this.validationTarget = validationTarget;
        validationTime = DateEnvironment.get().now();
    }

    public void addAdditionalInfoObject(Object obj) {
        additionalInfoObjects.add(obj);
    }

    public void addMessage(IValidationMessage msg) {
        messages.add(msg);
    }

    public void addMessages(List<IValidationMessage> aMessages) {
        for (IValidationMessage msg : aMessages) {
            addMessage(msg);
        }
    }

    /**
     * When vs is a ValidationState, getMessages and getAdditionalInfoObjects return new
     * collections, so the copy does not share its list or set with vs.
     */
    protected void copy(IValidationState vs) {
        // args and aspects are kept by CommonValidationState
        super.copy(vs);
        this.additionalInfoObjects = vs.getAdditionalInfoObjects();
        this.messages = vs.getMessages();
        this.validationTarget = vs.getValidationTarget();
        this.state = vs.getState();
        this.validationTime = vs.getValidationTime();
        if (vs instanceof ValidationState) {
            // Attributes can only be listed through the attributes field of a ValidationState, so
            // attributes of other IValidationState implementations are not carried over.
            for (Object key : ((ValidationState) vs).attributes.getKeys()) {
                setAttribute(key, vs.getAttribute(key));
            }
        }
    }

    @Override
    public Set getAdditionalInfoObjects() {
        // Returns a new set each time, so adding to the result leaves this state unchanged.
        return new HashSet<>(additionalInfoObjects);
    }

    /**
     * Get the attribute value for a specific key. This might be
     * <code>null</code> if key is not set.
     * <p>
     * 
     * 
     * @see #setAttribute(Object, Object)
     * @return The value
     */
    @Override
    public Object getAttribute(Object key) {
        return attributes.getAttribute(key);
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
     * State only ever rises in the order -1 < 0 < 2 < 3. Example: from 2, increaseState(IValidationState.STATE_VALID) keeps 2
     * and increaseState(IValidationState.STATE_INVALID) gives 3, so invalid dominates unknown, which dominates valid.
     */
    public void increaseState(int aState) {
        if (aState > getState()) {
            setState(aState);
        }
    }

    public void increaseState(IValidationState vs) {
        if (vs == null) {
            return;
        }
        // States with any other severity are ignored. For example, an invalid child state with
        // warning severity leaves this state as it is.
        if (vs.getSeverity() == SEVERITY_ERROR) {
            increaseState(vs.getState());
        }
    }

    public void invalidate(IValidationMessage msg) {
        // The message is recorded even when the state is already invalid.
        addMessage(msg);
        increaseState(IValidationState.STATE_INVALID);
    }

    public void invalidate(Message textMessage) {
        addMessage(ValidationMessage.createError(textMessage));
        increaseState(IValidationState.STATE_INVALID);
    }

    public void invalidate(String text) {
        addMessage(ValidationMessage.createError(text));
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
     * Unlike increaseState(IValidationState), this ignores the severity of vs. Attributes are not
     * merged, and a null vs throws NullPointerException at the first call.
     */
    public void merge(IValidationState vs) {
        increaseState(vs.getState());
        for (IValidationMessage msg : vs.getMessages()) {
            addMessage(msg);
        }
        for (Object obj : vs.getAdditionalInfoObjects()) {
            addAdditionalInfoObject(obj);
        }
    }

    /**
     * Clear the attribute value for a specific key.
     * <p>
     * 
     * 
     * @param key
     *            The key
     * @see #getAttribute(Object)
     * @see #setAttribute(Object, Object)
     */
    public Object removeAttribute(Object key) {
        return attributes.removeAttribute(key);
    }

    /**
     * Set the attribute value for a specific key.
     * 
     * @param key
     *            The key
     * @param value
     *            The value to set
     * @return The old value or null.
     * 
     * @see #getAttribute(Object)
     * @see #removeAttribute(Object)
     */
    public Object setAttribute(Object key, Object value) {
        return attributes.setAttribute(key, value);
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public void setState(int state) {
        this.state = state;
    }

    protected void setValidationTarget(IValidationTarget validationTarget) {
        this.validationTarget = validationTarget;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("--- ");
        // Only the state label is printed; messages and attributes are left out. A value outside
        // the four constants hits the default case, which prints the markers with nothing between
        // them.
        switch (getState()) {
        case STATE_UNDEFINED:
            builder.append("undefined"); //$NON-NLS-1$
            break;
        case STATE_VALID:
            builder.append("valid"); //$NON-NLS-1$
            break;
        case STATE_INVALID:
            builder.append("invalid"); //$NON-NLS-1$
            break;
        case STATE_UNKNOWN:
            builder.append("unknown"); //$NON-NLS-1$
            break;
        default:
            break;
        }
        builder.append(" ---"); //$NON-NLS-1$
        builder.append("\n"); //$NON-NLS-1$
        return builder.toString();
    }
}
