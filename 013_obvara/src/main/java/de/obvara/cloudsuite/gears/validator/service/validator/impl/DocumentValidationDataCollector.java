/*
 * Gathers validation data for a validated document by walking document, then signature containers,
 * then entries, and merging each level's data into a CompositeValidationData. Only the entry
 * overload does real collecting, through an EntryStateValidationDataCollector set to collect
 * everything. The container and document overloads only nest those results.
 */
package de.obvara.cloudsuite.gears.validator.service.validator.impl;

import de.obvara.security.app.validation.common.CommonValidationDataCollector;
import de.obvara.security.app.validation.common.EntryStateValidationDataCollector;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.standard.validation.CompositeValidationData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

public class DocumentValidationDataCollector {

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * A document with no containers yields an empty composite. Each container's composite becomes
	 * one element, so the result mirrors the document's nesting.
	 */
	public IExtendedValidationData collect(IVSDocument documentState) throws IOException {
		CompositeValidationData result = new CompositeValidationData();
		for (IVSSignatureContainer containerState : documentState.getSignatureContainerStates()) {
			IExtendedValidationData containerData = collect(containerState);
			result.addElement(containerData);
		}
		return result;
	}

	public IExtendedValidationData collect(IVSSignatureContainer containerState) throws IOException {
		CompositeValidationData result = new CompositeValidationData();
		for (IVSSignatureContainerEntry entryState : containerState.getEntryStates()) {
			IExtendedValidationData entryData = collect(entryState);
			result.addElement(entryData);
		}
		return result;
	}

	/**
	 * A new delegate is created for each entry and configured with all validation data options,
	 * and with signature and timestamp collection switched on, before collect is called.
	 */
	public IExtendedValidationData collect(IVSSignatureContainerEntry entryState) throws IOException {
		CommonValidationDataCollector delegate = new EntryStateValidationDataCollector(entryState);
		delegate.setValidationDataOptions(ValidationDataOptions.ALL);
		delegate.setCollectSignatureData(true);
		delegate.setCollectTimestampData(true);
		return delegate.collect();
	}

}
