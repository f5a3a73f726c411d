package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;

/**
 * X.509 GeneralNames: SEQUENCE OF GeneralName.
 */
public class GeneralNames extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<GeneralNames> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public GeneralNames() {
		super();
	}

	public void addName(GeneralName name) {
		getValueHolder().addChild(name);
	}

	public GeneralName[] getNames() {
		GeneralName[] result = new GeneralName[size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = GeneralName.FACTORY.create(getValueHolder().getChild(i));
		}
		return result;
	}
}
