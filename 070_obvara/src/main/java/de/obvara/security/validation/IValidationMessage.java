/*
 * A message from validation with text, time and severity.
 */
package de.obvara.security.validation;

import java.util.Date;

/**
 * A message about something that happened during signature validations.
 * 
 */
public interface IValidationMessage {

    /**
     * A lower number means a more severe message: error 0, warning 1, info 2, the same values as
     * in IValidationState.
     */
    public static final int SEVERITY_ERROR = 0;

    public static final int SEVERITY_WARNING = 1;

    public static final int SEVERITY_INFO = 2;

    public int getSeverity();

    public String getText();

    public Date getTimestamp();

    public boolean isError();

    public boolean isInfo();

    public boolean isWarning();

}
