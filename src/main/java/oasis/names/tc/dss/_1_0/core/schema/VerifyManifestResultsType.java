package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * dss:VerifyManifestResultsType: the results of checking manifest references (no manifest results
 * are reported by the callers yet).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerifyManifestResultsType")
public class VerifyManifestResultsType {
}
