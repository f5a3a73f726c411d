package de.obvara.cloudsuite.gears.validator.processor;

import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.validator.service.augmentor.impl.FlowAugmentor;
import de.obvara.document.model.IDocument;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.processor.validation.DocumentValidationDataExtenderFactory;
import de.obvara.security.processor.validation.DocumentValidationDataExtenderResult;
import de.obvara.security.signature.etsi.api.ConformanceLevel;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that validates a document and, if it holds signatures, runs the validation-data
 * extender on it to reach a target conformance level.
 */
@Service
public class AugmentationProcessor {

	/**
	 * Key in the flow args that is read when no runtime conformance level is given.
	 */
	private static final String ARG_CONFORMANCE_LEVEL = "conformanceLevel";

	@Autowired
	private ValidationProcessor validationProcessor;

	/**
	 * Validates a {@link IDocument} and, if it contains signatures, calls
	 * {@link AugmentationProcessor#extend} to get data required for augmentation and adds them
	 * to {@link IDocument}
	 * 
	 * @param flowBased
	 * @param targetConformanceLevel
	 * @param document
	 * @return whether a document was augmented
	 * @throws FunctorException
	 */
	public DocumentValidationDataExtenderResult augmentDocument(final RepositoryBasedFlow flowBased, ConformanceLevel targetConformanceLevel,
			IDocument<?> document) throws FunctorException {

		// No separate signature containers are passed, so only signatures inside the document
		// count. Validation runs with the flow's own args.
		var validationResult = validationProcessor.validateDocument(document, null, flowBased.getArgs());
		// True when no container has any entry state, and also when there are no containers at
		// all, since allMatch on an empty stream yields true.
		boolean isAugmentationRequired = validationResult.getSignatureContainerStates().stream()
				.map(IVSSignatureContainer::getEntryStates)
				.allMatch(Collection::isEmpty) ;
		if (isAugmentationRequired) {
			// A FlowAugmentor flow treats a document without signatures as an error. Any other
			// flow gets a result of false with a null value instead of an exception.
			if (flowBased instanceof FlowAugmentor) {
				throw new IllegalArgumentException("No signature was found");
			} else {
				return new DocumentValidationDataExtenderResult(false, null);
			}
		}

		DocumentValidationDataExtenderResult extenderResult = extend(validationResult, document, targetConformanceLevel,
				flowBased.getArgs());
		return extenderResult;
	}

	/**
	 * Executes {@link IVSDocument} based augmentation.
	 * 
	 * @param state
	 * @param document
	 * @param targetConformanceLevel
	 * @return
	 * @throws FunctorException
	 */
	public DocumentValidationDataExtenderResult extend(IVSDocument state, IDocument<?> document, ConformanceLevel targetConformanceLevel)
			throws FunctorException {
		return extend(state, document, targetConformanceLevel, Args.create());
	}

	/**
	 * Executes {@link IVSDocument} based augmentation, a timestamp made by the device the flow args
	 * name ("timestampDevice" or "timestampServiceName", e.g. from the flow configuration's arguments).
	 */
	public DocumentValidationDataExtenderResult extend(IVSDocument state, IDocument<?> document, ConformanceLevel targetConformanceLevel,
			IArgs flowArgs) throws FunctorException {
		// The extender functor looks up the keys "state", "targetConformanceLevel" and "document",
		// so renaming any of them detaches the value.
		IArgs args = Args.create();
		args.put("timestampDevice", flowArgs == null ? null : flowArgs.get("timestampDevice"));
		args.put("timestampServiceName", flowArgs == null ? null : flowArgs.get("timestampServiceName"));
		args.put("state", state);
		args.put("targetConformanceLevel", targetConformanceLevel);
		args.put("document", document);
		var extenderResult = (DocumentValidationDataExtenderResult) FunctorTools.perform(DocumentValidationDataExtenderFactory.ID,
				args);
		return extenderResult;
	}

	/**
	 * Returns the {@link ConformanceLevel} that should be used further on:
	 * <dl>
	 * <dt>runtime value</dt>
	 * <dd>contains the conformance level resolved in a previous step (e.g. it is given in the
	 * request)</dd>
	 * <dt>flow based conformance level</dt>
	 * <dd>contains the conformance level specified in the flow</dd>
	 * <dt>default value</dt>
	 * <dd>contains the default value which should be applied</dd>
	 * </dl>
	 * 
	 * @param flowBased
	 * @param runtimeConformanceLevel
	 * @param defaultConformanceLevel
	 * @return
	 */
	public ConformanceLevel getTargetConformanceLevel(final RepositoryBasedFlow flowBased, ConformanceLevel runtimeConformanceLevel,
			ConformanceLevel defaultConformanceLevel) {

		// Precedence is the runtime value, then the flow argument, then the default. A non-null
		// runtime value means the flow args are never read.
		if (runtimeConformanceLevel != null) {
			return runtimeConformanceLevel;
		}

		// The default is used when the flow args do not supply the key. Either way the value goes
		// through ConformanceLevel.create.
		var flowConformanceLevel = ArgTools.getObject(flowBased.getArgs(), ARG_CONFORMANCE_LEVEL, defaultConformanceLevel);
		return ConformanceLevel.create(flowConformanceLevel);
	}

}
