package de.obvara.asn1.model;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ASN1PrintableString;
import org.bouncycastle.asn1.ASN1UTF8String;

/**
 * The holder holds the data defining an ASN1 object. The data are either a raw {@link ASN1Primitive} value or, in case of
 * constructed ASN1 objects, a list of child ASN1 value holders.
 * <p>
 * Value holders are associated with a container (set, sequence, etc.) and they provide special method to access their
 * data depending on their container.
 * 
 * 
 */
abstract public class ASN1ValueHolder implements ASN1Encodable, Iterable<ASN1ValueHolder> {

	/**
	 * A null argument gives null. An existing holder is returned as is, not copied, so changes
	 * through the result also reach that holder. Constructed types are tested first; every other
	 * primitive becomes a scalar holder.
	 */
	static public ASN1ValueHolder create(ASN1Encodable encodable) {
		if (encodable == null) {
			return null;
		}
		// if the object is already an value holder, there is nothing left to do...
		if (encodable instanceof ASN1ValueHolder) {
			return (ASN1ValueHolder) encodable;
		}
		// the next best thing is to use an already existing value holder
		if (encodable instanceof ASN1Based) {
			return ((ASN1Based) encodable).getValueHolder();
		}
		ASN1Primitive asn = encodable.toASN1Primitive();
		if (asn instanceof ASN1Sequence) {
			return new ASN1SequenceHolder((ASN1Sequence) asn);
		}
		if (asn instanceof ASN1Set) {
			return new ASN1SetHolder((ASN1Set) asn);
		}
		if (ASN1Tools.isASN1ApplicationSpecific(asn)) {
			return new ASN1ApplicationSpecificHolder((ASN1TaggedObject) asn);
		}
		if (asn instanceof ASN1TaggedObject) {
			return new ASN1TaggedHolder((ASN1TaggedObject) asn);
		}
		return new ASN1ScalarHolder(asn);
	}

	/**
	 * While true, the next toASN1Primitive rebuilds value through createASN1Primitive.
	 */
	private boolean changed = false;

	private ASN1Primitive value;

	private ASN1ValueHolder container;

	protected ASN1ValueHolder() {
		// A holder built without a value starts as changed, so the first toASN1Primitive builds
		// the value from its contents. The other constructor keeps the given value until something
		// marks the holder changed.
		setChanged(true);
	}

	protected ASN1ValueHolder(ASN1Primitive value) {
		this.value = value;
	}

	/**
	 * Add a new child object.
	 * 
	 * @param encodable
	 */
	abstract public void addChild(ASN1Encodable encodable);

	/**
	 * Create a new, valid {@link org.bouncycastle.asn1.ASN1Encodable} from the internal object collections.
	 * 
	 * @return The reencodable representation (maybe cached).
	 */
	protected ASN1Primitive createASN1Primitive() {
		// The base holder just hands back the stored value; holders with children override this to
		// rebuild it.
		return value;
	}

	/**
	 * Return the raw {@link org.bouncycastle.asn1.ASN1Encodable} hidden in a ValueHolder container.
	 * <p>
	 * An {@link ASN1TaggedHolder} provides a special implementation. Here the ValueHolder representing the tagged object
	 * is returned.
	 * 
	 * @return The raw ASN1Encodable hidden in a ValueHolder.
	 */
	public abstract ASN1ValueHolder getChild();

	/**
	 * Return the nth child.
	 * <p>
	 * If index &lt; 0 or &gt;= size() of the underlying value collection, null is returned.
	 * 
	 * @param index
	 * @return The nth child or null.
	 */
	public abstract ASN1ValueHolder getChild(int index);

	protected ASN1ValueHolder getContainer() {
		return container;
	}

	/**
	 * Return the next element that is in a non tagged scheme or null, if none.
	 * 
	 * @param index
	 *            The index to start searching
	 * @return The holder representing the next untagged leaf or null if there is none.
	 */
	public ASN1ValueHolder getNextNotTagged(int index) {
		// forbid negative indizes
		if (index < 0 || index >= size()) {
			// An index out of range gives null. Null children are skipped in the search.
			return null;
		}
		for (int i = index; i < size(); i++) {
			ASN1ValueHolder element = getChild(i);
			if (element == null) {
				continue;
			}
			if (!element.isTagged()) {
				return element;
			}
		}
		return null;
	}

	public ASN1TaggedHolder getNextTagged(int index, int tagNo) {
		// forbid negative indizes
		if (index < 0 || index >= size()) {
			return null;
		}
		for (int i = index; i < size(); i++) {
			ASN1ValueHolder element = getChild(i);
			if (element == null) {
				continue;
			}
			if (element.isTagged()) {
				// The cast relies on isTagged being true only for ASN1TaggedHolder instances.
				ASN1TaggedHolder tagged = (ASN1TaggedHolder) element;
				if (tagged.getTagNo() == tagNo) {
					return tagged;
				}
			}
		}
		return null;
	}

	public ASN1ValueHolder getNextTaggedGetChild(int index, int tagNo, boolean explicit) {
		ASN1ValueHolder tmp = getNextTagged(index, tagNo);
		if (tmp == null) {
			return null;
		}
		// The tagging mode is stored on the found holder before getChild, so the child is read
		// with that mode, and the setting remains on the holder afterwards.
		tmp.setExplicit(explicit);
		return tmp.getChild();
	}

	public <T extends ASN1Primitive> ASN1ValueHolder getNextTyped(int index, Class<T> asn1Class) {
		// forbid negative indizes
		if (index < 0 || index >= size()) {
			return null;
		}
		for (int i = index; i < size(); i++) {
			ASN1ValueHolder holder = getChild(i);
			if (holder == null) {
				continue;
			}
			// Calling toASN1Primitive on a changed child rebuilds and caches its value during the
			// search.
			if (asn1Class.isInstance(holder.toASN1Primitive())) {
				return holder;
			}
		}
		return null;
	}

	public ASN1Primitive getValue() {
		return value;
	}

	/**
	 * Insert a new child object.
	 * 
	 * @param index
	 *            Index to insert the new object
	 * @param encodable
	 */
	abstract public void insertChild(int index, ASN1Encodable encodable);

	/**
	 * Experimental
	 */
	public boolean isApplicationSpecific() {
		return false;
	}

	public boolean isChanged() {
		return changed;
	}

	public boolean isExplicit() {
		return false;
	}

	/**
	 * Experimental
	 */
	public boolean isScalar() {
		return false;
	}

	/**
	 * @return true if this is a sequence.
	 */
	public boolean isSequence() {
		return false;
	}

	/**
	 * @return true if this is a set.
	 */
	public boolean isSet() {
		return false;
	}

	public boolean isTagged() {
		return false;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * Set the new child object.
	 * <p>
	 * For most implementations this results in an {@link UnsupportedOperationException}
	 * 
	 * @param encodable
	 */
	abstract public void setChild(ASN1Encodable encodable);

	/**
	 * Replace the nth child object.
	 * <p>
	 * For most implementations this results in an {@link UnsupportedOperationException}
	 * 
	 * @param encodable
	 */
	abstract public void setChild(int index, ASN1Encodable encodable);

	protected void setContainer(ASN1ValueHolder container) {
		this.container = container;
	}

	/**
	 * Controls if the ValueHOlder represents an implicitly or explicitly tagged object
	 * <p>
	 * Only tagged objects provide the information needed to control this
	 * 
	 * @param explicit
	 */
	public void setExplicit(boolean explicit) {
	}

	/**
	 * Set the raw {@link org.bouncycastle.asn1.ASN1Encodable} hidden in a ValueHolder container.
	 * <p>
	 * An {@link ASN1TaggedHolder} provides a special implementation. Here the ValueHolder representing the tagged object
	 * is set.
	 * 
	 * @param value
	 */
	public void setValue(ASN1Primitive value) {
		// Marking the holder changed means the next toASN1Primitive goes through
		// createASN1Primitive. An overriding implementation decides whether this value is kept.
		setChanged(true);
		this.value = value;
	}

	/**
	 * The number of children.
	 * 
	 * @return The number of children.
	 */
	abstract public int size();

	/**
	 * Create a new, valid {@link org.bouncycastle.asn1.ASN1Encodable} from the internal object collections.
	 * 
	 * @return The reencodable representation.
	 */
	@Override
	public ASN1Primitive toASN1Primitive() {
		// The value is rebuilt only when changed and then cached, so repeated calls on an
		// unchanged holder return the same object.
		if (isChanged()) {
			value = createASN1Primitive();
			setChanged(false);
		}
		return value;
	}

	/**
	 * The DER encoding of the value.
	 */
	public byte[] derEncoded() throws IOException {
		return toASN1Primitive().getEncoded(ASN1Encoding.DER);
	}

	public byte[] toBytes() {
		// This works only when the value is an octet string; other types make getInstance fail.
		ASN1OctetString tmp = ASN1OctetString.getInstance(toASN1Primitive());
		return tmp.getOctets();
	}

	public ASN1BitString toDERBitString() {
		// Implicit tagging replaces the universal tag, so the content must be read from the tagged
		// container with explicit=false. Explicit tagging keeps the inner object intact, so the
		// holder's own value is used.
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder holder = (ASN1TaggedHolder) getContainer();
			if (holder.isExplicit()) {
				return ASN1BitString.getInstance(toASN1Primitive());
			}
			return ASN1BitString.getInstance((ASN1TaggedObject) holder.toASN1Primitive(), false);
		}
		return ASN1BitString.getInstance(toASN1Primitive());
	}

	public ASN1Boolean toDERBoolean() {
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder holder = (ASN1TaggedHolder) getContainer();
			if (holder.isExplicit()) {
				return ASN1Boolean.getInstance(toASN1Primitive());
			}
			return ASN1Boolean.getInstance((ASN1TaggedObject) holder.toASN1Primitive(), false);
		}
		return ASN1Boolean.getInstance(toASN1Primitive());
	}

	public ASN1Enumerated toDEREnumerated() {
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder holder = (ASN1TaggedHolder) getContainer();
			if (holder.isExplicit()) {
				return ASN1Enumerated.getInstance(toASN1Primitive());
			}
			return ASN1Enumerated.getInstance((ASN1TaggedObject) holder.toASN1Primitive(), false);
		}
		return ASN1Enumerated.getInstance(toASN1Primitive());
	}

	public ASN1IA5String toDERIA5String() {
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder holder = (ASN1TaggedHolder) getContainer();
			if (holder.isExplicit()) {
				return ASN1IA5String.getInstance(toASN1Primitive());
			}
			return ASN1IA5String.getInstance((ASN1TaggedObject) holder.toASN1Primitive(), false);
		}
		return ASN1IA5String.getInstance(toASN1Primitive());
	}

	public ASN1Integer toDERInteger() {
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder holder = (ASN1TaggedHolder) getContainer();
			if (holder.isExplicit()) {
				// When not implicitly tagged, this goes through ASN1Tools.toASN1Integer, so octet
				// strings and enumerated values also convert, and an unsupported type yields null.
				return ASN1Tools.toASN1Integer(toASN1Primitive());
			}
			return ASN1Integer.getInstance((ASN1TaggedObject) holder.toASN1Primitive(), false);
		}
		return ASN1Tools.toASN1Integer(toASN1Primitive());
	}

	public ASN1ObjectIdentifier toDERObjectIdentifier() {
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder holder = (ASN1TaggedHolder) getContainer();
			if (holder.isExplicit()) {
				return ASN1ObjectIdentifier.getInstance(toASN1Primitive());
			}
			return ASN1ObjectIdentifier.getInstance((ASN1TaggedObject) holder.toASN1Primitive(), false);
		}
		return ASN1ObjectIdentifier.getInstance(toASN1Primitive());
	}

	public DEROctetString toDEROctetString() {
		// This is a direct cast that ignores any tagged container; other types throw
		// ClassCastException.
		return (DEROctetString) toASN1Primitive();
	}

	public ASN1PrintableString toDERPrintableString() {
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder holder = (ASN1TaggedHolder) getContainer();
			if (holder.isExplicit()) {
				return ASN1PrintableString.getInstance(toASN1Primitive());
			}
			return ASN1PrintableString.getInstance((ASN1TaggedObject) holder.toASN1Primitive(), false);
		}
		return ASN1PrintableString.getInstance(toASN1Primitive());
	}

	public ASN1UTF8String toDERUTF8String() {
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder holder = (ASN1TaggedHolder) getContainer();
			if (holder.isExplicit()) {
				return ASN1UTF8String.getInstance(toASN1Primitive());
			}
			return ASN1UTF8String.getInstance((ASN1TaggedObject) holder.toASN1Primitive(), false);
		}
		return ASN1UTF8String.getInstance(toASN1Primitive());
	}

}
