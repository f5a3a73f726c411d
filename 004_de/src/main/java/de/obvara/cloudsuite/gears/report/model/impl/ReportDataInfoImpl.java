/*
 * Wraps one TypedDataType entry of a report, exposing its type and its value rendered as text.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.ReportDataInfo;

import org.etsi.uri._019102.v1_2.TypedDataType;

public class ReportDataInfoImpl implements ReportDataInfo {

	private TypedDataType typedData;

	public ReportDataInfoImpl(TypedDataType typedData) {
		this.typedData = typedData;
	}

	@Override
	public String getStringValue() {
		// The Object cast selects String.valueOf(Object), so a null value becomes the text "null".
		return String.valueOf((Object) typedData.getValue());
	}

	@Override
	public String getType() {
		return typedData.getType();
	}
}
