/*
 * Builds the validation object for a document timestamp entry. The entry's modification state,
 * aspects, additional info objects and messages are copied onto the timestamp's first signature
 * entry before the common buildReport runs, so the resulting report carries both the signature
 * data and the entry's data.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;

public class VODocumentTimestampBuilder extends CommonTimestampBuilder {

	private final IVSTimestampEntry state;

	public VODocumentTimestampBuilder(ValidationReportBuilderContext context,
			IVSTimestampEntry state) {
		super(context);
		this.state = state;
	}

	@Override
	protected SignatureValidationReportType createValidationReport()
			throws BuilderException {
		IVSSignatureContainer signatureContainerState = getTimestampState()
				.getSignatureState();
		IVSSignatureEntry signatureEntryState = retrieveFirstSignatureEntry(signatureContainerState);
		// No signature container or no entries means no report is created.
		if (signatureEntryState == null) {
			return null;
		}
		// SignatureReport builder functions (modification entry) requires
		// SignatureEntryState
		VSSignatureEntry mergedEntry = (VSSignatureEntry) signatureEntryState;
		// The merge changes the signature entry object in place, so the added aspects, info
		// objects and messages remain on it after this call; the cast requires the concrete
		// VSSignatureEntry type.
		mergedEntry.setModificationState(state.getModificationState());
		state.getAspects().forEach(mergedEntry::addAspect);
		state.getAdditionalInfoObjects().forEach(
				mergedEntry::addAdditionalInfoObject);
		state.getMessages().forEach(mergedEntry::addMessage);

		return buildReport(mergedEntry);
	}

	@Override
	IVSTimestamp getTimestampState() {
		return state.getTimestampState();
	}

}
