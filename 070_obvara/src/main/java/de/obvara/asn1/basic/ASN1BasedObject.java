/*
 * Wraps one WrappedASN1Object and gives typed views of it, with equality and hashing based on its
 * DER encoding. The nested Factory reads bytes or a stream into a WrappedASN1Object. It then
 * picks, by reflection, a public one-argument constructor of its instance class that accepts that
 * object's runtime class. A subclass therefore needs such a constructor for its factory to build
 * it.
 */
package de.obvara.asn1.basic;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

public abstract class ASN1BasedObject {

	static public class Factory {

		private Class instanceClass;

		public Factory(Class instanceClass) {
			super();
			this.instanceClass = instanceClass;
		}

		/**
		 * The byte array is read through the stream overload, so it ends in the same reflective
		 * constructor lookup.
		 */
		public ASN1BasedObject create(byte[] data) throws IOException {
			return create(new ByteArrayInputStream(data));
		}

		public ASN1BasedObject create(InputStream input) throws IOException {
			return create(WrappedASN1Object.create(input));
		}

		/**
		 * Null input gives null rather than an exception; a wrapped object with no matching
		 * constructor throws IllegalArgumentException.
		 */
		public ASN1BasedObject create(WrappedASN1Object derObject) {
			if (derObject == null) {
				return null;
			}
			Constructor constructor = getConstructor(derObject);
			if (constructor != null) {
				return newInstance(constructor, derObject);
			}
			throw new java.lang.IllegalArgumentException("unknown asn1 object "
					+ derObject.getClass() + " for factory " + getClass());
		}

		/**
		 * Scans public constructors in the order getConstructors returns them, which Java does not
		 * fix, and takes the first with exactly one parameter whose type is the argument's class
		 * or a supertype. If both a WrappedASN1Object and a WrappedASN1Sequence constructor exist,
		 * a sequence argument may pick either.
		 */
		protected Constructor getConstructor(Object retype) {
			Class retypeClass = retype.getClass();
			Constructor[] constructors = getInstanceClass().getConstructors();
			for (int i = 0; i < constructors.length; i++) {
				Class[] parameterTypes = constructors[i].getParameterTypes();
				if (parameterTypes.length == 1
						&& parameterTypes[0].isAssignableFrom(retypeClass)) {
					return constructors[i];
				}
			}
			return null;
		}

		protected Class getInstanceClass() {
			return instanceClass;
		}

		/**
		 * Each reflective failure becomes an IllegalStateException carrying only the message text;
		 * an exception thrown inside the constructor arrives wrapped in InvocationTargetException
		 * and is not attached as cause.
		 */
		protected ASN1BasedObject newInstance(Constructor constructor,
				Object retype) {
			try {
				return (ASN1BasedObject) constructor.newInstance(retype);
			} catch (InstantiationException e) {
				throw new IllegalStateException(getInstanceClass().getName()
						+ " can not be instantiated (" + e.getMessage() + ")");
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(getInstanceClass().getName()
						+ " illegal access (" + e.getMessage() + ")");
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(getInstanceClass().getName()
						+ " invocation target exception(" + e.getMessage() + ")");
			}
		}
	}

	private WrappedASN1Object object;

	public ASN1BasedObject(WrappedASN1Object value) {
		super();
		object = value;
	}

	/**
	 * Each typed accessor casts the wrapped object, so asking for the wrong kind throws
	 * ClassCastException; ASN1TagBasedChoice overrides them to cast the untagged value instead.
	 */
	protected WrappedASN1Identifier asn1Identifier() {
		return (WrappedASN1Identifier) getWrappedObject();
	}

	protected WrappedASN1Integer asn1Integer() {
		return (WrappedASN1Integer) getWrappedObject();
	}

	protected WrappedASN1OctetString asn1OctetString() {
		return (WrappedASN1OctetString) getWrappedObject();
	}

	protected WrappedASN1Primitive asn1Primitive() {
		return (WrappedASN1Primitive) getWrappedObject();
	}

	protected WrappedASN1Sequence asn1Sequence() {
		return (WrappedASN1Sequence) getWrappedObject();
	}

	protected WrappedASN1Set asn1Set() {
		return (WrappedASN1Set) getWrappedObject();
	}

	protected WrappedASN1TaggedObject asn1TaggedObject() {
		return (WrappedASN1TaggedObject) getWrappedObject();
	}

	public byte[] derEncoded() throws IOException {
		return getWrappedObject().derEncoded();
	}

	/**
	 * Checks identity first, then compares DER bytes, so instances of different subclasses with
	 * the same encoding are equal; an IOException while encoding makes them unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			return true;
		}
		if (obj instanceof ASN1BasedObject) {
			try {
				byte[] arrayB = ((ASN1BasedObject) obj).derEncoded();
				byte[] arrayA = derEncoded();
				return Arrays.equals(arrayA, arrayB);
			} catch (IOException e) {
				// fall through
			}
		}
		return false;
	}

	/**
	 * Matches equals because equal encodings give equal array hashes; an encoding failure hashes
	 * to 0.
	 */
	@Override
	public int hashCode() {
		try {
			return Arrays.hashCode(derEncoded());
		} catch (IOException e) {
			return 0;
		}
	}

	public WrappedASN1Object getWrappedObject() {
		return object;
	}

	/**
	 * Replacing the wrapped object changes equals and hashCode, so an instance must not be changed
	 * while it sits in a hash-based collection.
	 */
	protected void setWrappedObject(WrappedASN1Object derObject) {
		this.object = derObject;
	}

	public void writeOn(OutputStream output) throws IOException {
		getWrappedObject().derEncodeOn(output);
	}

}
