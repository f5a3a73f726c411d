/*
 * Builds a TrustStatusListValidity element that carries a fixed TSL tag URI and an empty scheme
 * information object. No trust list data is read, and the context is used only through the
 * superclass.
 */
package de.obvara.security.report.oasis.builder;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TrustStatusListValidityType;

import org.etsi.uri._02231.v2_.TSLSchemeInformationType;

/**
 * Build the trust status list validity.
 * 
 */
class TrustStatusListValidityBuilder extends
		AbstractBuilder<TrustStatusListValidityType> {

	public TrustStatusListValidityBuilder(
			VerificationReportBuilderContext context) {
		super(context);
	}

	/**
	 * Returns a fresh scheme information object with none of its fields set.
	 */
	private TSLSchemeInformationType createSchemeInformation() {
		TSLSchemeInformationType tslSchemeInformation = TslOF
				.createTSLSchemeInformationType();
		return tslSchemeInformation;
	}

	@Override
	public TrustStatusListValidityType getResult() throws BuilderException {
		TrustStatusListValidityType trustStatusListValidity = DssVrOF
				.createTrustStatusListValidityType();
		// The tag is a constant, so every result carries the same value.
		trustStatusListValidity
				.setTSLTag("http://uri.etsi.org/02231/TSLTag");
		trustStatusListValidity.setSchemeInformation(createSchemeInformation());
		return trustStatusListValidity;
	}

}
