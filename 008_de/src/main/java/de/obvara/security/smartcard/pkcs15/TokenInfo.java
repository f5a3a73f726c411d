/*
 * Reads the PKCS15 token information structure. Version, serial number and manufacturer sit at
 * fixed children 0 to 2, and label, issuer, holder and the algorithm list are optional tagged
 * parts. Strings are decoded on each call, while the algorithm list is built once at creation and
 * then searched by reference. A missing optional string comes back as an empty string, never null.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.hex.HexTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * The <code>TokenInfo</code> class represent the main structure of a pkcs15
 * description file.
 */
public class TokenInfo extends ASN1Based {

	static class Factory extends ASN1Based.Factory<TokenInfo> {
	}

	final static public Factory FACTORY = new Factory();

	private List<AlgorithmInfo> supportedAlgorithms;

	public String getHolder() {
		// The second argument picks the tag: holder uses 4, issuer 3 and label 0.
		ASN1ValueHolder optional = getValueHolder().getNextTaggedGetChild(0, 4, false);
		if (optional != null) {
			return optional.toDERUTF8String().getString();
		}
		return "";
	}

	public String getIssuer() {
		ASN1ValueHolder optional = getValueHolder().getNextTaggedGetChild(0, 3, false);
		if (optional != null) {
			return optional.toDERUTF8String().getString();
		}
		return "";
	}

	public String getLabel() {
		ASN1ValueHolder optional = getValueHolder().getNextTaggedGetChild(0, 0, false);
		if (optional != null) {
			return optional.toDERUTF8String().getString();
		}
		return "";
	}

	public String getManufacturerID() {
		ASN1ValueHolder child = getValueHolder().getChild(2);
		if (ASN1Tools.isInstanceOf(child, DERUTF8String.class)) {
			return child.toDERUTF8String().getString();
		}
		return "";
	}

	public String getSerialNumber() {
		ASN1ValueHolder child = getValueHolder().getChild(1);
		if (ASN1Tools.isInstanceOf(child, ASN1OctetString.class)) {
			// The octets are shown as a hex string. If child 1 is not an octet string, the fixed
			// text "00" is returned instead.
			return HexTools.bytesToHexString(child.toDEROctetString().getOctets());
		}
		return "00";
	}

	public AlgorithmInfo getSupportedAlgorithm(int reference) {
		for (AlgorithmInfo object : getSupportedAlgorithms()) {
			// This is a linear search that returns the first entry with an equal reference; for
			// example, reference 3 with no entry 3 gives null.
			if (object.getReference() == reference) {
				return object;
			}
		}
		return null;
	}

	public List<AlgorithmInfo> getSupportedAlgorithms() {
		return supportedAlgorithms;
	}

	public int getVersion() {
		ASN1Integer integer = getValueHolder().getChild(0).toDERInteger();
		if (integer != null) {
			// Version 0 is returned when child 0 is not an integer.
			return Integer.valueOf(integer.getValue().intValue());
		}
		return 0;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// The list is created before the optional lookup, so getSupportedAlgorithms gives an empty
		// list, not null, when the tag is absent.
		supportedAlgorithms = new ArrayList<AlgorithmInfo>();
		ASN1ValueHolder sequence = getValueHolder().getNextTaggedGetChild(0, 2, false);
		if (sequence != null) {
			for (Iterator iterator = sequence.iterator(); iterator.hasNext();) {
				ASN1ValueHolder child = (ASN1ValueHolder) iterator.next();
				// a scalar child means the tagged value itself is a single algorithm info
				if (child.isScalar()) {
					// The whole tagged value becomes one entry and the method returns at once, so
					// no later children are visited.
					supportedAlgorithms.add(AlgorithmInfo.FACTORY.create(sequence));
					return;
				}
				supportedAlgorithms.add(AlgorithmInfo.FACTORY.create(child));
			}
		}
	}

}
