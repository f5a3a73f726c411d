package de.obvara.security.validation;

import java.util.Date;

/**
 * An information item about the qualification status of a electronic signature
 * as defined by the Qualified Certificate concept of German legislation.
 * 
 */
public interface IQCInfo {

    public boolean isStoredOnSSCD();

    /**
     * The limit is only meaningful together with getLimitCurrency(), because the number carries no
     * unit of its own.
     */
    public double getLimitValue();

    public String getLimitCurrency();

    public int getRetentionPeriod();

    public boolean isLiabilityLimited();

    public Date getGenerationDate();

    public byte[] getICCSN();

    public boolean isQcCompliant();

}
