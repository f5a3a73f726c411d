/*
 * Builds the SignatureValidity part of a verification report from a signature state and an
 * optional qualification state. getResult fills SigMathOK by handing the mathematical signature
 * state to ResultBuilder. It then fills SignatureAlgorithm by matching the JCA encryption and
 * digest names of that state against the XML signature algorithms known to XMLDSigTools. A present
 * qualification supplies the algorithm suitability; without one the fixed valid result is used.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.method.xml.common.XMLDSigTools;
import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignature;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AlgorithmValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignatureValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

/**
 * Build the signature validity information.
 * 
 */
class SignatureValidityBuilder extends AbstractBuilder<SignatureValidityType> {

	private final IVSSignature signatureState;
	private final IVSQualification qualificationState;

	/**
	 * The two-argument form passes a null qualification, so the algorithm suitability in the
	 * result is the fixed valid result.
	 */
	public SignatureValidityBuilder(
			VerificationReportBuilderContext context,
			IVSSignature signatureState) {
		this(context, signatureState, null);
	}

	public SignatureValidityBuilder(
			VerificationReportBuilderContext context,
			IVSSignature signatureState,
			IVSQualification qState) {
		super(context);
		this.signatureState = signatureState;
		this.qualificationState = qState;
	}

	private VerificationResultType createSigMathOK() {
		return new ResultBuilder(getContext(), getMathSigState())
				.getVerificationResult();
	}

	private AlgorithmValidityType createSignatureAlgorithm() {
		AlgorithmValidityType algorithmValidity = DssVrOF
				.createAlgorithmValidityType();
		// An algorithm is chosen only if both its encryption name and its digest name equal these
		// two strings; a match on only one of them is not enough.
		String jcaEnc = getMathSigState().getSignatureAlgorithmSpec()
				.getAlgorithm().getEncryptionAlgorithm().getName();
		String jcaDigest = getMathSigState().getHashAlgorithmSpec()
				.getAlgorithm().getName();
		SignatureAlgorithm algorithm = XMLDSigTools.searchSignatureAlgorithm(
				candidate -> jcaEnc.equals(candidate.getEncryptionAlgorithm()
						.getName()),
				candidate -> jcaDigest.equals(candidate.getDigestAlgorithm()
						.getName()));
		// When no known algorithm matches both names, the Algorithm field is left null and the
		// build continues.
		if (algorithm == null) {
			algorithmValidity.setAlgorithm(null);
		} else {
			algorithmValidity.setAlgorithm(algorithm.getName());
		}
		// There are two cases. No qualification reports valid. Otherwise the qualification
		// supplies its own result.
		if(getQualificationState()==null) {
			algorithmValidity.setSuitability(ResultBuilder.getValid());
		}
		else {
			algorithmValidity
					.setSuitability(new ResultBuilder(getContext(),
							getQualificationState()).getVerificationResult());
		}

		return algorithmValidity;
	}

	/**
	 * Both createSigMathOK and createSignatureAlgorithm read the mathematical state through this
	 * protected accessor, so overriding it changes both parts of the result together.
	 */
	protected IVSMathematicalSignature getMathSigState() {
		return getSignatureState().getSignatureState();
	}

	protected IVSQualification getQualificationState() {
		return qualificationState;
	}

	@Override
	public SignatureValidityType getResult() throws BuilderException {
		SignatureValidityType signatureValidity = DssVrOF
				.createSignatureValidityType();
		// SigMathOK reflects the mathematical signature state.
		signatureValidity.setSigMathOK(createSigMathOK());
		signatureValidity.setSignatureAlgorithm(createSignatureAlgorithm());
		return signatureValidity;
	}

	protected IVSSignature getSignatureState() {
		return signatureState;
	}

}
