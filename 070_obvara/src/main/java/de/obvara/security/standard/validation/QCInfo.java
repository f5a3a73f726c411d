/*
 * Mutable bean of statement details gathered during validation. Every field has a getter and
 * setter, and no setter checks its input. The limit value and the retention period start at -1,
 * which sets them apart from any zero a setter supplies. The flags start false, and the object
 * fields start null.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IQCInfo;

import java.util.Date;

/**
 * Validation information for an qcStatement extension
 * 
 * 
 */
public class QCInfo implements IQCInfo {

	private String limitCurrency;

	/**
	 * Stays -1 until setLimitValue is called.
	 */
	private double limitValue = -1;

	/**
	 * Stays -1 until setRetentionPeriod is called.
	 */
	private int retentionPeriod = -1;

	private boolean storedOnSSCD = false;

	/**
	 * Defaults to false like the other flags.
	 */
	private boolean liabilityLimited;

	/**
	 * Null until setGenerationDate is called.
	 */
	private Date generationDate;

	/**
	 * The array is stored and returned by reference, so changes made by either side show through.
	 */
	private byte[] iccsn;

	/**
	 * This field is public as well as exposed through its getter and setter, so it can also be
	 * changed directly.
	 */
	public boolean qcCompliant = false;

	public String getLimitCurrency() {
		return limitCurrency;
	}

	public void setLimitCurrency(String limitCurrency) {
		this.limitCurrency = limitCurrency;
	}

	public double getLimitValue() {
		return limitValue;
	}

	public void setLimitValue(double limitValue) {
		this.limitValue = limitValue;
	}

	public int getRetentionPeriod() {
		return retentionPeriod;
	}

	public void setRetentionPeriod(int retentionPeriod) {
		this.retentionPeriod = retentionPeriod;
	}

	public boolean isStoredOnSSCD() {
		return storedOnSSCD;
	}

	public void setStoredOnSSCD(boolean storedOnSSCD) {
		this.storedOnSSCD = storedOnSSCD;
	}

	public Date getGenerationDate() {
		return generationDate;
	}

	public void setGenerationDate(Date generationDate) {
		this.generationDate = generationDate;
	}

	public boolean isLiabilityLimited() {
		return liabilityLimited;
	}

	public void setLiabilityLimited(boolean liabilityLimited) {
		this.liabilityLimited = liabilityLimited;
	}

	public byte[] getICCSN() {
		return iccsn;
	}

	public void setICCSN(byte[] iccsn) {
		this.iccsn = iccsn;
	}

	public boolean isQcCompliant() {
		return qcCompliant;
	}

	public void setQcCompliant(boolean qcCompliant) {
		this.qcCompliant = qcCompliant;
	}

}
