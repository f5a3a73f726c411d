/*
 * Models a leaf ASN.1 value in the holder tree: every child accessor reports nothing (null, zero
 * size, an empty iterator) and every child mutator throws UnsupportedOperationException, so only
 * the held primitive can change.
 */
package de.obvara.asn1.model;

import java.util.Collections;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Holder of a single primitive value (INTEGER, OID, strings, ...). It has no children; its value
 * is replaced with {@link #setValue(ASN1Primitive)}.
 */
public class ASN1ScalarHolder extends ASN1ValueHolder {

	public ASN1ScalarHolder() {
		super();
	}

	public ASN1ScalarHolder(ASN1Primitive value) {
		super(value);
	}

	@Override
	public void addChild(ASN1Encodable encodable) {
		throw new UnsupportedOperationException("a scalar has no children");
	}

	@Override
	public ASN1ValueHolder getChild() {
		return null;
	}

	@Override
	public ASN1ValueHolder getChild(int index) {
		return null;
	}

	@Override
	public void insertChild(int index, ASN1Encodable encodable) {
		throw new UnsupportedOperationException("a scalar has no children");
	}

	@Override
	public boolean isScalar() {
		return true;
	}

	@Override
	public Iterator<ASN1ValueHolder> iterator() {
		return Collections.emptyIterator();
	}

	@Override
	public void setChanged(boolean changed) {
		super.setChanged(changed);
		// A change to the scalar is passed up to its container so the enclosing holder also counts
		// as changed; the isChanged check stops the call once the container is already marked.
		if (changed && getContainer() != null && !getContainer().isChanged()) {
			getContainer().setChanged(true);
		}
	}

	@Override
	public void setChild(ASN1Encodable encodable) {
		throw new UnsupportedOperationException("a scalar has no children");
	}

	@Override
	public void setChild(int index, ASN1Encodable encodable) {
		throw new UnsupportedOperationException("a scalar has no children");
	}

	@Override
	public int size() {
		// Zero matches the empty iterator and the null getChild(index), so index loops over a
		// scalar run no times.
		return 0;
	}
}
