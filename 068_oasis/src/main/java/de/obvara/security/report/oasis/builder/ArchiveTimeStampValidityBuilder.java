/*
 * Turns one archive timestamp's validation state into an ArchiveTimeStampValidityType. getResult
 * fills the format result, digest algorithm validity, reduced hash tree, nested timestamp validity
 * and id, each from its own create method reading the same state. The timestamp part is delegated
 * to TimestampValidityBuilder with the timestamp's own renewal state, while the hashtree renewal
 * state given to the constructor only sets the digest algorithm's suitability.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IPartialHashTree;
import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSHashtreeRenewal;
import de.obvara.security.method.ers.validation.IVSTimestampRenewal;
import de.obvara.security.method.xml.common.XMLDSigTools;
import de.obvara.tools.digest.IDigest;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AlgorithmValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ArchiveTimeStampValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.HashValueType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TimeStampValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

/**
 * A Builder for an {@link ArchiveTimeStampValidityType} bean
 */
class ArchiveTimeStampValidityBuilder extends AbstractBuilder<ArchiveTimeStampValidityType> {

	/**
	 * Validation state of the archive timestamp being reported.
	 */
	private IVSArchiveTimestamp state;

	/**
	 * May be null; then the digest algorithm is reported as valid.
	 */
	private IVSHashtreeRenewal hashtreeRenewalState;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The current context
	 * @param latestTimestampState
	 * @param hashtreeRenewalState
	 */
	public ArchiveTimeStampValidityBuilder(VerificationReportBuilderContext context,
			IVSArchiveTimestamp latestTimestampState, IVSHashtreeRenewal hashtreeRenewalState) {
		super(context);
		this.state = latestTimestampState;
		this.hashtreeRenewalState = hashtreeRenewalState;
	}

	protected AlgorithmValidityType createDigestAlgorithmValidity() {
		AlgorithmValidityType algorithmValidity = DssVrOF.createAlgorithmValidityType();

		// algorithm type
		String digestAlgorithm = getState().getHashTreeState().getDigestAlgorithm();
		// Without a digest algorithm name the algorithm stays unset, but the suitability below is
		// still filled.
		if (digestAlgorithm != null) {
			// The state's algorithm name is mapped to its OID, then to the XML-DSig digest method
			// whose name is reported.
			String digestAlgorithmOid = DigestAlgorithm.lookupOID(digestAlgorithm);
			String digestMethod = XMLDSigTools.lookupDigestAlgorithm(digestAlgorithmOid).getName();
			algorithmValidity.setAlgorithm(digestMethod);
		}

		// result
		if (getHashtreeRenewalState() == null) {
			// no renewal -> valid
			algorithmValidity.setSuitability(ResultBuilder.getValid());
		} else {
			// suitability is taken from the hashtree renewal state
			algorithmValidity.setSuitability(new ResultBuilder(getContext(), getHashtreeRenewalState())
					.getVerificationResult());
		}

		return algorithmValidity;
	}

	protected VerificationResultType createFormatOK() throws BuilderException {
		// A failed check gives indetermined, never invalid.
		if (getState().isValid()) {
			return ResultBuilder.getValid();
		} else {
			return ResultBuilder.getIndetermined();
		}
	}

	/** @return not supported in SDK */
	protected String createId() {
		// Always null, so the report carries no id.
		return null;
	}

	protected ArchiveTimeStampValidityType.ReducedHashTree createReducedHashTree() {
		// The validation target's implementation is expected to be an IArchiveTimeStamp.
		IArchiveTimeStamp iat = (IArchiveTimeStamp) getState().getValidationTarget().getImpl();

		IPartialHashTree pht = iat.getReducedHashTree();
		// Without a reduced hash tree the element is left out.
		if (pht == null) {
			return null;
		}

		ArchiveTimeStampValidityType.ReducedHashTree reducedHashTree = new ArchiveTimeStampValidityType.ReducedHashTree();

		// put the bottom-most partial hash tree first
		while (pht != null) {

			// One entry per level, walking from the returned tree up through getParent until null;
			// a leaf level L with parent P gives the list [L, P].
			ArchiveTimeStampValidityType.ReducedHashTree.PartialHashTree partialHashTree = new ArchiveTimeStampValidityType.ReducedHashTree.PartialHashTree();

			for (IDigest digest : pht.getDigests()) {
				HashValueType hashValue = DssVrOF.createHashValueType();
				// Each digest's raw bytes become one hash value, in the order getDigests returns
				// them.
				hashValue.setHashValue(digest.getBytes());

				partialHashTree.getHashValue()
						.add(hashValue);
			}

			reducedHashTree.getPartialHashTree()
					.add(partialHashTree);

			pht = pht.getParent();
		}

		return reducedHashTree;
	}

	protected TimeStampValidityType createTimeStampValidity() throws BuilderException {
		// This is the timestamp's own renewal state, not the hashtree renewal passed to the
		// constructor.
		IVSTimestampRenewal timestampRenewalState = getState().getRenewalState();
		TimestampValidityBuilder builder = new TimestampValidityBuilder(getContext(), getState().getTimestampState(),
				timestampRenewalState);
		return builder.getResult();
	}

	/**
	 * 
	 * @return the hashtreeRenewalState
	 */
	public IVSHashtreeRenewal getHashtreeRenewalState() {
		return hashtreeRenewalState;
	}

	@Override
	public ArchiveTimeStampValidityType getResult() throws BuilderException {
		ArchiveTimeStampValidityType atsvType = DssVrOF.createArchiveTimeStampValidityType();

		atsvType.setFormatOK(createFormatOK());
		atsvType.setDigestAlgorithm(createDigestAlgorithmValidity());
		atsvType.setReducedHashTree(createReducedHashTree());
		atsvType.setTimeStamp(createTimeStampValidity());
		atsvType.setId(createId());

		return atsvType;
	}

	/**
	 * 
	 * @return the state
	 */
	public IVSArchiveTimestamp getState() {
		return state;
	}

}
