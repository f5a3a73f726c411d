package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The base of the PD (document model) objects, each built on a COS object. There is at most one
 * PD object per COS object, so attributes set on it stay.
 */
abstract public class PDObject extends COSBasedObject {

	/**
	 * Creates PD objects of one class: new ones, or the one for an existing COS object.
	 */
	static public class MetaClass<T extends PDObject> {

		private final Class<T> type;

		private final Function<COSObject, ? extends T> factory;

		private final Supplier<COSObject> cosFactory;

		public MetaClass(Class<T> type, Function<COSObject, ? extends T> factory) {
			this(type, factory, COSDictionary::create);
		}

		public MetaClass(Class<T> type, Function<COSObject, ? extends T> factory, Supplier<COSObject> cosFactory) {
			this.type = type;
			this.factory = factory;
			this.cosFactory = cosFactory;
		}

		/**
		 * The PD object for object, null if object is null or COS null.
		 */
		public T createFromCos(COSObject object) {
			if (object == null || object.isNull()) {
				return null;
			}
			T wrapper = object.getWrapper(type);
			if (wrapper != null) {
				return wrapper;
			}
			return factory.apply(object);
		}

		public T createNew() {
			T result = factory.apply(cosFactory.get());
			result.initializeFromScratch();
			return result;
		}

		public Class<T> getInstanceClass() {
			return type;
		}
	}

	static public final COSName DK_Type = COSName.constant("Type");

	static public final COSName DK_Subtype = COSName.constant("Subtype");

	protected PDObject(COSObject object) {
		super(object);
	}

	/**
	 * The /Type a new object of this class gets, or null.
	 */
	protected COSName cosGetExpectedType() {
		return null;
	}

	/**
	 * The /Subtype a new object of this class gets, or null.
	 */
	protected COSName cosGetExpectedSubtype() {
		return null;
	}

	public COSName cosGetSubtype() {
		return cosGetField(DK_Subtype).asName();
	}

	public COSName cosGetType() {
		return cosGetField(DK_Type).asName();
	}

	/**
	 * Set the entries a new object needs.
	 */
	protected void initializeFromScratch() {
		if (cosGetExpectedType() != null) {
			cosSetField(DK_Type, cosGetExpectedType());
		}
		if (cosGetExpectedSubtype() != null) {
			cosSetField(DK_Subtype, cosGetExpectedSubtype());
		}
	}
}
