/*
 * Translates an output source code into a constant through two tables, one for the nobreak's own
 * numbering and one for SNMP, with @EnumValue fixing the string Ebean stores.
 */
package br.org.welmeno.nhs.common.domain.energy;

import com.avaje.ebean.annotation.EnumValue;

/**
 * This enum is used to define the source of the electric output.
 */
public enum EnumOutputSource {
    @EnumValue("NORMAL")
    NORMAL,
    @EnumValue("ON_BATTERY")
    ON_BATTERY,
    @EnumValue("ON_BYPASS")
    ON_BYPASS,
    @EnumValue("REDUCING")
    REDUCING,
    @EnumValue("BOOSTING")
    BOOSTING,
    @EnumValue("OTHER")
    OTHER;

    public static EnumOutputSource getEnumOutputSource(Integer code) {
        // The code must be non-null, since the switch unboxes it; 0 to 4 follow declaration order
        // and anything else is OTHER.
        switch (code) {
            case 0:
                return NORMAL;
            case 1:
                return ON_BATTERY;
            case 2:
                return ON_BYPASS;
            case 3:
                return REDUCING;
            case 4:
                return BOOSTING;
            default:
                return OTHER;

        }
    }

    /**
     * SNMP numbering differs: 3 is NORMAL, 4 ON_BYPASS, 5 ON_BATTERY, 6 BOOSTING and 7 REDUCING,
     * while 0 to 2 fall to OTHER.
     */
    public static EnumOutputSource getEnumOutputSourceFromSNMP(Integer code) {
        switch (code) {
            case 3:
                return NORMAL;
            case 4:
                return ON_BYPASS;
            case 5:
                return ON_BATTERY;
            case 6:
                return BOOSTING;
            case 7:
                return REDUCING;
            default:
                return OTHER;

        }
    }

}
