/*
 * Carries the result of an evidence verification as three string fields, which Jackson reads
 * through the annotated getters and writes through the plain setters. Each fluent method named
 * after a field sets that field and returns the same instance, so calls chain, e.g. new
 * Evidence().evidenceId(a).vetterMsisdn(b).serialNumber(c).
 */
package de.obvara.ras;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Evidence {

  /**
   * All three fields start as null, so a getter returns null until its field is set by a setter, a
   * fluent method or deserialization.
   */
  private String evidenceId = null;
  private String vetterMsisdn = null;
  private String serialNumber = null;

  /**
   *
   * @return Evidence
   **/
  public Evidence evidenceId(String evidenceId) {
    this.evidenceId = evidenceId;
    return this;
  }

   /**
   * Get evidenceId
   * @return evidenceId
  **/
  @JsonProperty("evidenceId")
  public String getEvidenceId() {
    return evidenceId;
  }

   /**
   * Get serialNumber
   * @return serialNumber
  **/
  @JsonProperty("serialNumber")
  public String getSerialNumber() {
    return serialNumber;
  }

   /**
   * Get vetterMsisdn
   * @return vetterMsisdn
  **/
  @JsonProperty("vetterMsisdn")
  public String getVetterMsisdn() {
    return vetterMsisdn;
  }

  /**
   *
   * @return Evidence
   **/
  public Evidence serialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
    return this;
  }

  public void setEvidenceId(String evidenceId) {
    this.evidenceId = evidenceId;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public void setVetterMsisdn(String vetterMsisdn) {
    this.vetterMsisdn = vetterMsisdn;
  }


  /**
   * Prints each field on its own labelled line inside a block headed Evidence, passing each value
   * through RasUtils.toIndentedString.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Evidence {\n");
    sb.append("    evidenceId: ").append(RasUtils.toIndentedString(evidenceId)).append("\n");
    sb.append("    vetterMsisdn: ").append(RasUtils.toIndentedString(vetterMsisdn)).append("\n");
    sb.append("    serialNumber: ").append(RasUtils.toIndentedString(serialNumber)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   *
   * @return Evidence
   **/
  public Evidence vetterMsisdn(String vetterMsisdn) {
    this.vetterMsisdn = vetterMsisdn;
    return this;
  }
}
