package de.obvara.security.certificate.info;

import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * The attribute values of an X.500 name by symbol ("CN", "O", ...) or OID; as a string evaluator
 * (templates "${subject.cn}") an unknown or missing attribute gives "".
 */
public class X500SimpleName implements IStringEvaluator {

	public static final String C = "C"; //$NON-NLS-1$

	public static final String CN = "CN"; //$NON-NLS-1$

	public static final String DC = "DC"; //$NON-NLS-1$

	public static final String EMAILADDRESS = "EMAILADDRESS"; //$NON-NLS-1$

	public static final String L = "L"; //$NON-NLS-1$

	public static final String O = "O"; //$NON-NLS-1$

	public static final String OU = "OU"; //$NON-NLS-1$

	public static final String ST = "ST"; //$NON-NLS-1$

	public static final String STREET = "STREET"; //$NON-NLS-1$

	public static final String T = "T"; //$NON-NLS-1$

	public static final String UID = "UID"; //$NON-NLS-1$

	/**
	 * null if the source could not be parsed; every lookup then gives null.
	 */
	private X500Name name;

	public X500SimpleName(String source) {
		super();
		try {
			this.name = new X500Name(BCStyle.INSTANCE, source);
		} catch (RuntimeException e) {
			// an unparsable name leaves name unset
		}
	}

	public X500SimpleName(X500Principal principal) {
		super();
		if (principal != null) {
			this.name = X500Name.getInstance(principal.getEncoded());
		}
	}

	@Override
	public Object evaluate(String expression, IArgs args) {
		if (expression == null) {
			return null;
		}
		String value = getBySymbol(expression);
		return value == null ? "" : value; //$NON-NLS-1$
	}

	/**
	 * All values of the attribute (symbol or dotted OID), in the order of the name; empty if none.
	 */
	public List<String> getAll(String nameOrOid) {
		ASN1ObjectIdentifier oid = toOid(nameOrOid);
		if (name == null || oid == null) {
			return Collections.emptyList();
		}
		List<String> result = new ArrayList<String>();
		for (RDN rdn : name.getRDNs()) {
			for (AttributeTypeAndValue atv : rdn.getTypesAndValues()) {
				if (oid.equals(atv.getType())) {
					result.add(toString(atv.getValue()));
				}
			}
		}
		return result;
	}

	/**
	 * The first value of the attribute oid; null if none.
	 */
	public String getByOID(String oid) {
		List<String> values = getAll(oid);
		return values.isEmpty() ? null : values.get(0);
	}

	/**
	 * The first value of the attribute symbol (e.g. "CN", case ignored); null if none.
	 */
	public String getBySymbol(String symbol) {
		return getByOID(symbol);
	}

	public String getCommonName() {
		return getBySymbol(CN);
	}

	public String getCountryName() {
		return getBySymbol(C);
	}

	public String getDomainComponent() {
		return getBySymbol(DC);
	}

	public String getEMailAddress() {
		return getBySymbol(EMAILADDRESS);
	}

	public String getLocalityName() {
		return getBySymbol(L);
	}

	public String getOrganizationalUnitName() {
		return getBySymbol(OU);
	}

	public String getOrganizationName() {
		return getBySymbol(O);
	}

	public String getStateOrProvinceName() {
		return getBySymbol(ST);
	}

	public String getStreetAddress() {
		return getBySymbol(STREET);
	}

	public String getTitle() {
		return getBySymbol(T);
	}

	public String getUserId() {
		return getBySymbol(UID);
	}

	protected ASN1ObjectIdentifier toOid(String nameOrOid) {
		if (nameOrOid == null) {
			return null;
		}
		try {
			if (!nameOrOid.isEmpty() && Character.isDigit(nameOrOid.charAt(0))) {
				return new ASN1ObjectIdentifier(nameOrOid);
			}
			return BCStyle.INSTANCE.attrNameToOID(nameOrOid);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	protected String toString(ASN1Encodable value) {
		if (value instanceof ASN1String) {
			return ((ASN1String) value).getString();
		}
		return IETFUtils.valueToString(value);
	}

	@Override
	public String toString() {
		return name == null ? "" : name.toString(); //$NON-NLS-1$
	}
}
