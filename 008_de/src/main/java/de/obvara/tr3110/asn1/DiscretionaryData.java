/*
 * Wraps an octet string in an implicit application-specific tag 0x13; the certificate holder
 * authorization template keeps its permission bit mask here and rewrites it through setData.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.DEROctetString;

/**
 * discretionary data of a certificate holder authorization template
 * 
 */
public class DiscretionaryData extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<DiscretionaryData> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ApplicationSpecificHolder(this.isExplicit(), DiscretionaryData.TAG,
					null);
		}

		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	/**
	 * Gets a new holder from the factory, whose child starts as null, and stores rawData in it as
	 * an octet string.
	 */
	public static DiscretionaryData create(byte[] rawData) {
		DiscretionaryData dd = FACTORY.createNew();
		dd.setData(rawData);
		return dd;
	}

	public static final Factory FACTORY = new Factory();

	public static final int TAG = 0x13;

	/**
	 * Returns the octet string bytes; serializePermissions edits this array and passes it back
	 * through setData so the holder carries the change.
	 */
	public byte[] getData() {
		return getValueHolder().getChild().toBytes();
	}

	public void setData(byte[] data) {
		getValueHolder().setChild(new DEROctetString(data));
	}

	/**
	 * Prints the raw bytes instead of a nested structure.
	 */
	@Override
	protected void toStringContent(StringBuilder builder, int indent) {
		ASN1Tools.toStringValue(builder, indent, getData());
	}

}
