package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.component.IInitializeable;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Abstract base implementation of a PKCS#15 object based on some ASN1Object.
 * 
 */
@SuppressWarnings("deprecation")
public abstract class ASN1BasedObject extends ASN1Object implements
		IInitializeable {

	/**
	 * A standard factory implementation for subclasses of
	 * {@link ASN1BasedObject}.
	 * 
	 */
	public static class Factory<T extends ASN1BasedObject> {

		private Class<T> instanceClass;

		public Factory(Class<T> instanceClass) {
			super();
			this.instanceClass = instanceClass;
		}

		/**
		 * Create a new object based on <code>aSN1Object</code>.
		 */
		public T create(ASN1Primitive aSN1Object) throws ObjectCreationException {
			// The subtype factory is asked before the null check, so a subclass can send null
			// input elsewhere or return null to fall back on this factory. Delegating only when
			// the result differs from this keeps the default "return this" from recursing forever.
			Factory<T> factory = selectSubtypeFactory(aSN1Object);
			if (factory != null && factory != this) {
				return factory.create(aSN1Object);
			}
			if (aSN1Object == null) {
				return createFromNull();
			}
			// Tags are stripped one level per call, because createFromTaggedObject re-enters
			// create with the inner object. The subtype is chosen again for each inner object.
			if (aSN1Object instanceof ASN1TaggedObject) {
				ASN1TaggedObject derTaggedObject = (ASN1TaggedObject) aSN1Object;
				return createFromTaggedObject(derTaggedObject);
			}
			return createFromDERObject(aSN1Object);
		}

		protected T createFromDERObject(ASN1Primitive derObject)
				throws ObjectCreationException {
			// The instance class needs a constructor taking a single ASN1Object. The DER object is
			// handed to it.
			return ObjectTools.createObject(getInstanceClass(),
					getInstanceClass(), new Class[] { ASN1Object.class },
					new Object[] { derObject });
		}

		protected T createFromNull() {
			return null;
		}

		protected T createFromTaggedObject(ASN1TaggedObject taggedObject)
				throws ObjectCreationException {
			return create(taggedObject.getBaseObject().toASN1Primitive());
		}

		protected Class<T> getInstanceClass() {
			return instanceClass;
		}

		/**
		 * a sub type should either return "this" or a type that is subtype of
		 * {@link #instanceClass}
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		protected Factory<T> selectSubtypeFactory(ASN1Primitive derObject)
				throws ObjectCreationException {
			return this;
		}
	}

	/**
	 * Null bytes read as a null object, so this ends in the factory's createFromNull unless its
	 * subtype selection says otherwise.
	 */
	public static ASN1BasedObject create(Factory factory, byte[] binaryContent)
			throws IOException, ObjectCreationException {
		ASN1Primitive derObject = ASN1Tools.readObject(binaryContent);
		return (ASN1BasedObject) factory.create(derObject);
	}

	private ASN1Object baseObject;

	public ASN1BasedObject(ASN1Object baseObject) {
		super();
		this.baseObject = baseObject;
	}

	/**
	 * The {@link ASN1Primitive} this {@link ASN1BasedObject} is based on.
	 */
	protected ASN1Object getBaseObject() {
		return baseObject;
	}

	/**
	 * The short name of the implementing class.
	 */
	protected String getClassName() {
		String name = getClass().getName();
		// For example, "de.obvara.security.smartcard.pkcs15.AlgorithmInfo" gives
		// "AlgorithmInfo". A name without a dot is kept whole, since -1 + 1 = 0.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public void initializeAfterConstruction() {
	}

	/**
	 * initialize this {@link ASN1BasedObject} after its complete tree of
	 * contained objects has been created.
	 */
	public void initializeAfterCreation() {
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		// Encoding returns the wrapped object as parsed. Nothing is rebuilt from accessor values.
		return getBaseObject().toASN1Primitive();
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(getClassName());
		result.append("=");
		result.append(toStringContent());
		return result.toString();
	}

	protected String toStringContent() {
		return "...";
	}

}
