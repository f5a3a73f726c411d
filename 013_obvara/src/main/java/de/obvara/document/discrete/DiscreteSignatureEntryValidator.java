/*
 * Validates one discrete signature entry by passing its wrapped signature entry to the validator
 * registered for it and then reshaping the result. The base class drives validation and calls
 * verify with the entry and container. verify builds the digest from the document entry's stored
 * data hash, validates the wrapped entry against it and attaches the base class's modification
 * state. Only the first digest state is kept, and an undefined digest state marks the signature
 * state as unknown.
 */
package de.obvara.document.discrete;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureEntryValidatorFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSModification;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class DiscreteSignatureEntryValidator
        extends DiscreteSignatureContainerEntryValidator<DiscreteSignatureEntry, VSSignatureEntry>
        implements ISignatureEntryValidator {

    private static final IMessageBundle Msg = PACKAGE.Messages;

    @Override
    protected VSSignatureEntry createTargetState(DiscreteSignatureEntry entry, int state) {
        return new VSSignatureEntry(entry, state);
    }

    @Override
    public IVSSignatureEntry validate(ISignatureEntry signatureEntry, IDigest digest,
            IValidationParameters parameters) {
        // Casts to the discrete type for the generic base validation; any other signature entry
        // fails with ClassCastException.
        return super.validate((DiscreteSignatureEntry) signatureEntry, digest, parameters);
    }

    @Override
    protected VSSignatureEntry verify(DiscreteSignatureEntry entry,
            DiscreteSignatureContainer container, List<Integer> byteRange,
            IValidationParameters parameters) throws IOException {
        // The digest pairs the wrapped entry's hash algorithm name with the data hash held by the
        // document entry. A null algorithm spec ends in NullPointerException here.
        DigestAlgorithm digestAlgorithm = entry.getHashAlgorithmSpec().getAlgorithm();
        IDigest digest = DigestTools.createDigest(digestAlgorithm.getName(),
                entry.getImpl().getDataHash());

        VSSignatureEntry entryState = (VSSignatureEntry) verify(entry, digest);
        VSModification modificationState = processVsModification(entry, container);
        entryState.setModificationState(modificationState);
        VSDigest digestState;
        // With no digest state from the wrapped validation, a new VSDigest is used; with several,
        // only the first is copied over.
        if (entryState.getSignatureState().getDigestStates().size() == 0) {
            digestState = new VSDigest();
        } else {
            digestState = new VSDigest(entryState.getSignatureState().getDigestStates().get(0));
        }
        // The signature state is copied and its digest states replaced by the chosen one, so the
        // entry reports exactly one digest state.
        VSSignature signatureState = new VSSignature(entryState.getSignatureState());
        signatureState.removeDigestStates();
        signatureState.addDigestState(digestState);
        // increaseState with STATE_UNKNOWN records that the digest outcome could not be settled.
        if (digestState.isUndefined()) {
            signatureState.increaseState(IValidationState.STATE_UNKNOWN);
        }
        entryState.setSignatureState(signatureState);
        return entryState;
    }

    /**
     * Gets a validator for the wrapped entry from the shared factory and runs it with new default
     * ValidationParameters, so the parameters given to the outer validate are not passed on. The
     * result is wrapped into a state for the discrete entry.
     */
    protected IVSSignatureEntry verify(DiscreteSignatureEntry entry, IDigest digest)
            throws IOException {
        ISignatureEntryValidator validator = SignatureEntryValidatorFactory.get()
                .createValidator(entry.getDelegateEntry(), Args.create());

        IVSSignatureEntry delegateResult = validator.validate(entry.getDelegateEntry(), digest,
                new ValidationParameters());
        VSSignatureEntry result = new VSSignatureEntry(entry, delegateResult);
        return result;
    }

    /**
     * Asks a PDF digest provider for the digest in the entry's hash algorithm, or passes a null
     * digest when no spec exists. Failures do not throw: they produce an entry state whose
     * signature and digest states are both invalid, with an unknown-algorithm or I/O message.
     */
    protected IVSSignatureEntry verify(DiscreteSignatureEntry entry,
            PDFSignatureContainer.DigestProvider digestProvider) {
        VSSignature signatureStateError = new VSSignature((IDigest) null);
        try {
            IDigest dataDigest = null;
            if (entry.getHashAlgorithmSpec() != null) {
                dataDigest = digestProvider.getDigest(entry.getHashAlgorithmSpec());
            }
            return verify(entry, dataDigest);
        } catch (NoSuchAlgorithmException e) {
            // NoSuchAlgorithmException can only come from getDigest, which runs only when the spec
            // is non-null, so the spec is present when it is read here.
            IValidationMessage message = CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(e,
                    entry.getHashAlgorithmSpec().getAlgorithm().getCanonicalName());
            signatureStateError.setSignatureState(VSMathematicalSignature.createInvalid(message));
            signatureStateError.addDigestState(VSDigest.createInvalid(message));
        } catch (IOException e) {
            IValidationMessage message = CommonValidationMessages.ERROR_IO(e);
            signatureStateError.setSignatureState(VSMathematicalSignature.createInvalid(message));
            signatureStateError.addDigestState(VSDigest.createInvalid(message));
        } catch (Exception e) {
            IValidationMessage message = CommonValidationMessages.ERROR_IO(e);
            signatureStateError.setSignatureState(VSMathematicalSignature.createInvalid(message));
            signatureStateError.addDigestState(VSDigest.createInvalid(message));
        }
        VSSignatureEntry entryState = new VSSignatureEntry(entry);
        entryState.setSignatureState(signatureStateError);
        return entryState;
    }
}
