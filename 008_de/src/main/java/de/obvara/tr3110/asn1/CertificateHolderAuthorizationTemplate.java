/*
 * Models a certificate holder authorization template: an implicit application-specific sequence
 * whose child 0 is an object identifier and whose child 1 is a DiscretionaryData octet string
 * holding a permission bit mask. After creation, initializeAfterCreate does three things: it takes
 * the terminal role from the top two bits of the first data byte, takes the terminal type from the
 * identifier, and fills a permission map from the bits of the one table the identifier selects.
 * Queries read that map. Every change updates the map first, and then serializePermissions writes
 * the selected table's bits back into the octet string. Name-based lookups use the table that
 * matches the terminal type.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tr3110.common.CommonTools;
import de.obvara.tr3110.common.TerminalRole;
import de.obvara.tr3110.common.TerminalType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;

/**
 * certificate holder authorization template
 * 
 */
public class CertificateHolderAuthorizationTemplate extends ASN1Based {

	/**
	 * One named right in a permission table: code joins resource and action with a hyphen, and bit
	 * is its position in the mask, counted from the least significant bit of the last byte. No
	 * equals or hashCode is defined, so map lookups match only the same instance, which here means
	 * the entries of the static tables.
	 */
	public static class Permission {
		final String code;

		final String resource;

		final String action;

		final int bit;

		public Permission(String resource, String action, int bit) {
			super();
			this.resource = resource;
			this.action = action;
			this.code = resource + "-" + action;
			this.bit = bit;
		}
	}

	/**
	 * Builds new templates as an implicit application-specific holder with TAG and an empty
	 * DERSequence; the accessors later expect child 0 and child 1 inside that sequence.
	 */
	public static class Factory extends ASN1Based.Factory<CertificateHolderAuthorizationTemplate> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ApplicationSpecificHolder(this.isExplicit(),
					CertificateHolderAuthorizationTemplate.TAG, new DERSequence());
		}

		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	/**
	 * Scans Constants.DataGroupsDesc, comparing column 0 with dgName and returning column 1; if no
	 * row has that name, the name itself is returned.
	 */
	public static String getLabel(String dgName) {
		for (int i = 0; i < Constants.DataGroupsDesc.length; i++) {
			if (Constants.DataGroupsDesc[i][0].equals(dgName))
				return Constants.DataGroupsDesc[i][1];
		}
		return dgName;
	}

	/**
	 * Returns the Permissions_AT entry whose resource and action both match exactly, or null; the
	 * IS and ST variants below do the same over their own tables.
	 */
	public static Permission getPermissionAT(String resource, String action) {
		for (int i = 0; i < CertificateHolderAuthorizationTemplate.Permissions_AT.length; i++) {
			if (CertificateHolderAuthorizationTemplate.Permissions_AT[i].resource.equals(resource)
					&& CertificateHolderAuthorizationTemplate.Permissions_AT[i].action.equals(action))
				return CertificateHolderAuthorizationTemplate.Permissions_AT[i];
		}
		return null;
	}

	public static Permission getPermissionIS(String resource, String action) {
		for (int i = 0; i < CertificateHolderAuthorizationTemplate.Permissions_IS.length; i++) {
			if (CertificateHolderAuthorizationTemplate.Permissions_IS[i].resource.equals(resource)
					&& CertificateHolderAuthorizationTemplate.Permissions_IS[i].action.equals(action))
				return CertificateHolderAuthorizationTemplate.Permissions_IS[i];
		}
		return null;
	}

	public static Permission getPermissionST(String resource, String action) {
		for (int i = 0; i < CertificateHolderAuthorizationTemplate.Permissions_ST.length; i++) {
			if (CertificateHolderAuthorizationTemplate.Permissions_ST[i].resource.equals(resource)
					&& CertificateHolderAuthorizationTemplate.Permissions_ST[i].action.equals(action))
				return CertificateHolderAuthorizationTemplate.Permissions_ST[i];
		}
		return null;
	}

	/**
	 * Authentication terminal table: bits 0 to 28 and 33 to 37 are used, with write rights
	 * numbered downward from DG21 at 33 to DG17 at 37; bits 29 to 32 are never read or written
	 * here. Bit 37 lies in the fifth byte from the end, so the mask needs at least five bytes.
	 */
	public static final Permission[] Permissions_AT = {
			new Permission("SF_AGE_VERIFICATION", "execute", 0),
			new Permission("SF_COMMUNITY_ID", "execute", 1),
			new Permission("SF_RESTRICTED_IDENTIFICATION", "execute", 2),
			new Permission("SF_PRIVILEGED_TERMINAL", "execute", 3),
			new Permission("SF_CAN_ALLOWED", "execute", 4),
			new Permission("SF_PIN_MANAGEMENT", "execute", 5),
			new Permission("SF_INSTALL_C", "execute", 6),
			new Permission("SF_INSTALL_QC", "execute", 7),
			new Permission("DG01", "read", 8),
			new Permission("DG02", "read", 9),
			new Permission("DG03", "read", 10),
			new Permission("DG04", "read", 11),
			new Permission("DG05", "read", 12),
			new Permission("DG06", "read", 13),
			new Permission("DG07", "read", 14),
			new Permission("DG08", "read", 15),
			new Permission("DG09", "read", 16),
			new Permission("DG10", "read", 17),
			new Permission("DG11", "read", 18),
			new Permission("DG12", "read", 19),
			new Permission("DG13", "read", 20),
			new Permission("DG14", "read", 21),
			new Permission("DG15", "read", 22),
			new Permission("DG16", "read", 23),
			new Permission("DG17", "read", 24),
			new Permission("DG18", "read", 25),
			new Permission("DG19", "read", 26),
			new Permission("DG20", "read", 27),
			new Permission("DG21", "read", 28),
			new Permission("DG21", "write", 33),
			new Permission("DG20", "write", 34),
			new Permission("DG19", "write", 35),
			new Permission("DG18", "write", 36),
			new Permission("DG17", "write", 37)
	};

	/**
	 * Inspection system table; like the signature terminal table below, it uses only bits 0 and 1,
	 * both in the last data byte.
	 */
	public static final Permission[] Permissions_IS = {
			new Permission("DG03", "read", 0),
			new Permission("DG04", "read", 1)
	};

	public static final Permission[] Permissions_ST = {
			new Permission("SF_GENERATE_ES", "execute", 0),
			new Permission("SF_GENERATE_QES", "execute", 1)
	};

	public static final Factory FACTORY = new Factory();

	public static final int TAG = 0x4c;

	private TerminalRole terminalRole;

	private TerminalType terminalType;

	/**
	 * Holds the parsed rights keyed by table entry; parsing puts in only entries of the table
	 * chosen by the identifier, and a missing key reads as not allowed.
	 */
	private final Map<Permission, Boolean> permissions = new HashMap<Permission, Boolean>();

	/**
	 * Raises this template to the union with cvcar: each right already in the map that cvcar
	 * allows becomes true, nothing is cleared, and the result is written back. Rights found only
	 * in cvcar's map are not added.
	 */
	public void allow(CertificateHolderAuthorizationTemplate cvcar) {
		for (Map.Entry<Permission, Boolean> entry : permissions.entrySet()) {
			if (cvcar.isAllowed(entry.getKey())) {
				entry.setValue(Boolean.TRUE);
			}
		}
		serializePermissions();
	}

	/**
	 * Treats an absent entry as false instead of unboxing null.
	 */
	protected boolean basicIsAllowed(Permission permission) {
		return permissions.get(permission) == null ? false : permissions.get(permission);
	}

	protected void basicSetAllowed(Permission permission, boolean value) {
		permissions.put(permission, value);
	}

	/**
	 * Copies by DER round trip: this object is encoded and decoded through FACTORY, which parses
	 * role, type and permissions again; returns null if that throws IOException.
	 */
	public CertificateHolderAuthorizationTemplate copy() {
		try {
			return (CertificateHolderAuthorizationTemplate) ASN1BasedTools.create(
					CertificateHolderAuthorizationTemplate.FACTORY, this.getDEREncoded());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reduces this template to the intersection with cvcar: each right in the map that cvcar does
	 * not allow, including rights absent from cvcar's map, becomes false, and then the mask is
	 * rewritten.
	 */
	public void disallow(CertificateHolderAuthorizationTemplate cvcar) {
		for (Map.Entry<Permission, Boolean> entry : permissions.entrySet()) {
			if (cvcar.isAllowed(entry.getKey()) == false) {
				entry.setValue(Boolean.FALSE);
			}
		}
		serializePermissions();
	}

	public DiscretionaryData getDiscretionaryData() {
		return DiscretionaryData.FACTORY.create(getValueHolder().getChild().getChild(1));
	}

	/**
	 * Lists each allowed right of the table matching the identifier as action, space, label and a
	 * trailing comma and space, e.g. "read DG01, " when getLabel has no description for DG01; an
	 * unrecognized identifier yields an empty string.
	 */
	public String getDiscretionaryDataLabel() {
		StringBuilder sb = new StringBuilder();
		getDiscretionaryData();
		String identifier = getIdentifier();
		if ("0.4.0.127.0.7.3.1.2.2".equals(identifier)) {
			for (int i = 0; i < Permissions_AT.length; i++) {
				if (isAllowed(Permissions_AT[i])) {
					sb.append(Permissions_AT[i].action + " "
							+ getLabel(Permissions_AT[i].resource) + ", ");
				}
			}
		} else if ("0.4.0.127.0.7.3.1.2.1".equals(identifier)) {
			for (int i = 0; i < CertificateHolderAuthorizationTemplate.Permissions_IS.length; i++) {
				if (isAllowed(CertificateHolderAuthorizationTemplate.Permissions_IS[i])) {
					sb.append(CertificateHolderAuthorizationTemplate.Permissions_IS[i].action + " "
							+ CertificateHolderAuthorizationTemplate
									.getLabel(CertificateHolderAuthorizationTemplate.Permissions_IS[i].resource)
							+ ", ");
				}
			}
		} else if ("0.4.0.127.0.7.3.1.2.3".equals(identifier)) {
			for (int i = 0; i < CertificateHolderAuthorizationTemplate.Permissions_ST.length; i++) {
				if (isAllowed(CertificateHolderAuthorizationTemplate.Permissions_ST[i])) {
					sb.append(CertificateHolderAuthorizationTemplate.Permissions_ST[i].action + " "
							+ CertificateHolderAuthorizationTemplate
									.getLabel(CertificateHolderAuthorizationTemplate.Permissions_ST[i].resource)
							+ ", ");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Byte index is length-1-pos/8 and mask is 1<<(pos%8). In a 5-byte array, pos 8 reads bit 0 of
	 * b[3] and pos 33 reads mask 2 of b[0]; an array shorter than pos/8+1 bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected boolean getFlag(byte[] b, int pos) {
		int dataPos = b.length - 1 - pos / 8;
		int mask = 1 << pos % 8;
		return (b[dataPos] & mask) != 0;
	}

	/**
	 * Returns child 0 of the inner sequence as dotted OID text; parseType, parsePermissions and
	 * serializePermissions all branch on it.
	 */
	public String getIdentifier() {
		return getValueHolder().getChild().getChild(0).toDERObjectIdentifier().getId();
	}

	public TerminalRole getTerminalRole() {
		return terminalRole;
	}

	public TerminalType getTerminalType() {
		return terminalType;
	}

	/**
	 * Fills terminalRole, terminalType and the permission map once the value holder exists;
	 * setIdentifier and setDiscretionaryData do not refresh them later.
	 */
	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		parseRole();
		parseType();
		parsePermissions();
	}

	public boolean isAllowed(Permission permission) {
		return basicIsAllowed(permission);
	}

	/**
	 * Resolves names against the table of the current terminal type. An UNKNOWN type, or a pair
	 * missing from that table such as write on DG03 for an authentication terminal, throws
	 * IllegalArgumentException instead of returning false.
	 */
	public boolean isAllowed(String resource, String action) {
		Permission perm = null;
		if (getTerminalType() == TerminalType.AUTHENTICATION_TERMINAL) {
			perm = getPermissionAT(resource, action);
		} else if (getTerminalType() == TerminalType.INSPECTION_SYSTEM) {
			perm = getPermissionIS(resource, action);
		} else if (getTerminalType() == TerminalType.SIGNATURE_TERMINAL) {
			perm = getPermissionST(resource, action);
		}
		if (perm == null) {
			throw new IllegalArgumentException("unsupported permission");
		}
		return isAllowed(perm);
	}

	public boolean isAllowedExecute(String resource) {
		return isAllowed(resource, "execute");
	}

	public boolean isAllowedRead(String resource) {
		return isAllowed(resource, "read");
	}

	public boolean isAllowedWrite(String resource) {
		return isAllowed(resource, "write");
	}

	/**
	 * Copies every bit listed in the selected table into the map; for an unrecognized identifier
	 * the map stays empty, so every check returns false.
	 */
	protected void parsePermissions() {
		byte[] data = getDiscretionaryData().getData();
		String identifier = getIdentifier();
		if ("0.4.0.127.0.7.3.1.2.2".equals(identifier)) {
			for (int i = 0; i < Permissions_AT.length; i++) {
				basicSetAllowed(Permissions_AT[i], getFlag(data, Permissions_AT[i].bit));
			}
		} else if ("0.4.0.127.0.7.3.1.2.1".equals(identifier)) {
			for (int i = 0; i < CertificateHolderAuthorizationTemplate.Permissions_IS.length; i++) {
				basicSetAllowed(Permissions_IS[i], getFlag(data, Permissions_IS[i].bit));
			}
		} else if ("0.4.0.127.0.7.3.1.2.3".equals(identifier)) {
			for (int i = 0; i < CertificateHolderAuthorizationTemplate.Permissions_ST.length; i++) {
				basicSetAllowed(Permissions_ST[i], getFlag(data, Permissions_ST[i].bit));
			}
		}
	}

	protected void parseRole() {
		// the role is encoded in the two most significant bits of the first byte
		byte b = (byte) (this.getDiscretionaryData().getData()[0] & 0xc0);
		// Masking keeps only the top two bits, and the byte casts on both sides compare equal
		// after sign extension: 0xc5 masks to 0xc0 and gives CVCA, while 0x3f masks to 0 and gives
		// BASIC.
		if (b == (byte) 0xc0) {
			terminalRole = TerminalRole.CVCA;
		} else if (b == (byte) 0x80) {
			terminalRole = TerminalRole.DV_DOMESTIC;
		} else if (b == (byte) 0x40) {
			terminalRole = TerminalRole.DV_FOREIGN;
		} else {
			terminalRole = TerminalRole.BASIC;
		}
	}

	/**
	 * Maps the three known identifiers to terminal types; anything else becomes UNKNOWN, which
	 * makes the name-based isAllowed and setAllowed throw.
	 */
	protected void parseType() {
		String id = getIdentifier();
		if ("0.4.0.127.0.7.3.1.2.2".equals(id)) {
			terminalType = TerminalType.AUTHENTICATION_TERMINAL;
		} else if ("0.4.0.127.0.7.3.1.2.1".equals(id)) {
			terminalType = TerminalType.INSPECTION_SYSTEM;
		} else if ("0.4.0.127.0.7.3.1.2.3".equals(id)) {
			terminalType = TerminalType.SIGNATURE_TERMINAL;
		} else {
			terminalType = TerminalType.UNKNOWN;
		}
	}

	/**
	 * Rewrites only the bits of the selected table from the map, leaving other bits such as the
	 * role bits intact, then stores the array back through setData. Nothing is written for an
	 * unrecognized identifier.
	 */
	protected void serializePermissions() {
		byte[] data = getDiscretionaryData().getData();
		String identifier = getIdentifier();
		if ("0.4.0.127.0.7.3.1.2.2".equals(identifier)) {
			for (int i = 0; i < Permissions_AT.length; i++) {
				setFlag(data, Permissions_AT[i].bit, isAllowed(Permissions_AT[i]));
			}
			getDiscretionaryData().setData(data);
		} else if ("0.4.0.127.0.7.3.1.2.1".equals(identifier)) {
			for (int i = 0; i < CertificateHolderAuthorizationTemplate.Permissions_IS.length; i++) {
				setFlag(data, CertificateHolderAuthorizationTemplate.Permissions_IS[i].bit,
						isAllowed(CertificateHolderAuthorizationTemplate.Permissions_IS[i]));
			}
			getDiscretionaryData().setData(data);
		} else if ("0.4.0.127.0.7.3.1.2.3".equals(identifier)) {
			for (int i = 0; i < CertificateHolderAuthorizationTemplate.Permissions_ST.length; i++) {
				setFlag(data, CertificateHolderAuthorizationTemplate.Permissions_ST[i].bit,
						isAllowed(CertificateHolderAuthorizationTemplate.Permissions_ST[i]));
			}
			getDiscretionaryData().setData(data);
		}
	}

	/**
	 * Updates the map and reserializes at once; a permission from another table is kept in the map
	 * but never reaches the octet string.
	 */
	public void setAllowed(Permission permission, boolean value) {
		basicSetAllowed(permission, value);
		serializePermissions();
	}

	/**
	 * Uses the same table lookup and IllegalArgumentException rules as the name-based isAllowed,
	 * then delegates to setAllowed(Permission, boolean).
	 */
	public void setAllowed(String resource, String action, boolean value) {
		Permission perm = null;
		if (getTerminalType() == TerminalType.AUTHENTICATION_TERMINAL) {
			perm = getPermissionAT(resource, action);
		} else if (getTerminalType() == TerminalType.INSPECTION_SYSTEM) {
			perm = getPermissionIS(resource, action);
		} else if (getTerminalType() == TerminalType.SIGNATURE_TERMINAL) {
			perm = getPermissionST(resource, action);
		}
		if (perm == null) {
			throw new IllegalArgumentException("unsupported permission");
		}
		setAllowed(perm, value);
	}

	public void setAllowedExecute(String resource, boolean value) {
		setAllowed(resource, "execute", value);
	}

	public void setAllowedRead(String resource, boolean value) {
		setAllowed(resource, "read", value);
	}

	public void setAllowedWrite(String resource, boolean value) {
		setAllowed(resource, "write", value);
	}

	/**
	 * Replaces child 1 only; the role and the permission map keep the values parsed at creation.
	 */
	public void setDiscretionaryData(DiscretionaryData discretionaryData) {
		getValueHolder().getChild().setChild(1, discretionaryData);
	}

	/**
	 * Uses the same bit addressing as getFlag; it sets with OR and clears with AND of the inverted
	 * mask, touching no other bit.
	 */
	protected void setFlag(byte[] b, int pos, boolean value) {
		int dataPos = b.length - 1 - pos / 8;
		int mask = 1 << pos % 8;
		if (value) {
			b[dataPos] |= mask;
		} else {
			b[dataPos] &= ~mask;
		}
	}

	/**
	 * Replaces child 0 with a new OID; terminalType is not recomputed, while serializePermissions
	 * and getDiscretionaryDataLabel read the new identifier on their next call.
	 */
	public void setIdentifier(String identifier) {
		getValueHolder().getChild().setChild(0, new ASN1ObjectIdentifier(identifier));
	}

	/**
	 * Adds the identifier with the name CommonTools.resolveOid gives it, and the discretionary
	 * data with its readable permission list.
	 */
	@Override
	protected void toStringMembers(StringBuilder builder, int indent) {
		super.toStringMembers(builder, indent);
		ASN1Tools.toStringMember(builder, indent, "identifier", getIdentifier(), CommonTools
				.resolveOid(getIdentifier()));
		ASN1Tools.toStringMember(builder, indent, "discretionaryData", getDiscretionaryData(),
				getDiscretionaryDataLabel());
	}

}
