/*
 * Validates an evidence record container against the data objects it protects and wraps the
 * outcome in a container state. The data object locators are either preset through the setter or,
 * if none were set, gathered once from the validated document and its other signature containers.
 * validate installs a fresh validation context for the run. validateEvidenceRecord then builds one
 * digest provider per locator, runs EvidenceRecordValidator at the reference date, and nests the
 * resulting record state inside an entry state and a container state.
 */
package de.obvara.security.document.type.ers.validation;

import de.obvara.security.app.validation.IDigestProvider;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.LocatorDigestProvider;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.security.document.validation.SignedDocument;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.method.ers.validation.impl.VSEvidenceRecordEntry;
import de.obvara.security.method.ers.validation.impl.basic.EvidenceRecordContainer;
import de.obvara.security.method.ers.validation.impl.basic.EvidenceRecordValidator;
import de.obvara.security.processor.validation.CommonSignatureContainerValidator;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EvidenceRecordContainerValidator extends
		CommonSignatureContainerValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Key under which the locator list is attached to the evidence record state, so readers of the
	 * result can see which data objects were checked.
	 */
	public static final Attribute ATTR_DATAOBJECTLOCATORS = new Attribute(
			"dataObjectLocators"); //$NON-NLS-1$

	/**
	 * Argument name the validator factory reads to preset the locator list.
	 */
	public static final String ARG_DATAOBJECTLOCATORS = "dataObjectLocators"; //$NON-NLS-1$

	/**
	 * Null until it is set or first computed; getDataObjectLocators then caches the collected list
	 * here.
	 */
	private List<ILocator> dataObjectLocators;

	public EvidenceRecordContainerValidator(IFactory factory,
			ISignatureContainer signatureContainer) {
		super(factory, signatureContainer);
	}

	/**
	 * Gathers the document's own locator plus the locator of every other signature container on
	 * the signed document, skipping this validator's own container. The set drops duplicates, so
	 * two containers sharing one locator yield a single entry. The returned list follows HashSet
	 * order, which is not fixed.
	 */
	protected List<ILocator> collectDataObjectLocators() {
		Set<ILocator> locators = new HashSet<ILocator>();
		locators.add(getDocument().getLocator());
		ISignedDocument signedDoc = SignedDocument
				.getSignedDocument(getDocument());
		for (Iterator<ISignatureContainer> i = signedDoc.containerIterator(); i
				.hasNext();) {
			ISignatureContainer signatureContainer = i.next();
			if (signatureContainer == getSignatureContainer()) {
				continue;
			}
			locators.add(signatureContainer.getLocator());
		}
		return new ArrayList<ILocator>(locators);
	}

	/**
	 * Passing null to setDataObjectLocators makes the next call collect the locators again.
	 */
	public List<ILocator> getDataObjectLocators() {
		if (dataObjectLocators == null) {
			dataObjectLocators = collectDataObjectLocators();
		}
		return dataObjectLocators;
	}

	@Override
	public EvidenceRecordContainer getSignatureContainer() {
		return (EvidenceRecordContainer) super.getSignatureContainer();
	}

	public void setDataObjectLocators(List<ILocator> dataObjectLocators) {
		this.dataObjectLocators = dataObjectLocators;
	}

	/**
	 * The record is validated in the context the environment creates from this validator's args
	 * (the current context while it runs).
	 */
	@Override
	protected IVSSignatureContainer validate() {
		// The previous context is restored in finally, so an exception cannot leave this
		// validator's context installed for later code.
		IValidationContext previousContext = ValidationContext.getCurrent();
		ValidationContext.setCurrent(ValidationEnvironment.get().getValidationContextFactory()
				.createValidationContext(getArgs()));
		try {
			return validateEvidenceRecord();
		} finally {
			ValidationContext.setCurrent(previousContext);
		}
	}

	protected IVSSignatureContainer validateEvidenceRecord() {
		ValidationParameters parameters = new ValidationParameters();
		// The record is checked as of the validator's reference date.
		parameters.setDateToTest(getReferenceDate());

		IEvidenceRecord evidenceRecord = getSignatureContainer().getImpl();
		EvidenceRecordValidator validator = new EvidenceRecordValidator();
		List<ILocator> dataObjectLocators = getDataObjectLocators();

		// One digest provider per locator, in list order; an empty list passes no data objects to
		// the record validator.
		List<IDigestProvider> dataDigestProviders = new ArrayList<IDigestProvider>();
		for (Iterator<ILocator> it = dataObjectLocators.iterator(); it
				.hasNext();) {
			dataDigestProviders.add(new LocatorDigestProvider(it.next()));
		}

		IVSEvidenceRecord evidenceRecordState = validator.validate(
				evidenceRecord, dataDigestProviders, parameters);
		evidenceRecordState.setAttribute(ATTR_DATAOBJECTLOCATORS,
				dataObjectLocators);
		// The record state is nested as entry inside container, with the entry built from the
		// container's getEntry().
		VSSignatureContainer containerState = new VSSignatureContainer(
				getSignatureContainer());
		VSEvidenceRecordEntry entryState = new VSEvidenceRecordEntry(
				getSignatureContainer().getEntry());
		entryState.setEvidenceRecordState(evidenceRecordState);
		containerState.addEntryState(entryState);
		return containerState;
	}
}
