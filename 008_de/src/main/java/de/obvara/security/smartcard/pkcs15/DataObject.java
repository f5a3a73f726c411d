/*
 * Base for data objects whose common attributes are parsed from the class attributes once creation
 * finishes; it reports no identifier.
 */
package de.obvara.security.smartcard.pkcs15;

/**
 * A pkcs #15 DataObject (EF.DODF).
 *
 */
public abstract class DataObject extends Pkcs15Object {

	static class Factory<T extends DataObject> extends Pkcs15Object.Factory<T> {
	}

	private CommonDataObjectAttributes commonDataObjectAttributes;

	public CommonDataObjectAttributes getCommonDataObjectAttributes() {
		return commonDataObjectAttributes;
	}

	/**
	 * Always null here, unlike key objects, which read the identifier from their common
	 * attributes.
	 */
	@Override
	public Identifier getIdentifier() {
		return null;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		commonDataObjectAttributes = CommonDataObjectAttributes.FACTORY
				.create(baseGetClassAttributes());
	}

}
