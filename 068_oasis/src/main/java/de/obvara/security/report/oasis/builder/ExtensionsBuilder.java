/*
 * Turns the extensions of an X509Extension holder into a report ExtensionsType. getResult walks
 * the critical OIDs first and then the non-critical ones. For each OID, createExtension builds one
 * entry holding the OID as a URN, its critical flag, a string rendering from the handler
 * registered for that OID, and an ExtensionOK verdict. That verdict comes from the supplied
 * validation state, not from the extension, so every entry in one call carries the same verdict.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.extension.IX509ExtensionHandler;
import de.obvara.security.extension.X509ExtensionRegistry;
import de.obvara.security.validation.IValidationState;

import java.io.IOException;
import java.security.cert.X509Extension;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ExtensionType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ExtensionsType;

import org.etsi.uri._01903.v1_3.IdentifierType;
import org.etsi.uri._01903.v1_3.ObjectIdentifierType;
import org.etsi.uri._01903.v1_3.QualifierType;

/**
 * The mapping of the X509 extension
 * 
 */
class ExtensionsBuilder extends AbstractBuilder<ExtensionsType> {

	/**
	 * Supplies both the OID sets and the values; the handler for each OID reads from this whole
	 * holder.
	 */
	private final X509Extension x509Extensions;

	/**
	 * Its validity decides ExtensionOK for every extension built here.
	 */
	private final IValidationState targetState;

	public ExtensionsBuilder(VerificationReportBuilderContext context,
			X509Extension x509Extensions, IValidationState targetState) {
		super(context);
		this.x509Extensions = x509Extensions;
		this.targetState = targetState;
	}

	private ExtensionType createExtension(String oid, boolean critical)
			throws BuilderException {
		ExtensionType extension = DssVrOF.createExtensionType();
		extension.setExtnId(createObjectIdentifier(oid));
		extension.setCritical(critical);
		// The registry picks the renderer by OID; the handler is given the whole extension holder,
		// not only the bytes of this OID.
		IX509ExtensionHandler extensionHandler = X509ExtensionRegistry.get()
				.lookupExtensionHandler(oid);
		String stringValue;
		try {
			// An IOException while reading the value aborts the whole extensions list as a
			// BuilderException.
			stringValue = extensionHandler.getStringValue(x509Extensions);
		} catch (IOException e) {
			throw new BuilderException(e);
		}

		AnyType anyType = DssCoreOF.createAnyType();
		anyType.getAny().add(toElement(stringValue));

		extension.setExtnValue(anyType);
		// Only a valid state maps to valid; an invalid state is also reported as indetermined, not
		// as invalid.
		if (targetState.isValid()) {
			extension.setExtensionOK(ResultBuilder.getValid());
		} else {
			extension.setExtensionOK(ResultBuilder.getIndetermined());
		}

		return extension;
	}

	private ObjectIdentifierType createObjectIdentifier(String oid) {
		ObjectIdentifierType objId = XadesOF.createObjectIdentifierType();
		IdentifierType identifier = XadesOF.createIdentifierType();
		identifier.setValue("urn:oid:" + oid);
		identifier.setQualifier(QualifierType.OID_AS_URN);
		objId.setIdentifier(identifier);
		return objId;
	}

	@Override
	public ExtensionsType getResult() throws BuilderException {
		ExtensionsType extensionsType = DssVrOF.createExtensionsType();

		// The OID set can be null when the holder has no extensions of that kind, so it is checked
		// before iterating; critical entries end up first in the list.
		if (x509Extensions.getCriticalExtensionOIDs() != null) {
			for (Object oid : x509Extensions.getCriticalExtensionOIDs()) {
				ExtensionType extension = createExtension((String) oid, true);
				extensionsType.getExtension().add(extension);
			}
		}

		if (x509Extensions.getNonCriticalExtensionOIDs() != null) {
			for (Object oid : x509Extensions.getNonCriticalExtensionOIDs()) {
				ExtensionType extension = createExtension((String) oid, false);
				extensionsType.getExtension().add(extension);
			}
		}

		return extensionsType;
	}

}
