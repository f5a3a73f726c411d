/*
 * Wraps a contact info attribute and returns its contact info element as a string from getValue,
 * reading the wrapped object through getImpl of the common attribute model base.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import org.etsi.uri._019102.v1_2.SAContactInfoType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactInfoAttributeModel
		extends CommonAttributeModel<SAContactInfoType> {

	/**
	 * Logger for messages.
	 */
	private static final Logger Log = LoggerFactory
			.getLogger(ContactInfoAttributeModel.class);

	/**
	 * A model around a contact info attribute
	 */
	public ContactInfoAttributeModel(SAContactInfoType impl) {
		super(impl);
	}

	public String getValue() {
		return getImpl().getContactInfoElement();
	}

}
