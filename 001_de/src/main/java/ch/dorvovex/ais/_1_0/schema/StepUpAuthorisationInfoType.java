/*
 * JAXB binding that wraps a single optional Result element carrying the step-up authorisation
 * result.
 */
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StepUpAuthorisationInfoType", propOrder = { "result" })
public class StepUpAuthorisationInfoType {

    // This is null when the Result element is absent from a document that is read.
    @XmlElement(name = "Result")
    protected StepUpAuthorisationResultType result;

    public StepUpAuthorisationResultType getResult() {
        return this.result;
    }

    public void setResult(StepUpAuthorisationResultType value) {
        this.result = value;
    }
}
