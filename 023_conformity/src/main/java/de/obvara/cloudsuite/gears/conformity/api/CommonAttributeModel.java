/*
 * Dispatches a report attribute to a type-specific model by its runtime class and falls back to a
 * generic model for any other attribute type.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.evr.v1_2.SAOtherAttributeType;

import org.etsi.uri._019102.v1_2.AttributeBaseType;
import org.etsi.uri._019102.v1_2.SAContactInfoType;
import org.etsi.uri._019102.v1_2.SANameType;
import org.etsi.uri._019102.v1_2.SAReasonType;
import org.etsi.uri._019102.v1_2.SASignerRoleType;

/**
 * Common base class for accessing attribute information by conformity scripts.
 * It provides a backend mapping of the various types extending
 * {@link AttributeBaseType} to the same representation.
 * 
 */
public abstract class CommonAttributeModel<T extends AttributeBaseType> {

	private T impl;

	/**
	 * The checks run in order and the first instanceof match wins, so a class that extends more
	 * than one listed type gets the earlier model. A null argument matches no check and yields a
	 * GenericAttributeModel around null.
	 */
	public static CommonAttributeModel<? extends AttributeBaseType> create(
			AttributeBaseType impl) {
		if (impl instanceof SAOtherAttributeType) {
			return new OtherAttributeModel((SAOtherAttributeType) impl);
		} else if (impl instanceof SASignerRoleType) {
			return new SignerRoleAttributeModel((SASignerRoleType) impl);
		} else if (impl instanceof SAReasonType) {
			return new ReasonAttributeModel((SAReasonType) impl);
		} else if (impl instanceof SAContactInfoType) {
			return new ContactInfoAttributeModel((SAContactInfoType) impl);
		} else if (impl instanceof SANameType) {
			return new NameAttributeModel((SANameType) impl);
		}
		return new GenericAttributeModel(impl);
	}

	protected CommonAttributeModel(T impl) {
		this.impl = impl;
	}

	public T getImpl() {
		return impl;
	}

	/**
	 * Passes the wrapped attribute's signed flag through unchanged as a Boolean wrapper.
	 */
	public Boolean isSigned() {
		return getImpl().isSigned();
	}

}
