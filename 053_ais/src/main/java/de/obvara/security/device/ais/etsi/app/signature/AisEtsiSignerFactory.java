/*
 * Builds an AisEtsiSigner from configuration arguments. It requires an Authorizer instance and a
 * non-empty credential id, and it resolves the signDoc endpoint through the device's
 * getServiceEndpoint, using the default path when signDocPath is absent. A missing required
 * argument raises the exception built by ExceptionTools.argumentRequired.
 */
package de.obvara.security.device.ais.etsi.app.signature;

import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.device.ais.etsi.device.AisEtsiDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.ws.rs.client.WebTarget;

public class AisEtsiSignerFactory extends CommonSignerFactory<AisEtsiDevice, AisEtsiSigner> {
	public static final String ARG_SIGN_DOC_PATH = "signDocPath";
	public static final String ARG_CREDENTIAL_ID = "credentialId";
	public static final String ARG_AUTHORIZER = "authorizer";

	/**
	 * Used when no signDocPath argument is given and passed to device.getServiceEndpoint.
	 */
	public static final String DEFAULT_SIGN_DOC_PATH = "etsi/standard/rdsc/v1/signatures/signDoc";

	@Override
	protected AisEtsiSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		AisEtsiDevice device = getDevice(args);

		Authorizer authorizer = InstanceSpec.getAsInstance(args, ARG_AUTHORIZER, Authorizer.class);
		if (authorizer == null) {
			throw ExceptionTools.argumentRequired(ARG_AUTHORIZER);
		}

		String credentialId = ArgTools.getString(args, ARG_CREDENTIAL_ID, null);
		// An empty credential id counts as missing.
		if (credentialId == null || credentialId.isEmpty()) {
			throw ExceptionTools.argumentRequired(ARG_CREDENTIAL_ID);
		}

		String signDocPath = ArgTools.getString(args, ARG_SIGN_DOC_PATH, DEFAULT_SIGN_DOC_PATH);
		WebTarget signDocEndpoint = device.getServiceEndpoint(signDocPath);

		return new AisEtsiSigner(device, authorizer, signDocEndpoint, credentialId);
	}

	@Override
	public Class<AisEtsiSigner> getResultType() {
		return AisEtsiSigner.class;
	}
}
