package de.obvara.security.processor.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.signature.CommonValidationDataExtender;
import de.obvara.security.app.validation.ISignatureContainerEntryExtender;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.processor.timestamp.DocumentTimestampCreatorFactory;
import de.obvara.security.processor.timestamp.IDocumentTimestampCreator;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.signature.etsi.api.ConformanceLevel;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

import java.util.List;

/**
 * Extends the signatures of a validated document (argument "state", an {@link IVSDocument}) with
 * the validation data of their states when the target conformance level (argument
 * "targetConformanceLevel") asks for validation data, and saves the document (argument
 * "document") if it changed. When the target level asks for a timestamp and no valid document
 * timestamp covers the signatures, the document gets one from its document type's timestamp creator,
 * made by the device the args name ("timestampDevice" or "timestampServiceName"). The result tells
 * whether the document was changed and the conformance level all signatures reach.
 */
public class DocumentValidationDataExtenderFactory
		extends CommonFactory<IFunctor<DocumentValidationDataExtenderResult>> {

	public static final String ID = DocumentValidationDataExtenderFactory.class.getName();

	public static final String ARG_DOCUMENT = "document"; //$NON-NLS-1$

	public static final String ARG_STATE = "state"; //$NON-NLS-1$

	public static final String ARG_TARGETCONFORMANCELEVEL = "targetConformanceLevel"; //$NON-NLS-1$

	/**
	 * The level of an entry state: a valid timestamp gives T, embedded validation data V, both LT.
	 */
	static protected ConformanceLevel getLevel(IVSSignatureContainerEntry entryState, boolean validationData) {
		boolean timestamp = (Object) entryState instanceof IVSSignatureEntry
				&& ((IVSSignatureEntry) (Object) entryState).getTimestampStates() != null
				&& ((IVSSignatureEntry) (Object) entryState).getTimestampStates().stream()
						.anyMatch(IValidationState::isValid);
		for (Object info : entryState.getAdditionalInfoObjects()) {
			if (info instanceof ConformanceLevel && ((ConformanceLevel) info).isValidationDataRequired()) {
				validationData = true;
			}
		}
		if (timestamp && validationData) {
			return ConformanceLevel.LT;
		}
		return timestamp ? ConformanceLevel.T : validationData ? ConformanceLevel.V : ConformanceLevel.B;
	}

	static private int rank(ConformanceLevel level) {
		switch (level) {
		case B:
			return 0;
		case T:
		case V:
			return 1;
		case LT:
			return 2;
		default:
			return 3;
		}
	}

	/**
	 * The extension of one document.
	 */
	static public class DocumentValidationDataExtender implements IFunctor<DocumentValidationDataExtenderResult> {

		private final IArgs args;

		public DocumentValidationDataExtender(IArgs args) {
			this.args = args;
		}

		@Override
		public DocumentValidationDataExtenderResult perform(IFunctorCall call) throws FunctorException {
			IArgs tempArgs = call != null && call.getArgs() != null ? call.getArgs() : args;
			Object stateValue = tempArgs.get(ARG_STATE);
			if (!(stateValue instanceof IVSDocument)) {
				throw new FunctorExecutionException("'" + ARG_STATE + "' required"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			ConformanceLevel target = ConformanceLevel.create(tempArgs.get(ARG_TARGETCONFORMANCELEVEL));
			if (target == null) {
				target = ConformanceLevel.V;
			}
			boolean augmented = false;
			ConformanceLevel reached = null;
			boolean timestamped = false;
			try {
				for (IVSSignatureContainer containerState : ((IVSDocument) stateValue).getSignatureContainerStates()) {
					List<?> entryStates = containerState.getEntryStates();
					for (Object value : entryStates == null ? List.of() : entryStates) {
						// a valid document timestamp covers every signature of the document
						timestamped |= value instanceof IVSSignatureContainerEntry
								&& ((IVSSignatureContainerEntry) value).getEntry() instanceof ITimestampEntry
								&& ((IVSSignatureContainerEntry) value).isValid();
					}
				}
				for (IVSSignatureContainer containerState : ((IVSDocument) stateValue).getSignatureContainerStates()) {
					List<?> entryStates = containerState.getSignatureEntryStates();
					for (Object value : entryStates == null ? List.of() : entryStates) {
						if (!(value instanceof IVSSignatureContainerEntry)) {
							continue;
						}
						IVSSignatureContainerEntry entryState = (IVSSignatureContainerEntry) value;
						boolean extended = false;
						if (target.isValidationDataRequired()
								&& !getLevel(entryState, false).isValidationDataRequired()) {
							ISignatureContainerEntryExtender extender = AdapterTools.getAdapter(entryState.getEntry(),
									ISignatureContainerEntryExtender.class, null);
							if (extender instanceof CommonValidationDataExtender) {
								// the extender adds nothing by default: the signer's validation data
								((CommonValidationDataExtender<?>) extender).setValidationDataOptions(ValidationDataOptions.SIGNER);
							}
							if (extender != null) {
								extender.extend(entryState);
								extended = true;
								augmented = true;
							}
						}
						ConformanceLevel level = getLevel(entryState, extended);
						if (timestamped || target.isTimestampRequired()) {
							// a document timestamp (present or added below) raises B to T and V to LT
							level = level == ConformanceLevel.B ? ConformanceLevel.T : level == ConformanceLevel.V ? ConformanceLevel.LT : level;
						}
						if (reached == null || rank(level) < rank(reached)) {
							reached = level;
						}
					}
				}
				Object documentValue = tempArgs.get(ARG_DOCUMENT);
				if (augmented && documentValue instanceof IDocument && ((IDocument<?>) documentValue).isChanged()) {
					((IDocument<?>) documentValue).invoke("save", Args.create()); //$NON-NLS-1$
				}
				if (target.isTimestampRequired() && !timestamped && reached != null) {
					IArgs timestampArgs = Args.create();
					timestampArgs.put("document", documentValue); //$NON-NLS-1$
					timestampArgs.put(IDocumentTimestampCreator.ARG_TIMESTAMPDEVICE,
							tempArgs.get(IDocumentTimestampCreator.ARG_TIMESTAMPDEVICE));
					timestampArgs.put(IDocumentTimestampCreator.ARG_TIMESTAMPSERVICENAME,
							tempArgs.get(IDocumentTimestampCreator.ARG_TIMESTAMPSERVICENAME));
					FunctorTools.perform(DocumentTimestampCreatorFactory.ID, timestampArgs);
					augmented = true;
				}
			} catch (Exception e) {
				throw new FunctorExecutionException(e);
			}
			return new DocumentValidationDataExtenderResult(augmented, reached);
		}

	}

	@Override
	public IFunctor<DocumentValidationDataExtenderResult> createInstance(IArgs args) {
		return new DocumentValidationDataExtender(args == null ? Args.create() : args);
	}

	@Override
	public Class<?> getResultType() {
		return DocumentValidationDataExtender.class;
	}

}
