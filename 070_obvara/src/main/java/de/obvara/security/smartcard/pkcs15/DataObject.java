/*
 * Abstract base for data objects. After creation, it parses CommonDataObjectAttributes from the
 * class attributes supplied by Pkcs15Object. It reports no Identifier.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;

abstract public class DataObject extends Pkcs15Object {

	private CommonDataObjectAttributes commonDataObjectAttributes;

	public DataObject(final ASN1Object object) {
		super(object);
	}

	public CommonDataObjectAttributes getCommonDataObjectAttributes() {
		return commonDataObjectAttributes;
	}

	@Override
	public Identifier getIdentifier() {
		// Data objects always answer null here, unlike KeyObject, which delegates to its common
		// key attributes.
		return null;
	}

	@Override
	public void initializeAfterCreation() {
		super.initializeAfterCreation();
		try {
			// Runs after the superclass initialization, which must already have made the class
			// attributes available.
			commonDataObjectAttributes = (CommonDataObjectAttributes) CommonDataObjectAttributes.FACTORY
					.create(baseGetClassAttributes());
		} catch (final ObjectCreationException e) {
			throw new ComponentException("error initializing object", e);
		}
	}
}
