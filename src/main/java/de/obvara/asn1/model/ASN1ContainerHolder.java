package de.obvara.asn1.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Common base of the holders whose children form a list (sequence and set). The children are
 * read from the value on first access; a change marks this holder and its containers changed, so
 * the next encoding is rebuilt from the children.
 */
abstract public class ASN1ContainerHolder extends ASN1ValueHolder {

	private List<ASN1ValueHolder> children;

	protected ASN1ContainerHolder() {
		super();
		children = new ArrayList<ASN1ValueHolder>();
	}

	protected ASN1ContainerHolder(ASN1Primitive value) {
		super(value);
	}

	@Override
	public void addChild(ASN1Encodable encodable) {
		getChildren().add(adopt(encodable));
		setChanged(true);
	}

	protected ASN1ValueHolder adopt(ASN1Encodable encodable) {
		ASN1ValueHolder holder = ASN1ValueHolder.create(encodable);
		if (holder != null) {
			holder.setContainer(this);
		}
		return holder;
	}

	/**
	 * The vector of the children's encodings; empty places are left out.
	 */
	protected ASN1EncodableVector createVector() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (ASN1ValueHolder child : getChildren()) {
			if (child != null) {
				ASN1Primitive primitive = child.toASN1Primitive();
				if (primitive != null) {
					v.add(primitive);
				}
			}
		}
		return v;
	}

	/**
	 * The elements of the value, read into children on first access.
	 */
	abstract protected ASN1Encodable[] getElements();

	@Override
	public ASN1ValueHolder getChild() {
		return getChild(0);
	}

	@Override
	public ASN1ValueHolder getChild(int index) {
		List<ASN1ValueHolder> list = getChildren();
		if (index < 0 || index >= list.size()) {
			return null;
		}
		return list.get(index);
	}

	protected List<ASN1ValueHolder> getChildren() {
		if (children == null) {
			List<ASN1ValueHolder> list = new ArrayList<ASN1ValueHolder>();
			ASN1Encodable[] elements = getValue() == null ? new ASN1Encodable[0] : getElements();
			for (ASN1Encodable element : elements) {
				list.add(adopt(element));
			}
			children = list;
		}
		return children;
	}

	@Override
	public void insertChild(int index, ASN1Encodable encodable) {
		List<ASN1ValueHolder> list = getChildren();
		while (list.size() < index) {
			list.add(null);
		}
		list.add(index, adopt(encodable));
		setChanged(true);
	}

	@Override
	public Iterator<ASN1ValueHolder> iterator() {
		return getChildren().iterator();
	}

	@Override
	public void setChanged(boolean changed) {
		super.setChanged(changed);
		if (changed && getContainer() != null && !getContainer().isChanged()) {
			getContainer().setChanged(true);
		}
	}

	@Override
	public void setChild(ASN1Encodable encodable) {
		setChild(0, encodable);
	}

	@Override
	public void setChild(int index, ASN1Encodable encodable) {
		List<ASN1ValueHolder> list = getChildren();
		while (list.size() <= index) {
			list.add(null);
		}
		list.set(index, adopt(encodable));
		setChanged(true);
	}

	@Override
	public void setValue(ASN1Primitive value) {
		super.setValue(value);
		// the children are read anew from the new value
		children = null;
		getChildren();
	}

	@Override
	public int size() {
		return getChildren().size();
	}
}
