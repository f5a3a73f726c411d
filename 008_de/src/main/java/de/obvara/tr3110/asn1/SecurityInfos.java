/*
 * Views a sequence of SecurityInfo entries and filters them into typed lists by matching each
 * entry's protocol OID against a regular expression. getSecurityInfos does the shared scan, and
 * each named getter supplies a factory and a pattern for the OID shape it wants. Printing works
 * differently: it looks up the factory for each entry through SecurityInfo.findFactory.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SecurityInfos extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SecurityInfos> {

	}

	public static final Factory FACTORY = new Factory();

	public List<ChipAuthenticationDomainParameterInfo> getChipAuthenticationDomainParameterInfos() {
		return getSecurityInfos(ChipAuthenticationDomainParameterInfo.FACTORY,
				Pattern.quote("0.4.0.127.0.7.2.2.3") + "\\..");
	}

	public List<ChipAuthenticationInfo> getChipAuthenticationInfos() {
		return getSecurityInfos(ChipAuthenticationInfo.FACTORY,
				Pattern.quote("0.4.0.127.0.7.2.2.3") + "\\..\\..");
	}

	public List<PACEInfo> getPACEInfos() {
		String regex = Pattern.quote("0.4.0.127.0.7.2.2.4") + "\\..\\..";
		return getSecurityInfos(PACEInfo.FACTORY, regex);
	}

	public <T extends SecurityInfo> List<T> getSecurityInfos(SecurityInfo.Factory<T> factory,
			String regex) {
		Pattern pattern = Pattern.compile(regex);
		List<T> result = new ArrayList<T>();
		for (int i = 0; i < size(); i++) {
			ASN1ValueHolder value = getValueHolder().getChild(i);
			// Null entries are skipped, and matches() requires the whole OID to fit the pattern,
			// not just a part of it.
			if ((value != null)
					&& pattern.matcher(
							value.getChild(0).toDERObjectIdentifier().getId())
							.matches()) {
				result.add(factory.create(value));
			}
		}
		return result;
	}

	@Override
	protected void toStringMembers(StringBuilder sb, int indent) {
		ASN1ValueHolder container = getValueHolder();
		for (int i = 0; i < size(); i++) {
			ASN1ValueHolder value = container.getChild(i);
			if (value != null) {
				SecurityInfo.Factory factory = SecurityInfo
						.findFactory(value.getChild(0).toDERObjectIdentifier()
								.getId());
				ASN1Based element = factory.create(value);
				ASN1Tools.toStringMember(sb, indent, "" + i, element, null);
			}
		}
	}

}
