/*
 * Exposes the reason attribute as its reason text, which is read from the wrapped element on every
 * call.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import org.etsi.uri._019102.v1_2.SAReasonType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A complex model for the reason attribute.
 * 
 */
public class ReasonAttributeModel
		extends CommonAttributeModel<SAReasonType> {
	private static final Logger Log = LoggerFactory
			.getLogger(ReasonAttributeModel.class);

	public ReasonAttributeModel(SAReasonType impl) {
		super(impl);
	}

	public String getValue() {
		return getImpl().getReasonElement();
	}
}
