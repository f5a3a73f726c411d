/*
 * Decodes the claimed signer roles of a signer-role attribute once, at construction, into a map
 * keyed by attribute type. Each claimed role is a Base64 string holding a DER attribute; it is
 * turned into an X.509 attribute and wrapped as a SignerRoleModel. Roles with other endorsement
 * types are ignored.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.AttributeAny;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.attribute.X509AttributeFactory;
import de.obvara.security.report.etsi.EndorsementType;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.etsi.uri._019102.v1_2.SAOneSignerRoleType;
import org.etsi.uri._019102.v1_2.SASignerRoleType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignerRoleAttributeModel
		extends CommonAttributeModel<SASignerRoleType> {
	private static final Logger Log = LoggerFactory
			.getLogger(SignerRoleAttributeModel.class);

	/**
	 * Filled only by init. A later role with the same type replaces an earlier one.
	 */
	private Map<String, SignerRoleModel> attributes = new HashMap<>();

	public SignerRoleAttributeModel(SASignerRoleType impl) {
		super(impl);
		init();
	}

	protected SignerRoleModel decodeAttribute(String attributeString)
			throws IOException {
		byte[] derAttribute = Base64.getDecoder().decode(attributeString);

		Attribute attribute = (Attribute) ASN1BasedTools
				.create(AttributeAny.FACTORY, derAttribute);
		IX509Attribute x509Attribute = X509AttributeFactory.get().create(attribute);
		return new SignerRoleModel(x509Attribute);
	}

	public SignerRoleModel getAttribute(String oid) {
		return attributes.get(oid);
	}

	protected void init() {
		for (SAOneSignerRoleType signerRole : getImpl().getRoleDetails()) {
			EndorsementType endorsementType = EndorsementType
					.valueOf(signerRole.getEndorsementType());
			switch (endorsementType) {
			case claimed:
				String attributeString = signerRole.getRole();
				try {
					SignerRoleModel attribute = decodeAttribute(attributeString);
					attributes.put(attribute.getType(), attribute);
				} catch (IOException e) {
					// A role that raises IOException is logged and skipped; the other roles are
					// still added.
					Log.warn(e.getMessage(), e);
				}
				break;
			default:
				// don't care
			}
		}
	}
}
