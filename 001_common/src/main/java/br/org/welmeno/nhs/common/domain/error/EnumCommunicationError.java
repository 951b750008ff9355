/*
 * Converts an error text into a constant by exact match against the same texts each constant
 * stores in its text field.
 */
package br.org.welmeno.nhs.common.domain.error;

import com.avaje.ebean.annotation.EnumValue;

/**
 * Defines Errors that can occurs during a communication attempt
 */
public enum EnumCommunicationError {

    @EnumValue("NOBREAK NOT FOUND")
    NOBREAK_NOT_FOUND("NOBREAK NOT FOUND"),
    @EnumValue("NO RESPONSE")
    NO_RESPONSE("NO RESPONSE"),
    @EnumValue("NOBREAK_DISCONNECTED")
    ERROR_NOBREAK_DISCONNECTED("NOBREAK_DISCONNECTED");

    private String text;

    EnumCommunicationError(String text) {
        this.text = text;
    }


    public static EnumCommunicationError getEnumCommunicationError(String errorCode) {

        // errorCode must be non-null because equals is called on it; matching is case-sensitive,
        // so any unlisted text, such as "no response" in lower case, ends as
        // ERROR_NOBREAK_DISCONNECTED.
        if (errorCode.equals("NOBREAK NOT FOUND")) {
            return NOBREAK_NOT_FOUND;
        } else if (errorCode.equals("NO RESPONSE")) {
            return NO_RESPONSE;
        } else if (errorCode.equals("NOBREAK_DISCONNECTED")) {
            return ERROR_NOBREAK_DISCONNECTED;
        } else {
            return ERROR_NOBREAK_DISCONNECTED;
        }

    }

    public String getText() {
        return text;
    }
}
