/*
 * Combines the signed and unsigned properties of one signature entry into a PropertiesType,
 * handing each half to SignedPropertiesBuilder or UnsignedPropertiesBuilder with the same context
 * and entry state.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.validation.IVSSignatureEntry;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.PropertiesType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedPropertiesType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.UnsignedPropertiesType;

class PropertiesBuilder extends AbstractBuilder<PropertiesType> {

	private final IVSSignatureEntry signatureEntryState;

	public PropertiesBuilder(VerificationReportBuilderContext context,
			IVSSignatureEntry signatureEntryState) {
		super(context);
		this.signatureEntryState = signatureEntryState;
	}

	private SignedPropertiesType createSignedProperties()
			throws BuilderException {
		return new SignedPropertiesBuilder(getContext(), signatureEntryState)
				.getResult();
	}

	private UnsignedPropertiesType createUnsignedProperties()
			throws BuilderException {
		return new UnsignedPropertiesBuilder(getContext(), signatureEntryState)
				.getResult();
	}

	@Override
	public PropertiesType getResult() throws BuilderException {
		PropertiesType properties = DssVrOF.createPropertiesType();

		// Signed properties are built before unsigned ones; a BuilderException from either aborts
		// the whole Properties element.
		properties.setSignedProperties(createSignedProperties());
		properties.setUnsignedProperties(createUnsignedProperties());

		return properties;
	}

}
