/*
 * Maps the numeric battery condition code reported by the nobreak to a constant; each constant's
 * @EnumValue is the string Ebean stores, and its name field is the label shown to users.
 */
package br.org.welmeno.nhs.common.domain.battery;

import com.avaje.ebean.annotation.EnumValue;

/**
 * Battery condition info given by the nobreak.
 */
public enum EnumBatteryCondition {
    @EnumValue("BOA")
    GOOD("Boa"),
    @EnumValue("FRACA")
    WEAK("Fraca"),
    @EnumValue("TROCA")
    REPLACE("Necessita de troca"),
    @EnumValue("DESCONHECIDA")
    UNKNOWN("Desconhecida");



    private String name;

    EnumBatteryCondition(String name) {
        this.name = name;
    }

    /**
     * Returns a right enum related to condition value.
     *
     * @param condition
     * @return EnumBatteryCondition
     */
    public static EnumBatteryCondition getEnumBatteryCondition(Integer condition) {
        // Null and any code outside 0 to 2 fall back to UNKNOWN; for example 1 gives WEAK and 5
        // gives UNKNOWN.
        EnumBatteryCondition result = UNKNOWN;
        if (condition != null) {
            switch(condition) {
                case 0:
                    result = GOOD;
                    break;
                case 1:
                    result = WEAK;
                    break;
                case 2:
                    result = REPLACE;
                    break;
                default:
                    result = UNKNOWN;
            }
        }
        return result;
    }

    public String getName() {
        return name;
    }
}
