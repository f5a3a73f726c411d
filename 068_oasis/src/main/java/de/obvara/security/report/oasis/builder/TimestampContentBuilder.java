/*
 * Builds the TstContent of a report by copying fields of a timestamp's info into a DSS core
 * TstInfo. The info comes from the token held by the timestamp state, and an IOException while
 * reading it is wrapped in BuilderException. Creation time, error bound, ordering, policy and
 * serial number are copied as given. The TSA name is added only when the token has one.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSTimestamp;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

import oasis.names.tc.dss._1_0.core.schema.TstInfo;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TstContentType;
import oasis.names.tc.saml._1_0.assertion.NameIdentifierType;

/**
 * Build the tsp content.
 * 
 */
class TimestampContentBuilder extends AbstractBuilder<TstContentType> {
	private IVSTimestamp timestampState;

	public TimestampContentBuilder(VerificationReportBuilderContext context,
			IVSTimestamp timestampState) {
		super(context);
		this.timestampState = timestampState;
	}

	protected TstInfo createTstInfo() throws BuilderException {
		ITimestampInfo timestamp = getTimestampInfo();
		TstInfo info = DssCoreOF.createTstInfo();
		info.setCreationTime(toXMLGregorianCalender(timestamp.getGenTime()));
		// The three accuracy parts are combined into one duration by the inherited toDuration. For
		// example, seconds 1, millis 500 and micros 0 describe an error bound of one and a half
		// seconds.
		info.setErrorBound(toDuration(timestamp.getAccuracySeconds(),
				timestamp.getAccuracyMillis(), timestamp.getAccuracyMicros()));
		info.setOrdered(timestamp.getOrdering());
		info.setPolicy(timestamp.getPolicy());
		info.setSerialNumber(timestamp.getSerialNumber());
		X500Principal tsa = timestamp.getTsa();
		// With no TSA principal the TSA element stays unset; otherwise the principal's string form
		// becomes the value of a SAML name identifier.
		if (tsa != null) {
			NameIdentifierType tsaName = SamlV1OF.createNameIdentifierType();
			tsaName.setValue(tsa.toString());
			info.setTSA(tsaName);
		}
		return info;
	}

	@Override
	public TstContentType getResult() throws BuilderException {
		TstContentType tstType = DssVrOF.createTstContentType();
		tstType.setTstInfo(createTstInfo());
		return tstType;
	}

	protected ITimestampToken getTimestamp() {
		return timestampState.getTimestamp();
	}

	/**
	 * The IOException is not passed to the context but rethrown as BuilderException, so getResult
	 * fails as a whole.
	 */
	protected ITimestampInfo getTimestampInfo() throws BuilderException {
		try {
			return getTimestamp().getTimestampInfo();
		} catch (IOException e) {
			throw new BuilderException(e);
		}
	}

}
