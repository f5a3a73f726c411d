package de.obvara.asn1.model;

/**
 * Base of the CHOICE types whose alternatives are told apart by their context tag. A chosen
 * alternative replaces the whole holder with a tagged holder.
 */
public class ASN1Choice extends ASN1Based {

	abstract public static class Factory<T extends ASN1Choice> extends ASN1Based.Factory<T> {
		/**
		 * No alternative is chosen yet.
		 */
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}
	}

	public ASN1Choice() {
		super();
	}

	/**
	 * The tag of the chosen alternative, or -1 when it is not tagged.
	 */
	public int getTagNo() {
		ASN1ValueHolder holder = getValueHolder();
		if (holder instanceof ASN1TaggedHolder) {
			return ((ASN1TaggedHolder) holder).getTagNo();
		}
		return -1;
	}
}
