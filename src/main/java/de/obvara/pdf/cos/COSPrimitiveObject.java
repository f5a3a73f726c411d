package de.obvara.pdf.cos;

/**
 * An immutable value object (number, name, string, boolean, null). Such objects may be shared
 * among containers, they have no container of their own.
 */
abstract public class COSPrimitiveObject extends COSObject {

	@Override
	protected void addContainer(COSObject newContainer) {
		// shared values have no container
	}

	@Override
	public COSObject copyShallow() {
		if (isIndirect()) {
			return basicCopy();
		}
		return this;
	}

	abstract protected COSObject basicCopy();

	@Override
	public boolean isPrimitive() {
		return true;
	}
}
