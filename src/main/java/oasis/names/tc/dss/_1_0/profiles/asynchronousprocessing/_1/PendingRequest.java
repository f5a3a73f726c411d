package oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import oasis.names.tc.dss._1_0.core.schema.RequestBaseType;

/**
 * async:PendingRequest: asks for the result of an earlier request; the response ID and the claimed
 * identity travel in its optional inputs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "PendingRequest")
public class PendingRequest extends RequestBaseType {
}
