/*
 * Turns a transport description of a signed document into a DiscreteDocument, runs document
 * validation through the DocumentValidatorFactory functor, and renders a report for the document
 * and its validation result through the DocumentReportCreatorFactory functor. The class holds no
 * fields, so calls share no state; each call builds its own functor args. A typical path is
 * createDocument, then validateDocument, then renderReport with the IVSDocument that validation
 * returned. AugmentationProcessor also calls validateDocument directly, with null signature
 * containers.
 */
package de.obvara.cloudsuite.gears.validator.processor;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.validator.service.validator.api.DtoAdditionalInfos;
import de.obvara.cloudsuite.gears.validator.service.validator.api.DtoDocumentRepresentation;
import de.obvara.cloudsuite.gears.validator.service.validator.api.DtoSignatureEntryRepresentation;
import de.obvara.cloudsuite.gears.validator.service.validator.api.DtoValidationData;
import de.obvara.document.discrete.DiscreteDocument;
import de.obvara.document.discrete.DiscreteDocumentEntry;
import de.obvara.document.discrete.DiscreteDocumentSecurityStore;
import de.obvara.document.discrete.DiscreteDocumentType;
import de.obvara.document.discrete.EntryType;
import de.obvara.document.model.IDocument;
import de.obvara.report.base.DocumentReportCreatorFactory;
import de.obvara.report.base.IReportRenderer;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.processor.validation.DocumentValidatorFactory;
import de.obvara.security.report.etsi.ChangeLevel;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import org.springframework.stereotype.Service;

@Service
public class ValidationProcessor {

	/**
	 * Always returns a new map, empty when additionalInfos is null; otherwise it holds exactly the
	 * four fixed keys, and their values may be null because HashMap accepts null values.
	 */
	protected static Map<String, String> asMap(DtoAdditionalInfos additionalInfos) {
		Map<String, String> map = new HashMap<>();
		if (additionalInfos != null) {
			map.put("Name", additionalInfos.getName());
			map.put("Location", additionalInfos.getLocation());
			map.put("ContactInfo", additionalInfos.getContactInfo());
			map.put("Reason", additionalInfos.getReason());
		}
		return map;
	}

	/**
	 * Each of the OCSP, CRL and certificate lists is optional and skipped when null; every
	 * transport document in them has its locator added to the document's security store.
	 * validationData must not be null, which createDocument checks before calling.
	 */
	protected void addValidationData(DiscreteDocument discreteDocument, DtoValidationData validationData) throws IOException {
		DiscreteDocumentSecurityStore dss = discreteDocument.getDocumentSecurityStore();
		if (validationData.getOcsp() != null) {
			for (TransportDocument ocsp : validationData.getOcsp()) {
				dss.addOCSPResponse(ocsp.getLocator());
			}
		}
		if (validationData.getCrl() != null) {
			for (TransportDocument crl : validationData.getCrl()) {
				dss.addCRL(crl.getLocator());
			}
		}
		if (validationData.getCertificates() != null) {
			for (TransportDocument certificate : validationData.getCertificates()) {
				dss.addCertificate(certificate.getLocator());
			}
		}
	}

	protected DiscreteDocumentEntry createDiscreteDocumentEntry(DtoSignatureEntryRepresentation signatureEntryRepresentation,
																DiscreteDocument discreteDocument) throws ParseException {
		DiscreteDocumentEntry entry = new DiscreteDocumentEntry(discreteDocument);
		// A missing type defaults to EntryType.signature; a name that matches no EntryType
		// constant makes valueOf throw IllegalArgumentException.
		entry.setType(Optional.ofNullable(signatureEntryRepresentation.getType()).map(EntryType::valueOf).orElse(EntryType.signature));
		entry.setSignature(signatureEntryRepresentation.getSignature().getLocator());
		// A new formatter is built per call, so no SimpleDateFormat instance is shared between
		// threads. The pattern expects day.month.year, a literal T, then the time and a numeric
		// zone offset such as +0100 from the Z letter.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy'T'HH:mm:ssZ");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String signingTimeString = signatureEntryRepresentation.getSigningTime();
		if (signingTimeString != null) {
			// A signing time that does not match the pattern throws ParseException, which
			// propagates out of createDocument; a null signing time leaves the entry's time unset.
			Date signingTime = dateFormat.parse(signingTimeString);
			entry.setSigningTime(signingTime);
		}
		String dataHash = signatureEntryRepresentation.getDataHash();
		if (dataHash != null) {
			// The data hash arrives Base64 encoded; invalid Base64 makes decode throw
			// IllegalArgumentException.
			entry.setDataHash(Base64.getDecoder().decode(dataHash));
		}
		String changeLevelValue = signatureEntryRepresentation.getChangeLevel();
		if (changeLevelValue != null) {
			// A change level URI that ChangeLevel does not recognise falls back to UNCHANGED,
			// while a null value leaves the change level unset.
			ChangeLevel changeLevel = ChangeLevel.ofUri(changeLevelValue).orElse(ChangeLevel.UNCHANGED);
			entry.setChangeLevel(changeLevel);
		}
		entry.setAdditionalInfos(asMap(signatureEntryRepresentation.getAdditionalInfos()));
		entry.setContainsCrucialChanges(signatureEntryRepresentation.containsCrucialChanges());
		entry.setContainsVisualChanges(signatureEntryRepresentation.containsVisualChanges());
		return entry;
	}

	/**
	 * Creates an {@link IDocument} (a {@link DiscreteDocument})
	 * from a {@link DtoDocumentRepresentation}
	 * 
	 * @param documentRepresentation
	 * @return
	 * @throws IOException
	 * @throws ParseException 
	 */
	public IDocument<?> createDocument(DtoDocumentRepresentation documentRepresentation) throws IOException, ParseException {
		// The created document carries no content bytes: its locator wraps an empty array under
		// the document name, so only the name, optional digest, MDP permission, entries and
		// security store data describe it.
		DiscreteDocument discreteDocument = (DiscreteDocument) new DiscreteDocumentType().createNew(Args.create());
		discreteDocument.setLocator(new ByteArrayLocator(new byte[0], documentRepresentation.getName()));
		discreteDocument.setName(documentRepresentation.getName());
		// The digest is set only when both hash and algorithm are non-empty; if either is missing
		// the document gets no digest.
		if (!StringTools.isEmpty(documentRepresentation.getHash()) && !StringTools.isEmpty(documentRepresentation.getHashAlgorithm())) {

			IDigest digest = DigestTools.createDigest(documentRepresentation.getHashAlgorithm(),
					Base64.getDecoder().decode(documentRepresentation.getHash()));
			discreteDocument.setDigest(digest);
		}
		discreteDocument.setMdpPermission(documentRepresentation.getMdpPermission());
		for (DtoSignatureEntryRepresentation signatureEntryRepresentation : documentRepresentation.getSignatures()) {
			DiscreteDocumentEntry documentEntry = createDiscreteDocumentEntry(signatureEntryRepresentation, discreteDocument);
			discreteDocument.addEntry(documentEntry);
		}
		DtoValidationData validationData = documentRepresentation.getValidationData();
		if (validationData != null) {
			addValidationData(discreteDocument, validationData);
		}

		return discreteDocument;
	}

	/**
	 * Uses IReportRenderer to render a report for the {@link IDocument} and its validation result
	 * and returns the locator of the report, or null if no renderer is configured.
	 * 
	 * @param document
	 * @param validationResult
	 * @param args
	 * @return
	 * @throws FunctorException
	 */
	public ILocator renderReport(IDocument<?> document, IVSDocument validationResult, IArgs args) throws FunctorException {

		// Rendering happens only when args name a renderer whose factory resolves; otherwise the
		// method returns null without calling the report creator.
		InstanceSpec<IReportRenderer> spec = InstanceSpec.get(args, "renderer", IReportRenderer.class, null);
		if (spec != null && spec.getFactory() != null) {
			// The document and the validation model are put into args.copy(), which is the
			// argument set passed to the report creator functor.
			IArgs reportCreatorArgs = args.copy();
			reportCreatorArgs.put("document", document);
			reportCreatorArgs.put("model", validationResult);
			// Try-with-resources closes the rendered report document once its locator has been
			// read.
			try (IDocument<?> report = (IDocument<?>) FunctorTools.perform(DocumentReportCreatorFactory.ID, reportCreatorArgs);) {

				return report.getLocator();
			}
		}
		return null;
	}

	/**
	 * Validates an {@link IDocument} containing signatures and/or additional DSS and/or signature
	 * containers which are stored in a separate dss.
	 * 
	 * @param document
	 *            signed document to validate
	 * @param signatureContainers
	 *            signatures and additional DSS stored in a separate file
	 * @param args
	 * @return
	 * @throws FunctorException
	 */
	public IVSDocument validateDocument(IDocument<?> document, List<ILocator> signatureContainers, IArgs args) throws FunctorException {

		// signatureContainers may be null, as AugmentationProcessor passes. scanDetachedSignatures
		// is always forced to false here, whatever value args held under that key.
		IArgs validationArgs = args.copy();
		validationArgs.put("document", document);
		validationArgs.put("signatureContainers", signatureContainers);
		validationArgs.put("scanDetachedSignatures", false);
		IVSDocument validationResult = (IVSDocument) FunctorTools.perform(DocumentValidatorFactory.ID, validationArgs);

		return validationResult;
	}
}
