package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.AttributeAny;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.certificate.IX509Attribute;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Factory to create a generic {@link IX509Attribute} from a ASN.1 encoded
 * attribute entity.
 * <p>
 * This implementation is a registry based factory. Any {@link IX509Attribute}
 * implementation must provide a public static String OID field and a public
 * constructor accepting a single {@link Attribute}.
 * 
 */
public class X509AttributeFactory implements IX509AttributeFactory {

	static private final String OID_FIELD_NAME = "OID";

	static private X509AttributeFactory Instance = null;

	/**
	 * Created on the first call. Later calls return that same instance.
	 */
	public static final X509AttributeFactory get() {
		if (Instance == null) {
			Instance = new X509AttributeFactory();
		}
		return Instance;
	}

	@SuppressWarnings("unchecked")
	private Map oidMap = new HashMap();

	@SuppressWarnings("unchecked")
	protected X509AttributeFactory() {
		super();

		// register some well-known attributes in the factory
		addOID(AdditionalInformationAttribute.class);
		addOID(ISISMTTRestriction.class);
		addOID(ProcurationAttribute.class);
		addOID(SubjectDirectoryAttributes.class);
		addOID(AdmissionAttribute.class);
		addOID(CommonNameAttribute.class);
		addOID(CountryOfCitizenshipAttribute.class);
		addOID(CountryOfResidenceAttribute.class);
		addOID(DateOfBirthAttribute.class);
		addOID(GenderAttribute.class);
		addOID(GivenNameAttribute.class);
		addOID(ISISMTTDeclarationOfMajority.class);
		addOID(ISISMTTMonetaryLimit.class);
		addOID(ISISMTTQcEuLimitValue.class);
		addOID(ISISMTTLiabilityLimitationFlagAttribute.class);
		addOID(NameAtBirthAttribute.class);
		addOID(PlaceOfBirthAttribute.class);
		addOID(PostalAddressAttribute.class);
		addOID(SurnameAttribute.class);
		addOID(TitleAttribute.class);
		addOID(UnknownAttribute.class);
	}

	@SuppressWarnings("unchecked")
	private void addOID(Class clazz) {
		String oid;
		try {
			// getField also finds inherited public fields. For a static field, the object passed
			// to get is ignored.
			Field field = clazz.getField(OID_FIELD_NAME);
			oid = (String) field.get(new String());
		} catch (SecurityException e) {
			return;
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(
					"public static field OID must be present", e); //$NON-NLS-1$
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(
					"public static field OID must be present", e); //$NON-NLS-1$
		}
		// A field value that is not a String fails earlier with ClassCastException.
		oidMap.put(oid, clazz);
	}

	/**
	 * Create an attribute from its ASN.1 encoding.
	 */
	public IX509Attribute create(byte[] encoding) throws IOException {
		return create((Attribute) ASN1BasedTools.create(AttributeAny.FACTORY, encoding));
	}

	/**
	 * Create an attribute of the given type with a single value.
	 */
	public IX509Attribute create(String attrType, ASN1Primitive attrValue) {
		// Builds an attribute holding attrValue as its only value, at index 0.
		Attribute impl = AttributeAny.create(attrType);
		impl.setAttrValue(0, WrappedASN1Object.create(attrValue).derEncodeObject());
		return create(impl);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.certificate.attribute.IX509AttributeFactory#create
	 * (de.obvara.asn1.common.Attribute)
	 */
	@Override
	public IX509Attribute create(Attribute impl) {
		String oid = impl.getAttrType();
		Class clazz = (Class) oidMap.get(oid);
		// Unregistered OIDs are built as UnknownAttribute, so that class must also have the
		// Attribute constructor.
		if (clazz == null) {
			clazz = UnknownAttribute.class;
		}
		IX509Attribute attribute;
		try {
			Constructor ctor = clazz.getConstructor(new Class[] { Attribute.class });
			attribute = (IX509Attribute) ctor.newInstance(new Object[] { impl });
		} catch (Exception e) {
			throw new IllegalArgumentException(
					"constructor accepting a single 'Attribute' must be present", //$NON-NLS-1$
					e);
		}
		return attribute;
	}
}
