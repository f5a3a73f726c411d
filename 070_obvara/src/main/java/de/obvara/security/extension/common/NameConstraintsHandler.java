/*
 * Renders the name constraints extension as a permitted section and an excluded section, each
 * listing the base name of every subtree. getStringValue splits the constraints into the two
 * subtree arrays. It wraps each array in a DERSequence so that writeSubtrees can enumerate it into
 * the shared builder.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.util.Enumeration;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.NameConstraints;

/**
 * Handler for X509Extension with oid = 2.5.29.30
 * 
 */
public class NameConstraintsHandler extends CommonX509ExtensionHandler {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("NameConstraintsHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.30";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		ASN1Primitive constraintValue = CertificateTools.getExtensionValue(extension, getOID());
		// This null check must come before NameConstraints.getInstance. Without it, constraints
		// could be null when it is dereferenced below.
		if (constraintValue == null) {
			return null;
		}
		NameConstraints constraints = NameConstraints.getInstance(constraintValue);
		ASN1Sequence permittedSubtress = constraints.getPermittedSubtrees() == null ? null : new DERSequence(constraints.getPermittedSubtrees());
		ASN1Sequence excludedSubtrees = constraints.getExcludedSubtrees() == null ? null : new DERSequence(constraints.getExcludedSubtrees());
		StringBuilder result = new StringBuilder();
		// Each present section is written as a header line, then one line per subtree, then a
		// blank line. If neither section is present, the result is an empty string.
		if (permittedSubtress != null) {
			result.append("Permitted subtrees: ").append(
					System.getProperty("line.separator"));
			writeSubtrees(permittedSubtress, result);
			result.append(System.getProperty("line.separator"));
		}
		if (excludedSubtrees != null) {
			result.append("Excluded subtrees: ").append(
					System.getProperty("line.separator"));
			writeSubtrees(excludedSubtrees, result);
			result.append(System.getProperty("line.separator"));
		}
		return result.toString();
	}

	/**
	 * Appends each subtree's base name via CertificateTools.toString, one per line. The minimum
	 * and maximum distances are not printed.
	 */
	protected void writeSubtrees(ASN1Sequence subTrees, StringBuilder result) {
		Enumeration subtreeEnum = subTrees.getObjects();
		while (subtreeEnum.hasMoreElements()) {
			GeneralSubtree subtree = GeneralSubtree.getInstance(subtreeEnum.nextElement());
			result.append(CertificateTools.toString(subtree.getBase())).append(System.getProperty("line.separator"));
		}
	}

}
