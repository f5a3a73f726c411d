/*
 * Wraps a name attribute and returns its name element as a string from getValue, reading the
 * wrapped object through getImpl of the common attribute model base.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import org.etsi.uri._019102.v1_2.SANameType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NameAttributeModel extends CommonAttributeModel<SANameType> {

	/**
	 * Logger for messages.
	 */
	private static final Logger Log = LoggerFactory
			.getLogger(NameAttributeModel.class);

	/**
	 * A model around a name
	 */
	public NameAttributeModel(SANameType impl) {
		super(impl);
	}

	public String getValue() {
		return getImpl().getNameElement();
	}

}
