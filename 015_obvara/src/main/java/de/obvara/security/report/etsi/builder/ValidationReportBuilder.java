/*
 * Assembles the top-level ETSI validation report for one document state. It walks every entry of
 * every signature container in reverse. It builds a signature validation report for each signature
 * entry and registers a validation object for each document timestamp entry, and each signature
 * report receives the timestamp entries that follow it. When no signature exists, the signed
 * document itself is registered as a validation object instead. Finally all validation objects
 * gathered in the shared validation object context are copied into the report, so
 * withDocumentState should be called before build.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.evr.v1_2.DocumentInfoType;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.document.validation.VSDocument;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.SignatureValidatorType;
import org.etsi.uri._019102.v1_2.ValidationObjectListType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.etsi.uri._019102.v1_2.ValidationReportType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidationReportBuilder extends
		AbstractBuilder<ValidationReportType> {

	private static final Logger Log = LoggerFactory
			.getLogger(ValidationReportBuilder.class);

	/**
	 * Set by withDocumentState; if still null at first use, getDocumentState replaces it with a
	 * new VSDocument(null).
	 */
	private IVSDocument documentState;

	public ValidationReportBuilder(ValidationReportBuilderContext context) {
		super(context);
	}

	@Override
	public ValidationReportType build() throws BuilderException {

		ValidationReportType validationReport = VR12F
				.createValidationReportType();

		List<IVSSignatureContainerEntry> entryStates = getEntryStates().collect(
				Collectors.toList());
		List<SignatureValidationReportType> signatureReports = new ArrayList<>();
		List<IVSTimestampEntry> documentTimestampReports = new ArrayList<>();
		// work ordered from inside
		ListIterator<IVSSignatureContainerEntry> i = entryStates
				.listIterator(entryStates.size());
		// Iterating backwards and inserting at index 0 keeps both lists in original order: for
		// entries [S1, T1, S2, T2], T2 gives the list [T2] and S2 is built with [T2]; T1 gives
		// [T1, T2] and S1 is built with [T1, T2]. signatureReports ends as [S1, S2].
		while (i.hasPrevious()) {
			IVSSignatureContainerEntry entryState = i.previous();
			if (entryState instanceof IVSSignatureEntry) {
				SignatureValidationReportType signatureReport = createSignatureReport(
						(IVSSignatureEntry) entryState,
						documentTimestampReports);
				signatureReports.add(0, signatureReport);
			} else if (entryState instanceof IVSTimestampEntry) {
				// The timestamp joins the list only after its own validation object is built, so
				// only signatures that come before it in the container see it.
				processDocumentTimestamp((IVSTimestampEntry) entryState,
						documentTimestampReports);
				// Remember for document signatures.
				documentTimestampReports.add(0, (IVSTimestampEntry) entryState);
			}
		}

		// With no signature, the signed document is described as a validation object instead;
		// otherwise the signature reports are added in container order.
		if (signatureReports.isEmpty()) {
			createSignersDocument();
		} else {
			signatureReports.forEach(sr -> validationReport
					.getSignatureValidationReport().add(sr));
		}

		// empty types
		validationReport.setSignatureValidator(createValidator());

		// Runs last so that it includes every validation object the builders above registered.
		validationReport.setSignatureValidationObjects(createValidationObjects());

		return validationReport;
	}

	private SignatureValidationReportType createSignatureReport(
			IVSSignatureEntry signatureEntryState,
			List<IVSTimestampEntry> documentTimestampStates) throws BuilderException {
		SignatureValidationReportBuilder builder = new SignatureValidationReportBuilder(
				getContext(), signatureEntryState);
		// The document state is passed as the provider of the signed document.
		builder.setSignedDocumentProvider(getDocumentState());
		builder.setDocumentTimestampStates(documentTimestampStates);
		SignatureValidationReportType result = delegateBuild(builder);
		return result;
	}

	private void createSignersDocument() {
		if (getDocumentState() == null) {
			return;
		}
		ISignedDocument signedDocument = getDocumentState()
				.getSignedDocument();
		if (signedDocument == null) {
			return;
		}
		ILocator locator = signedDocument.getDocument().getLocator();

		VOSignedDataBuilder voSignedDataBuilder = new VOSignedDataBuilder(
				getContext(), signedDocument.getDocument());
		// Only metadata goes into this object: the binary content is left out, and the name and
		// size are attached below as direct info.
		voSignedDataBuilder.setIncludeBinary(false);
		ValidationObjectType vo = getValidationObjectContext()
				.getOrCreateValidationObject(locator,
						() -> delegateBuild(voSignedDataBuilder));

		DocumentInfoType documentInfo = EVR12F.createDocumentInfoType();
		documentInfo.setName(locator.getName());
		try {
			documentInfo.setSize(BigInteger.valueOf(locator.getLength()));
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
			// A length that cannot be read is logged as a warning and reported as size -1, so the
			// build does not fail.
			documentInfo.setSize(BigInteger.valueOf(-1L));
		}

		vo.getValidationObject().setDirect(documentInfo);
	}

	private ValidationObjectListType createValidationObjects() {
		ValidationObjectListType validationObjectList = VR12F
				.createValidationObjectListType();
		// Each map value is a list, so the lists are flattened in the map's iteration order.
		getValidationObjectContext().getValidationObjects().values().stream()
				.flatMap(l -> l.stream())
				.forEach(vo -> validationObjectList.getValidationObject().add(vo));
		return validationObjectList;
	}

	private SignatureValidatorType createValidator() {
		return null;
	}

	private IVSDocument getDocumentState() {
		if (documentState == null) {
			documentState = new VSDocument(null);
		}
		return documentState;
	}

	private Stream<IVSSignatureContainerEntry> getEntryStates() {
		// Concatenates entries across containers in the order getSignatureContainerStates returns
		// them.
		return getDocumentState().getSignatureContainerStates().stream()
				.flatMap(cs -> cs.getEntryStates().stream());
	}

	private void processDocumentTimestamp(IVSTimestampEntry timestampEntryState,
			List<IVSTimestampEntry> documentTimestampStates) throws BuilderException {
		// The timestamp entry is the key in the validation object context; the supplier builds the
		// object with VODocumentTimestampBuilder.
		getValidationObjectContext().getOrCreateValidationObject(
				timestampEntryState, () -> delegateBuild(
						new VODocumentTimestampBuilder(getContext(),
								timestampEntryState)));
	}

	/**
	 * Fluent setter; call it before build, which reads the state through getDocumentState.
	 */
	public ValidationReportBuilder withDocumentState(
			IVSDocument signedDocumentState) {
		this.documentState = signedDocumentState;
		return this;
	}

}
