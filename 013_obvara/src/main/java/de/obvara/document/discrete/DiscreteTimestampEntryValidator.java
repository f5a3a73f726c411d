/*
 * Validates one discrete timestamp entry, with the base class driving validation and calling
 * verify with the entry and its container. verify builds a digest from the message imprint
 * algorithm and the data hash stored on the document entry. It runs the context's timestamp
 * validator with a copy of the parameters that adds the entry's own validation data, then attaches
 * the base class's modification state. An undefined digest state marks the timestamp state as
 * unknown.
 */
package de.obvara.document.discrete;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.validation.ITimestampEntryValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSModification;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscreteTimestampEntryValidator
        extends DiscreteSignatureContainerEntryValidator<DiscreteTimestampEntry, VSTimestampEntry>
        implements ITimestampEntryValidator {

    private static final IMessageBundle Msg = PACKAGE.Messages;

    private static final Logger Log = LoggerFactory
            .getLogger(DiscreteTimestampEntryValidator.class);

    @Override
    protected VSTimestampEntry createTargetState(DiscreteTimestampEntry entry, int state) {
        return new VSTimestampEntry(entry, state);
    }

    @Override
    public IVSTimestampEntry validate(ITimestampEntry timestampEntry, IDigest digest,
            IValidationParameters parameters) {
        if (Log.isTraceEnabled()) {
            Log.trace("Validating discrete document timestamp..."); //$NON-NLS-1$
        }
        // Casts to the discrete type for the generic base validation, so any other timestamp entry
        // fails with ClassCastException.
        return (IVSTimestampEntry) super.validate((DiscreteTimestampEntry) timestampEntry, digest, parameters);
    }

    @Override
    protected VSTimestampEntry verify(DiscreteTimestampEntry entry,
            DiscreteSignatureContainer container, List<Integer> byteRange,
            IValidationParameters parameters) throws IOException {
        // Needs a resolvable imprint algorithm: getHashAlgorithmSpec returns null for an
        // unreadable or unknown one, which ends in NullPointerException here rather than an
        // invalid state.
        DigestAlgorithm digestAlgorithm = entry.getHashAlgorithmSpec().getAlgorithm();
        IDigest digest = DigestTools.createDigest(digestAlgorithm.getName(),
                entry.getImpl().getDataHash());

        VSTimestampEntry entryState = verify(entry, digest, parameters);
        // These casts expect the context's timestamp validator to return the standard VSTimestamp
        // and VSDigest implementations.
        VSTimestamp timestampState = (VSTimestamp) entryState.getTimestampState();
        VSDigest digestState = (VSDigest) timestampState.getDigestState();
        VSModification modificationState = processVsModification(entry, container);
        entryState.setModificationState(modificationState);
        timestampState.setDigestState(digestState);
        // increaseState with STATE_UNKNOWN records that the digest outcome could not be settled.
        if (digestState.isUndefined()) {
            timestampState.increaseState(IValidationState.STATE_UNKNOWN);
        }
        entryState.setTimestampState(timestampState);
        return entryState;
    }

    protected VSTimestampEntry verify(DiscreteTimestampEntry entry, IDigest digest,
            IValidationParameters parameters) {
        VSDigest digestStateError = null;
        ITimestampToken timestamp = entry.getTimestamp();
        ITimestampValidator timestampValidator = ValidationContext.get().getTimestampValidator();
        // The entry's extended validation data goes onto a copy from ValidationParameters.copy
        // rather than onto the caller's parameters object, which is reused for other entries.
        ValidationParameters localParameters = ValidationParameters.copy(parameters);
        localParameters.setExtendedValidationData(entry.getExtendedValidationData());
        IVSTimestamp timestampState = timestampValidator.validate(timestamp, digest,
                localParameters);
        if (digestStateError != null) {
            ((VSTimestamp) timestampState).setDigestState(digestStateError);
        }

        VSTimestampEntry entryState = new VSTimestampEntry(entry);
        entryState.setTimestampState(timestampState);
        return entryState;
    }
}
