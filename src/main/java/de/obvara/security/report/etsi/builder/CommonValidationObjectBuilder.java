package de.obvara.security.report.etsi.builder;

import org.etsi.uri._019102.v1_2.POEProvisioningType;
import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.ValidationObjectRepresentationType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;

/**
 * The base of the builders of validation objects: type, id, the object itself (base64, unless
 * binaries are left out), its proof of existence and its own validation report.
 */
public abstract class CommonValidationObjectBuilder extends AbstractBuilder<ValidationObjectType> {

	private boolean includeBinary = true;

	public CommonValidationObjectBuilder(ValidationReportBuilderContext context) {
		super(context);
	}

	@Override
	public ValidationObjectType build() throws BuilderException {
		ValidationObjectType result = VR12F.createValidationObjectType();
		result.setId(getValidationObjectContext().createId());
		result.setObjectType(getObjectType());
		ValidationObjectRepresentationType representation = VR12F.createValidationObjectRepresentationType();
		if (isIncludeBinary()) {
			representation.setBase64(getEncoded());
		}
		result.setValidationObject(representation);
		result.setPOEProvisioning(createPOEProvisioning());
		result.setValidationReport(createValidationReport());
		return result;
	}

	/**
	 * The proof of existence the object provides (e.g. the time of a timestamp); none by default.
	 */
	protected POEProvisioningType createPOEProvisioning() throws BuilderException {
		return null;
	}

	/**
	 * The validation report of the object itself; none by default.
	 */
	protected SignatureValidationReportType createValidationReport() throws BuilderException {
		return null;
	}

	/**
	 * The encoded object.
	 */
	protected abstract byte[] getEncoded() throws BuilderException;

	/**
	 * The URI of the object type (see {@link de.obvara.security.report.etsi.ValidationObjectType}).
	 */
	protected abstract String getObjectType();

	public boolean isIncludeBinary() {
		return includeBinary;
	}

	public void setIncludeBinary(boolean includeBinary) {
		this.includeBinary = includeBinary;
	}

}
