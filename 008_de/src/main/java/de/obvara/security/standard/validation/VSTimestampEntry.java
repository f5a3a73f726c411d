/*
 * Represents the validation result for one timestamp entry. The entry is wrapped in a
 * DefaultValidationTarget, and getEntry casts it back out of that target. A separate timestamp
 * validation state can be attached through setTimestampState. That call also passes the attached
 * state to increaseState, so the attached result can raise this entry's own state. toString adds
 * the attached state between start and end markers after the inherited output.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationState;

import java.util.Date;

/**
 * The standard implementation of {@link IVSTimestampEntry}.
 */
public class VSTimestampEntry extends VSSignatureContainerEntry implements
        IVSTimestampEntry {

    private IVSTimestamp timestampState;

    public VSTimestampEntry(ITimestampEntry entry) {
        super(new DefaultValidationTarget(entry));
    }

    public VSTimestampEntry(ITimestampEntry entry, int state) {
        super(new DefaultValidationTarget(entry), state);
    }

    protected void copy(IValidationState vs) {
        super.copy(vs);
        // The cast requires vs to be an IVSTimestampEntry; any other IValidationState throws
        // ClassCastException here.
        timestampState = ((IVSTimestampEntry) vs).getTimestampState();
    }

    public Date getCreationDate() {
        return getEntry().getCreationDate();
    }

    public ITimestampEntry getEntry() {
        // This cast holds because both constructors build the target from an ITimestampEntry.
        return (ITimestampEntry) getValidationTarget().getImpl();
    }

    public IVSTimestamp getTimestampState() {
        return timestampState;
    }

    public void setTimestampState(IVSTimestamp timestampState) {
        this.timestampState = timestampState;
        increaseState(timestampState);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("--- start timestamp state ---\n");
        sb.append(timestampState);
        sb.append("--- end timestamp state ---\n");
        return sb.toString();
    }
}
