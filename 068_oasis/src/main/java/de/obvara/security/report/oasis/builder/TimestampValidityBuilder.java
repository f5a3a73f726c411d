/*
 * Builds the TimeStampValidity part of a report from a timestamp state. getResult fills, in order,
 * format validity, optional content, message hash algorithm, signature validity and certificate
 * path validity. It delegates content, signature and path to TimestampContentBuilder,
 * SignatureValidityBuilder and CertificatePathValidityBuilder. Signature and path come from the
 * first entry state of the timestamp's signature container, and are null without a container or
 * entry. The hash algorithm's suitability comes from getAlgorithmSuitabilityState, which derives
 * it on first use and stores it in a field.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.method.xml.common.XMLDSigTools;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VSDefault;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;

import java.io.IOException;
import java.util.Iterator;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AlgorithmValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificatePathValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignatureValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TimeStampValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TstContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

/**
 * Build the validity information about a timestamp.
 * 
 */
class TimestampValidityBuilder extends AbstractBuilder<TimeStampValidityType> {
	/**
	 * Source of the validity flag, digest state, token, qualification state and signature
	 * container used by the create methods.
	 */
	private IVSTimestamp timestampState;
	/**
	 * Optional; with the two-argument constructor it starts null and is filled by
	 * getAlgorithmSuitabilityState on first use, then kept.
	 */
	private IValidationState algorithmSuitabilityState;

	public TimestampValidityBuilder(VerificationReportBuilderContext context,
			IVSTimestamp timestampState) {
		super(context);
		this.timestampState = timestampState;
	}

	public TimestampValidityBuilder(VerificationReportBuilderContext context,
			IVSTimestamp timestampState, IValidationState algorithmSuitabilityState) {
		super(context);
		this.timestampState = timestampState;
		this.algorithmSuitabilityState = algorithmSuitabilityState;
	}

	
	protected CertificatePathValidityType createCertificatePathValidity()
			throws BuilderException {
		IVSSignatureEntry signatureEntryState = getSignatureEntryState();
		if (signatureEntryState == null) {
			return null;
		}
		IVSCertificate certificateState = signatureEntryState.getCertificateState();
		return new CertificatePathValidityBuilder(getContext(), certificateState)
				.getResult();
	}

	protected VerificationResultType createFormatOK() throws BuilderException {
		// Only two outcomes are produced here: valid when the state reports validity, otherwise
		// indetermined.
		if (timestampState.isValid()) {
			return ResultBuilder.getValid();
		}
		// the validation state does not offer more detailed information
		// about the result
		return ResultBuilder.getIndetermined();
	}

	/**
	 * Returns null in every case, so the result carries no Id.
	 */
	protected String createId() {
		return null;
	}

	protected AlgorithmValidityType createMessageHashAlgorithm()
			throws BuilderException {
		AlgorithmValidityType algorithmValidity = DssVrOF
				.createAlgorithmValidityType();
		IVSDigest digestState = timestampState.getDigestState();
		// A timestamp without a digest state reports no MessageHashAlgorithm at all.
		if (digestState == null) {
			return null;
		}
		// The JCA digest name is turned into an OID, which is then used to find the XML signature
		// digest algorithm whose name goes into the report.
		String algOID = DigestAlgorithm.lookupOID(digestState
				.getAlgorithmSpec().getAlgorithm().getName());
		algorithmValidity.setAlgorithm(XMLDSigTools.lookupDigestAlgorithm(
				algOID).getName());			
		// Suitability comes from the given state, else from the qualification, else it is valid.
		if(getAlgorithmSuitabilityState()!=null) {
			algorithmValidity
					.setSuitability(new ResultBuilder(getContext(),
							getAlgorithmSuitabilityState())
							.getVerificationResult());
		}
		return algorithmValidity;
	}

	protected SignatureValidityType createSignatureOK() throws BuilderException {
		IVSSignatureEntry signatureEntryState = getSignatureEntryState();
		if (signatureEntryState == null) {
			return null;
		}
		// The timestamp's signature validity uses the entry's own qualification state. Its
		// algorithm suitability therefore follows that qualification, or is the fixed valid result
		// when there is none.
		return new SignatureValidityBuilder(getContext(),
				signatureEntryState.getSignatureState(),
				signatureEntryState.getQualificationState())
						.getResult();
	}

	protected TstContentType createTimeStampContent() throws BuilderException {
		// Content is included only when the context asks for binary values to be expanded;
		// otherwise TimeStampContent is null.
		if (!getContext().isExpandBinaryValues()) {
			return null;
		}
		return new TimestampContentBuilder(getContext(), timestampState)
				.getResult();
	}

	/**
	 * An explicit state always wins. Without a qualification, a VSDefault(0) is used, else the
	 * qualification as is. A derived value is kept for later calls.
	 */
	public IValidationState getAlgorithmSuitabilityState() {
		// The derivation happens once; after the first call the field is set, and later calls
		// return the same object.
		if( algorithmSuitabilityState == null) {
			if(getQualificationState() == null)  {
				// slight abuse...
				algorithmSuitabilityState = new VSDefault(0);
			}
			else {
				algorithmSuitabilityState = getQualificationState();
			}
		}
		return algorithmSuitabilityState;
		
	}

	protected IVSQualification getQualificationState() {
		return timestampState.getQualificationState();
	}
	
	@Override
	public TimeStampValidityType getResult() throws BuilderException {
		TimeStampValidityType timestampType = DssVrOF
				.createTimeStampValidityType();
		timestampType.setFormatOK(createFormatOK());
		timestampType.setTimeStampContent(createTimeStampContent());
		timestampType.setMessageHashAlgorithm(createMessageHashAlgorithm());
		timestampType.setSignatureOK(createSignatureOK());
		timestampType.setCertificatePathValidity(createCertificatePathValidity());
		timestampType.setId(createId());
		return timestampType;
	}

	protected ISignatureEntry getSignatureEntry() {
		return getSignatureEntryState().getEntry();
	}

	/**
	 * Only the first entry of the container is used and any further entries are ignored; the cast
	 * requires that entry to be an IVSSignatureEntry.
	 */
	protected IVSSignatureEntry getSignatureEntryState() {
		IVSSignatureContainer signatureContainerState = timestampState.getSignatureState();
		if (signatureContainerState == null) {
			return null;
		}
		Iterator<IVSSignatureContainerEntry> entryStateIterator = signatureContainerState.getEntryStates().iterator();
		if (entryStateIterator.hasNext()) {
			return (IVSSignatureEntry) entryStateIterator.next();
		}
		return null;
	}

	protected ITimestampToken getTimestamp() {
		return timestampState.getTimestamp();
	}

	/**
	 * Reads the info from the token held by the state and wraps an IOException in
	 * BuilderException.
	 */
	protected ITimestampInfo getX509Timestamp() throws BuilderException {
		try {
			return getTimestamp().getTimestampInfo();
		} catch (IOException e) {
			throw new BuilderException(e);
		}
	}
}
